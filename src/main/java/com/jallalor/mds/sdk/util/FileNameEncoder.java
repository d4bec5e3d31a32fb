package com.jallalor.mds.sdk.util;

public class FileNameEncoder {
    /**
     * 引擎输出的长度
     */
    public static int getLength(byte[] data) {
        return data == null ? 0 : data.length;
    }
}
