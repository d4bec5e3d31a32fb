/*
 * Holds one data stream item read from a function file element: id, language-dependent caption,
 * units, range, and display and CSV flags, all stored as raw attribute strings.
 */
package com.jallalor.mds.sdk.xml.model;

import org.w3c.dom.Element;

/**
 * 功能文件中的一个数据流项: 编号, 名称, 单位, 正常范围, 是否记入 CSV
 */
public class DataStream {
    private final String id;
    private final String caption;
    private final String unit;
    private final String usUnit;
    private final String minValue;
    private final String maxValue;
    private final String showNum;
    private final String saveCsv;

    /**
     * A missing attribute is read as an empty string under DOM rules, so the fields are never
     * null. min and max stay as text, unparsed.
     */
    public DataStream(Element element) {
        id = element.getAttribute("id");
        // The caption is resolved in the application language once, at construction; a later
        // language change does not update it.
        caption = new Vehicle(element).getDisplayStr();
        unit = element.getAttribute("unit");
        usUnit = element.getAttribute("usUnit");
        minValue = element.getAttribute("min");
        maxValue = element.getAttribute("max");
        showNum = element.getAttribute("showNum");
        saveCsv = element.getAttribute("saveCsv");
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getUnit() {
        return unit;
    }

    public String getUsUnit() {
        return usUnit;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getSaveCsv() {
        return saveCsv;
    }
}
