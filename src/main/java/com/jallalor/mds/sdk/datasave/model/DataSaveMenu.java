/*
 * One entry of the local or server data list, either a directory or a file, together with the path
 * used to open, upload, delete or download it.
 */
package com.jallalor.mds.sdk.datasave.model;

/**
 * 数据资料的一项: 目录 (类型 0) 或文件 (类型 1); 服务器上的项以相对菜单根目录的路径为 menuPath
 */
public class DataSaveMenu {
    private String menuName;
    private String menuPath;
    /**
     * Only 1 makes isFile true and 0 marks a directory; any other value counts as neither.
     */
    private int menuType;
    /**
     * 不是菜单根目录, 可以返回上层
     */
    private boolean hasParent;

    public DataSaveMenu() {
    }

    public DataSaveMenu(String menuName, String menuPath, int menuType) {
        this.menuName = menuName;
        this.menuPath = menuPath;
        this.menuType = menuType;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }

    public int getMenuType() {
        return menuType;
    }

    public boolean isFile() {
        return menuType == 1;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }
}
