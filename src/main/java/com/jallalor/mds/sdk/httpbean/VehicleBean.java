/*
 * Brand entry with a Chinese name and pinyin; type and first letter are set afterwards through
 * their setters.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 车辆类型下的品牌: 中文名与拼音, 列表中的首字母
 */
public class VehicleBean {
    private String newCn;
    private String pinyin;
    private int type;
    private String firstLetter;

    public String getNewCn() {
        return newCn;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
