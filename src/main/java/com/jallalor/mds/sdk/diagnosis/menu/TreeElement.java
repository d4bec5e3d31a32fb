/*
 * Immutable menu node that adds an ID, a child flag and a program path to the caption held by
 * MDSMenu.
 */
package com.jallalor.mds.sdk.diagnosis.menu;

import com.jallalor.mds.sdk.xml.model.MDSMenu;

/**
 * 功能菜单树的节点: 有子菜单的节点打开下一层, 否则为引擎执行的功能
 */
public class TreeElement extends MDSMenu {
    private final String strID;
    private final boolean mhasChild;
    private final String tpmsBinPath;

    /**
     * Only the caption goes to MDSMenu; the other three values are kept here and never change
     * after construction.
     */
    public TreeElement(String strID, String caption, boolean mhasChild, String tpmsBinPath) {
        super(caption);
        this.strID = strID;
        this.mhasChild = mhasChild;
        this.tpmsBinPath = tpmsBinPath;
    }

    public String getStrID() {
        return strID;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    /**
     * 胎压功能的程序文件, 相对系统目录; 其它功能为空
     */
    public String getTpmsBinPath() {
        return tpmsBinPath;
    }
}
