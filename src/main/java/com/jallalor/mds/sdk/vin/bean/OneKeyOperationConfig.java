/*
 * Immutable description of one one-key upgrade action. type selects the action, and settingName
 * and function name the settings row and diagnostic function it applies to. It crosses a Parcel as
 * JSON through JsonParcelable.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 升级页的一键操作 (1 全部下载, 2 全部暂停), 给该设置项与诊断功能的下载列表
 */
public class OneKeyOperationConfig extends JsonParcelable {
    public static final Creator<OneKeyOperationConfig> CREATOR = creator(OneKeyOperationConfig.class);
    private final int type;
    private final String settingName;
    private final String function;

    public OneKeyOperationConfig(int type, String settingName, String function) {
        this.type = type;
        this.settingName = settingName;
        this.function = function;
    }

    public int getType() {
        return type;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getFunction() {
        return function;
    }
}
