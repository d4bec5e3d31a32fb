/*
 * One upgrade-setting row: a fixed name and switch flag, plus a selected state that can change.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 升级设置的一行: 名称; 开关行 (自动升级) 带勾选状态
 */
public class DsSpecialSettingInfo {
    private final String name;
    private final boolean isSwitch;
    /**
     * selected is the only field that changes after construction, and only through setSelected.
     */
    private boolean selected;

    public DsSpecialSettingInfo(String name, boolean isSwitch, boolean selected) {
        this.name = name;
        this.isSwitch = isSwitch;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
