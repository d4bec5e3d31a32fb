/*
 * Implemented by DataTransferService, which appends each chunk to its buffer.
 */
package com.jallalor.mds.sdk.datatransfer;

/**
 * 收到VCI发来的数据
 */
public interface IReceiveDataListener {
    void onReceiveData(byte[] data, int length);
}
