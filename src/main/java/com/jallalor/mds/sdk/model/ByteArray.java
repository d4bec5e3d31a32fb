/*
 * Mutable byte array holder that starts empty rather than null, so its length can be read at once.
 */
package com.jallalor.mds.sdk.model;

/**
 * 诊断引擎写出的数据, 首字节为结果码
 */
public class ByteArray {
    private byte[] byteArray = new byte[0];

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}
