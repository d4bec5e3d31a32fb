/*
 * Contract for a byte link: start connects the streams and a listener, sendDataToDevice writes,
 * and stop ends the link.
 */
package com.jallalor.mds.sdk.datatransfer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 经蓝牙串口与VCI收发数据
 */
public interface DataTransfer {
    void start(InputStream in, OutputStream out, IReceiveDataListener listener);

    void sendDataToDevice(byte[] data, int length);

    void stop();
}
