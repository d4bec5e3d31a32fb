/*
 * Shared singleton flag for whether the tyre-pressure device is in use. The flag is set directly
 * or by checking that its program file exists, and the outcome is reported to a result callback.
 */
package com.jallalor.mds.sdk.tpms;

import android.content.Context;

import java.io.File;

/**
 * 胎压设备: 使用前检查其程序文件
 */
public class TPMSDevice {
    private static final TPMSDevice instance = new TPMSDevice();
    private boolean useTpms;

    public static TPMSDevice getInstance() {
        return instance;
    }

    public boolean isUseTpms() {
        return useTpms;
    }

    public void setUseTpms(boolean useTpms) {
        this.useTpms = useTpms;
    }

    /**
     * 程序文件存在时为 0 并开始使用胎压设备, 否则为 -1
     */
    public void detectDeviceOnlineState(Context context, ITpmsResult result, String binFilePath) {
        // isFile is false for a missing path and for a directory, so either case gives -1 and
        // turns use off.
        useTpms = new File(binFilePath).isFile();
        result.tpmsResult(useTpms ? 0 : -1);
    }
}
