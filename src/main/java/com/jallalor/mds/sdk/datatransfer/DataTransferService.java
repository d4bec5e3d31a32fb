/*
 * A bound service that collects bytes from the Bluetooth link in a buffer and offers exchange, a
 * blocking request and answer over that buffer. onReceiveData and exchange share the service's
 * monitor: exchange waits on it, and each arrival wakes it.
 */
package com.jallalor.mds.sdk.datatransfer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;

import java.io.ByteArrayOutputStream;

/**
 * 与 VCI 的数据传输服务: 收到的数据 (BLE 或经典蓝牙) 交到这里; exchange 发出请求并等回答
 */
public class DataTransferService extends Service implements IReceiveDataListener {
    private final LocalBinder binder = new LocalBinder();
    /**
     * Holds everything received since the last exchange started.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Local binder, so clients in the same process get the service object directly.
     */
    public class LocalBinder extends Binder {
        public DataTransferService getService() {
            return DataTransferService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onReceiveData(byte[] data, int length) {
        received.write(data, 0, length);
        notifyAll();
    }

    /**
     * @return VCI 回答的一行 (不含结尾的 \r), 超时为 null
     */
    public synchronized byte[] exchange(byte[] request, long timeoutMillis) throws InterruptedException {
        // Clearing before sending drops bytes left over from earlier traffic, so they cannot be
        // taken as this answer.
        received.reset();
        // Sends over BLE when BleClient reports a connection, otherwise over the classic
        // connection.
        if (BleClient.getInstance().isConnected()) {
            BleClient.getInstance().writeData(request);
        } else {
            BluetoothConnectManager.getInstance().writeData(request, request.length);
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        // The loop copes with answers that arrive in pieces and with spurious wakeups. For
        // example, chunks "OK" and then "\r\n" return "OK" after the second arrival.
        while (received.toString().indexOf('\r') < 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            // wait releases the monitor, so onReceiveData can append while exchange is blocked.
            wait(left);
        }
        String answer = received.toString();
        // Bytes after the first \r stay in the buffer until the next exchange clears it; decoding
        // uses the platform charset.
        return answer.substring(0, answer.indexOf('\r')).getBytes();
    }
}
