/*
 * Mutable bean for one row of a data stream list. Every field starts null, or 0 for intShowNum,
 * and each setter stores its argument as given, with no checks or conversion, so values, bounds
 * and units stay text exactly as supplied. Rows built by TreeNode for selected items have only
 * strID set.
 */
package com.jallalor.mds.sdk.model;

/**
 * 数据流列表的一行: 分组行 (strID "group"), 标题行 (strID "title") 或数据流项
 */
public class DataStreamInfo {
    /**
     * Holds either a stream item's id or one of the row-kind markers; for rows made by TreeNode it
     * is the only field filled in.
     */
    private String strID;
    private String strCaption;
    private String strValue;
    private String strUnit;
    private String strGroup;
    private String strGroupNum;
    /**
     * Kept apart from the String showNum; setting one leaves the other unchanged.
     */
    private int intShowNum;
    private String showNum;
    /**
     * Max and min stay unparsed text, like strValue, and valueRange is stored separately, so
     * nothing here keeps the three consistent.
     */
    private String strMaxValue;
    private String strMinValue;
    private String valueRange;
    private String usUnit;
    /**
     * A String rather than a boolean; this class gives it no fixed set of values.
     */
    private String saveCsv;
    private String type;
    private String note;
    private String label;

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public String getStrUnit() {
        return strUnit;
    }

    public void setStrUnit(String strUnit) {
        this.strUnit = strUnit;
    }

    public void setStrGroup(String strGroup) {
        this.strGroup = strGroup;
    }

    public void setStrGroupNum(String strGroupNum) {
        this.strGroupNum = strGroupNum;
    }

    public int getIntShowNum() {
        return intShowNum;
    }

    public void setIntShowNum(int intShowNum) {
        this.intShowNum = intShowNum;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public String getStrMaxValue() {
        return strMaxValue;
    }

    public void setStrMaxValue(String strMaxValue) {
        this.strMaxValue = strMaxValue;
    }

    public String getStrMinValue() {
        return strMinValue;
    }

    public void setStrMinValue(String strMinValue) {
        this.strMinValue = strMinValue;
    }

    public String getValueRange() {
        return valueRange;
    }

    public void setValueRange(String valueRange) {
        this.valueRange = valueRange;
    }

    public void setUsUnit(String usUnit) {
        this.usUnit = usUnit;
    }

    public String getSaveCsv() {
        return saveCsv;
    }

    public void setSaveCsv(String saveCsv) {
        this.saveCsv = saveCsv;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
