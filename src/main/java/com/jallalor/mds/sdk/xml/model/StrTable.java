package com.jallalor.mds.sdk.xml.model;

import java.io.Serializable;

/**
 * 菜单文字的中英文
 */
public class StrTable implements Serializable {
    private String strChinese = "";
    private String strEnglish = "";

    public StrTable(String strChinese, String strEnglish) {
        this.strChinese = strChinese;
        this.strEnglish = strEnglish;
    }

    public String getStrChinese() {
        return strChinese;
    }

    public String getStrEnglish() {
        return strEnglish;
    }
}
