/*
 * Holds a vehicle group: a menu item that also carries the group's type attribute.
 */
package com.jallalor.mds.sdk.xml.model;

import org.w3c.dom.Element;

/**
 * 车型组: 菜单根目录下一个带 VehicleGroup.xml 的目录
 */
public class VehicleGroup extends Vehicle {
    private String type;

    public VehicleGroup(Element element) {
        super(element);
        type = element.getAttribute("type");
    }

    /**
     * Another name for getCaptionStrTable.
     */
    public StrTable getCaptionStr() {
        return getCaptionStrTable();
    }

    public String getType() {
        return type;
    }
}
