package com.jallalor.mds.sdk.xml.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单文件 Menu.xml 中的车型, 子车型为其下的 Vehicle 节点
 */
public class VehicleMenu extends Vehicle {
    private String caption;
    private String version;
    private String vehicleNum;
    private String flag;
    private int isupdate;
    private boolean newDownLoad;
    private boolean havePermission;
    private List<VehicleMenu> childs = new ArrayList<>();

    public VehicleMenu() {
    }

    public VehicleMenu(Element element) {
        super(element);
        caption = element.getAttribute("caption");
        version = element.getAttribute("version");
        vehicleNum = element.getAttribute("vehiclenum");
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "Vehicle".equals(node.getNodeName())) {
                childs.add(new VehicleMenu((Element) node));
            }
        }
    }

    public String getCaption() {
        return caption;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public boolean isNewDownLoad() {
        return newDownLoad;
    }

    public void setNewDownLoad(boolean newDownLoad) {
        this.newDownLoad = newDownLoad;
    }

    public boolean isHavePermission() {
        return havePermission;
    }

    public void setHavePermission(boolean havePermission) {
        this.havePermission = havePermission;
    }

    public List<VehicleMenu> getChilds() {
        return childs;
    }
}
