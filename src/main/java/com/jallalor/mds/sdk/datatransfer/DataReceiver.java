/*
 * Forwards bytes from the link to a single listener, which can be replaced at any time.
 */
package com.jallalor.mds.sdk.datatransfer;

/**
 * 把收到的数据交给监听者
 */
public class DataReceiver {
    private IReceiveDataListener receiveDataListener;

    public IReceiveDataListener getReceiveDataListener() {
        return receiveDataListener;
    }

    public void setReceiveDataListener(IReceiveDataListener listener) {
        receiveDataListener = listener;
    }

    /**
     * 透传: 原样交出
     */
    public void sendReceivedData(byte[] data, int length) {
        // With no listener set, the bytes are dropped rather than kept.
        if (receiveDataListener != null) {
            receiveDataListener.onReceiveData(data, length);
        }
    }

    /**
     * BLE 通知按帧到达, 每个通知为一帧
     */
    public void analyzeReceivedData(byte[] data, int length) {
        // Frames need no reassembly, so analysing them is the same as passing them through.
        sendReceivedData(data, length);
    }
}
