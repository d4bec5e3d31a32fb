/*
 * Holds a menu item read from an element: Chinese and English captions, path and icon.
 * getDisplayStr picks the caption that matches the application language.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.model.AppLanguage;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * 菜单项: 名称(中英文), 路径, 图标
 */
public class Vehicle implements Serializable {
    private StrTable captionStrTable;
    private String path;
    private String icon;

    /**
     * 代码中建立的菜单项, 没有名称
     */
    public Vehicle() {
        // Empty captions keep getDisplayStr from returning null; path and icon stay null.
        captionStrTable = new StrTable("", "");
    }

    public Vehicle(Element element) {
        // Attributes that are missing become empty strings, not null.
        captionStrTable = new StrTable(element.getAttribute("cn"), element.getAttribute("en"));
        path = element.getAttribute("path");
        icon = element.getAttribute("icon");
    }

    public StrTable getCaptionStrTable() {
        return captionStrTable;
    }

    public void setCaptionStrTable(StrTable captionStrTable) {
        this.captionStrTable = captionStrTable;
    }

    /**
     * 按应用语言显示的名称
     */
    public String getDisplayStr() {
        // Any language other than English falls back to the Chinese caption.
        return AppConfig.appLanguage == AppLanguage.ENGLISH.getLanguageId()
                ? captionStrTable.getStrEnglish() : captionStrTable.getStrChinese();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
