/*
 * Holds a menu text in Chinese and English, plus display forms of each.
 */
package com.jallalor.mds.sdk.xml.model;

import java.io.Serializable;

/**
 * 菜单文字的中英文
 */
public class StrTable implements Serializable {
    /**
     * Every field starts as an empty string, so the no-argument form never yields null text.
     */
    private String strChinese = "";
    private String strEnglish = "";
    private String strCnDisplay = "";
    private String strEnDisplay = "";

    public StrTable() {
    }

    /**
     * The display strings stay empty; only their setters change them.
     */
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

    public void setStrChinese(String strChinese) {
        this.strChinese = strChinese;
    }

    public void setStrEnglish(String strEnglish) {
        this.strEnglish = strEnglish;
    }

    public void setStrCnDisplay(String strCnDisplay) {
        this.strCnDisplay = strCnDisplay;
    }

    public void setStrEnDisplay(String strEnDisplay) {
        this.strEnDisplay = strEnDisplay;
    }
}
