package com.jallalor.mds;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for the VCI, the Bluetooth adapter in the car's OBD port. It plays the device through
 * Robolectric's Bluetooth shadows (the host), so that the app's own BleClient and
 * BluetoothConnectManager find it, connect, write and read. BLE: a device named with its serial,
 * found by the next LE scan, serving FFE0 with FFE1 (notify, descriptor 2902) and FFE2 (write).
 * Classic: a device that discovery finds, that bonds, and whose RFCOMM socket carries the data.
 */
public class VciStandIn {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static int count;

    public final BluetoothDevice device;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    private VciStandIn(String serial, int type) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:44:%02X", ++count));
        shadowOf(device).setName(serial);
        shadowOf(device).setType(type);
    }

    /** The phone: Bluetooth on or off, BLE or not, as the app's start finds it. */
    public static void phone(boolean enabled, boolean ble) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        BleClient.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** A BLE VCI advertising its serial; the next LE scan reports it. */
    public static VciStandIn ble(String serial) {
        VciStandIn vci = new VciStandIn(serial, BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(vci.device).setGattConnectionInterceptor(vci::serve);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(vci.device, null, -50, 0));
        return vci;
    }

    /** A classic VCI; found() and bonded() play what the radio would broadcast. */
    public static VciStandIn classic(String serial) {
        return new VciStandIn(serial, BluetoothDevice.DEVICE_TYPE_CLASSIC);
    }

    private void serve(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                synchronized (written) {
                    written.write(value, 0, value.length);
                }
                return super.setValue(value);
            }
        });
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
    }

    /** BLE: the VCI accepts the latest GATT connection (status 0) or fails it (e.g. 133). */
    public void connect(int status) {
        if (status == 0) {
            shadowOf(device).simulateGattConnectionChange(status, BluetoothProfile.STATE_CONNECTED);
        } else {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Classic: discovery finds the VCI. */
    public void found() {
        broadcast(BluetoothDevice.ACTION_FOUND);
    }

    /** Classic: the pairing that the app started (on what the radio broadcast before) has completed. */
    public void bonded() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    }

    /** Bluetooth switched on, as the radio broadcasts it. */
    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Sends bytes to the app: a notification on FFE1 (BLE) or the socket's input (classic). */
    public void send(byte[] data) throws IOException {
        if (gatt != null) {
            notify.setValue(data);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        } else {
            shadowOf(BluetoothConnectManager.getInstance().getSocket()).getInputStreamFeeder().write(data);
        }
    }

    /** Every byte the app has written to the VCI so far. */
    public byte[] written() throws IOException {
        synchronized (written) {
            if (gatt == null && BluetoothConnectManager.getInstance().getSocket() != null) {
                InputStream sink = shadowOf(BluetoothConnectManager.getInstance().getSocket()).getOutputStreamSink();
                while (sink.available() > 0) {
                    written.write(sink.read());
                }
            }
            return written.toByteArray();
        }
    }

    /** The GATT connections the app has opened to this VCI. */
    public int gattCount() {
        return shadowOf(device).getBluetoothGatts().size();
    }
}
