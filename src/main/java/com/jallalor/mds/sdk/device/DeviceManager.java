/*
 * A process-wide description of the phone or tablet itself, with a USB check and a hook into the
 * classic Bluetooth manager. getCurrentDevice and getSocket return the same instance.
 */
package com.jallalor.mds.sdk.device;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;

/**
 * 运行本应用的设备: 手机或平板, 是主机而非外设
 */
public class DeviceManager {
    private static final DeviceManager currentDevice = new DeviceManager();

    public static DeviceManager getCurrentDevice() {
        return currentDevice;
    }

    public static DeviceManager getSocket() {
        return currentDevice;
    }

    /**
     * 是否接有USB设备(如USB连接的VCI)
     */
    public boolean isUsbAttached() {
        UsbManager manager = (UsbManager) ContextHolder.getContext().getSystemService(Context.USB_SERVICE);
        // Any attached USB device counts, not only a VCI; an empty device list or a missing USB
        // service gives false.
        return manager != null && !manager.getDeviceList().isEmpty();
    }

    public boolean isPeripheral() {
        // Always false, since this device acts as the host.
        return false;
    }

    /**
     * 作为外设时, VCI发来的数据交给 listener
     */
    public void setReceiveDataListener(IReceiveDataListener listener) {
        // Delegates to BluetoothConnectManager, so the listener receives data from the classic
        // Bluetooth link.
        BluetoothConnectManager.getInstance().setReceiveDataListener(listener);
    }
}
