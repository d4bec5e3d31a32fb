/*
 * Holds one function menu item's caption.
 */
package com.jallalor.mds.sdk.xml.model;

import java.io.Serializable;

/**
 * 功能菜单项
 */
public class MDSMenu implements Serializable {
    private final String caption;

    public MDSMenu(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
