/*
 * Scans for BLE devices, connects over GATT to a device whose name contains a filter, turns on
 * notifications, and then sends and receives bytes over fixed service and characteristic UUIDs.
 * Scan and GATT callbacks arrive on binder threads. They hand state changes to a main-looper
 * Handler, which updates the UI helpers and posts EventBus Message objects. Calls must go in
 * order: init, then startScan. A name match calls connect, which leads to connection, service
 * discovery, enableNotification and a CONNECTED message, after which writeData can send. The flags
 * scanning, connecting and connected are shared by all of these paths.
 */
package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.jallalor.mds.sdk.vci.BleManager;
import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.bluetooth.view.BleHelper;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothViewHelper;
import com.jallalor.mds.sdk.datatransfer.DataReceiver;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.config.storage.ByteUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ble的client
 */
public class BleClient {
    // Handler消息类型
    private static final class Constants {
        /**
         * Codes for Message.what that are handled only by the private handler below. The EventBus
         * messages it posts use their own what values (1, 2, 7 and 8), which are separate from
         * these.
         */
        static final int SCAN_TIMEOUT = 0;
        static final int CONNECTED = 1;
        static final int ENABLE_NOTIFICATION_FAILED = 2;
        static final int CONNECTING = 3;
        static final int SCANNING = 4;
        static final int DISCONNECTED = 5;
        static final int OPEN_BLUETOOTH = 6;
    }

    /**
     * Created lazily by getInstance. The constructor is private, so this is the only instance.
     */
    private static BleClient sInstance;
    /**
     * Set by init. It is used for toasts and connectGatt, so init must run before startScan or
     * connect.
     */
    public Context context;

    protected BluetoothAdapter bluetoothAdapter;

    private BluetoothLeScanner leScanner;
    /**
     * Holds the GATT link of the current attempt. disconnect closes it and sets it to null, and a
     * null value makes writeData and resetConnection return early.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Found only after notifications have been enabled successfully. It stays null if the service
     * has no write characteristic, and writeData then returns false.
     */
    private BluetoothGattCharacteristic dataCharacteristic;

    /**
     * Filled by buildScanFilters, but startScan calls leScanner.startScan without passing this
     * list.
     */
    private List<ScanFilter> scanFilters = new ArrayList<>();

    /**
     * Stops a second startScan while one is running. stopScan clears it, through SCAN_TIMEOUT,
     * CONNECTED or a direct call.
     */
    private boolean scanning = false;

    /**
     * Set to true only in onServicesDiscovered after notifications are enabled. It is cleared on
     * the main thread by the DISCONNECTED case. writeData's chunk loop also stops when it turns
     * false.
     */
    private boolean connected = false;
    /**
     * Computed once in init. When it is false, startScan and stopScan do nothing.
     */
    private boolean available = false;
    /**
     * True from connect until the link comes up. While it is true, a status 133 leads to one retry
     * and a failure during service discovery is not reported.
     */
    private boolean connecting = false;
    /**
     * Filled only while deviceNameFilter is empty, and cleared at the start of each scan.
     */
    private List<BluetoothDevice> scannedDevices;


    /**
     * The device chosen by the current scan. startScan resets it to null, so connect acts only on
     * the first match of each scan.
     */
    private BluetoothDevice device = null;
    /**
     * When empty, scans only collect devices. When set, a device whose name contains this text is
     * connected at once.
     */
    private String deviceNameFilter = null;
    //是否显示进度
    private boolean showProgress = false;
    //透传
    private boolean passThrough = false;
    //自动重连
    private boolean autoReconnect = true;

    /**
     * The service that holds both the notify characteristic and the write characteristic used
     * below.
     */
    private final static UUID SERVICE_UUID = UUID
            .fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final static UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private final static UUID WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the remote side send notifications.
     */
    private final static UUID DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Scan callback used below Lollipop by startLeScan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // With no filter it only collects devices. With a filter, each matching advertisement
            // starts connectDevice.
            if (TextUtils.isEmpty(deviceNameFilter)) {
                // A device needs a name and a signal stronger than -100 dBm: an rssi of -99
                // passes, -100 is skipped. This path does not remove duplicates.
                if (device.getName() != null && rssi > -100) {
                    scannedDevices.add(device);
                }
            } else {
                if (device.getName() != null && device.getName().contains(deviceNameFilter) && rssi > -100) {
                    // This path skips connect and its one-connect-per-scan check. It records the
                    // device and goes straight to connectDevice.
                    BleClient.this.device = device;
                    connectDevice();
                }
            }
            String log = "onLeScan: addr：" + device.getAddress() + ", name:" + device.getName() + ", rssi:" + rssi + ", scanRecord:" + ByteUtils.toHex(scanRecord, 0, scanRecord.length);
        }
    };
    // 5.0 蓝牙扫描回调
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            String log = "onBatchScanResults: results==>>" + results;
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            String log = "onScanFailed: errorCode==>>" + errorCode;
        }

        // Callback for Lollipop and later. The same device can be reported many times during one
        // scan.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            String log = "result.getDevice().getName(): " + result.getDevice().getName() + ", result.getRssi():" + result.getRssi() + "，result.getDevice().getAddress()" + result.getDevice().getAddress();

            if (TextUtils.isEmpty(deviceNameFilter)) {
                if (result.getDevice().getName() != null && result.getRssi() > -100) {
                    // Repeated advertisements from one device would otherwise add it again, so it
                    // is added only once.
                    if (!scannedDevices.contains(device)) {
                        scannedDevices.add(device);
                    }
                }
            } else {
                if (result.getDevice().getName() != null && result.getDevice().getName().contains(deviceNameFilter) && result.getRssi() > -100) {
                    // connect ignores the call once a device has been chosen, so later matches in
                    // the same scan do not open a second connection.
                    connect(context, device);
                }
            }
        }
    };

    /**
     * Receives every GATT event for bluetoothGatt. Only connection state, service discovery and
     * incoming notifications change state; the other overrides only build log strings.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Synchronized so that two notifications never enter dataReceiver at the same time.
        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] receive = characteristic.getValue();
            String log = "onCharacteristicChanged: 收到设备发送过来的数据:" + ByteUtils.toHex(receive, 0, receive.length);
            // passThrough chooses whether the raw bytes are forwarded as they are or parsed by
            // DataReceiver.
            if (passThrough) {
                dataReceiver.sendReceivedData(receive, receive.length);
            } else {
                dataReceiver.analyzeReceivedData(receive, receive.length);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] readData = characteristic.getValue();
                String log = "onCharacteristicRead: readData:" + ByteUtils.toHex(readData, 0, readData.length);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] writeData = characteristic.getValue();
                String log = "onCharacteristicWrite: writeData:" + ByteUtils.toHex(writeData, 0, writeData.length);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String log = "onConnectionStateChange: status:" + status + ", newState:" + newState;
            // A successful status with STATE_DISCONNECTED is a normal disconnect. Any other status
            // is a failure, handled in the branches below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Notification setup and the CONNECTED message wait for service discovery in
                    // onServicesDiscovered. The attempt itself has succeeded, so a later failure is
                    // reported instead of retried.
                    connecting = false;
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // Closing frees the GATT client. The DISCONNECTED message only posts an event
                    // if the link had reached connected.
                    gatt.close();
                    handler.sendEmptyMessage(Constants.DISCONNECTED);
                }
            } else if (status == 133 && connecting) { //连接中出错的处理，手机一般会出现这个code
                //刷新gatt，重新连接
                resetConnection();
                // Trace of the retry: connect sets connecting to true, and a first status 133
                // refreshes, closes and reconnects through connectDevice, which sets connecting to
                // false. If a second 133 arrives, it reaches the else branch and is reported as a
                // disconnect, so there is at most one retry per connect.
                connectDevice();
            } else {
                // Covers any other failure status, and a 133 that arrives once connecting is
                // false.
                gatt.close();
                handler.sendEmptyMessage(Constants.DISCONNECTED);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] readDescriptorData = descriptor.getValue();
                String log = "onDescriptorRead: readDescriptorData:" + ByteUtils.toHex(readDescriptorData, 0, readDescriptorData.length);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] writeDescriptorData = descriptor.getValue();
                String log = "onDescriptorWrite: writeDescriptorData:" + ByteUtils.toHex(writeDescriptorData, 0, writeDescriptorData.length);
            }
        }

        // 5.0
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            String log = "onMtuChanged: status:" + status + ", mtu:" + mtu;
        }

        // 8.0
        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            String log = "onPhyRead: status:" + status + ", txPhy:" + txPhy + ", rxPhy:" + rxPhy;
        }

        // 8.0
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            String log = "onPhyUpdate: status:" + status + ", txPhy:" + txPhy + ", rxPhy:" + rxPhy;
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            String log = "onReadRemoteRssi: status:" + status + ", rssi:" + rssi;
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            String log = "onReliableWriteCompleted: status:" + status;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            //发现设备的服务之后，启用通知
            if (status == BluetoothGatt.GATT_SUCCESS && enableNotification()) {
                connected = true;
                findWriteCharacteristic();
                handler.sendEmptyMessage(Constants.CONNECTED);
            } else if (!connecting){
                //启用通知失败且不在连接中，提示连接失败
                handler.sendEmptyMessage(Constants.ENABLE_NOTIFICATION_FAILED);
            }
        }
    };

    /**
     * 设置ble通知
     */
    private boolean enableNotification() {
        // Works on the bluetoothGatt field, not on the gatt argument of the callback, so the field
        // must still point to this link.
        BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);//获得服务
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);//使用服务的UUID获得特征值
        if (characteristic == null) {
            return false;
        }
        boolean success = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        if (success) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
            if (descriptor == null) {
                return false;
            }
            // Enabling the characteristic locally is not enough: the remote side starts notifying
            // only after this descriptor write.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            success = bluetoothGatt.writeDescriptor(descriptor);
        }
        // False if the service, its notify characteristic or the descriptor is missing, or if either
        // the local enable or the descriptor write was refused.
        return success;
    }

    /*
     * 获取写节点
     */
    private void findWriteCharacteristic() {
        // Called only after enableNotification returned true, so the service lookup has already
        // succeeded. The characteristic itself may still be null.
        BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);//获得服务
        dataCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);//使用服务的UUID获得特征值
    }


    /**
     * Runs on the main looper, so UI calls and the connected flag in the DISCONNECTED case are
     * handled on one thread, in the order the messages were sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.SCAN_TIMEOUT:
                    // Runs 30 s after the last SCANNING message if nothing connected. With
                    // progress shown, a BleHelper callback gets onTimeout, or, when there is none,
                    // BleHelper starts a new scan using autoReconnect.
                    stopScan();
                    if (showProgress) {
                        BluetoothViewHelper.dismissProgress();
                        if (BleHelper.getCallback() != null) {
                            BleHelper.getCallback().onTimeout();
                        } else {
                            //重连蓝牙
                            BleHelper.startScan(ContextHolder.getContext(), autoReconnect);
                        }
                    } else {
                        //蓝牙连接超时发送这条消息
                        Message message = new Message();
                        // Without a progress view, the timeout is only reported through EventBus.
                        message.what = 8;
                        EventBus.getDefault().post(message);
                    }
                    break;
                case Constants.ENABLE_NOTIFICATION_FAILED:
                    if (showProgress) {
                        BluetoothViewHelper.dismissProgress();
                    }
                    ToastUtils.show(context, "蓝牙连接失败， 请重试");
                    break;
                case Constants.CONNECTING:
                    if (showProgress) {
                        BluetoothViewHelper.showMessage(ContextHolder.getContext(), R.string.bluetooth_ble_connecting_device);
                    }
                    break;
                case Constants.SCANNING:
                    // startScan has already posted the scan's timeout; this one takes its place,
                    // so one scan times out once.
                    handler.removeMessages(Constants.SCAN_TIMEOUT);
                    handler.sendEmptyMessageDelayed(Constants.SCAN_TIMEOUT, 30000L);
                    if (showProgress) {
                        BluetoothViewHelper.showMessage(ContextHolder.getContext(), R.string.bluetooth_discovering_band_device);
                    }
                    break;
                // Both disconnect() and the GATT callback can send this for one link. The
                // connected check lets only the first one post the event.
                case Constants.DISCONNECTED:
                    //只有当前是连接状态时才发送断开事件
                    if (connected) {
                        connected = false;
                        Message message = new Message();
                        message.what = 2;
                        EventBus.getDefault().post(message);
                    }
                    break;
                // Stops the scan and removes its pending timeout, so a connected link is not
                // followed by a timeout event.
                case Constants.CONNECTED:
                    if (showProgress) {
                        BluetoothViewHelper.dismissProgress();
                        BleHelper.onScanFinished();
                    }
                    stopScan();
                    handler.removeMessages(Constants.SCAN_TIMEOUT);
                    BleManager.getInstance().setConnected(true);
                    Message connectedMessage = new Message();
                    connectedMessage.what = 1;
                    EventBus.getDefault().post(connectedMessage);
                    break;
                // Sent by startScan when the adapter is off, so that listeners can react before
                // the scan is started again.
                case Constants.OPEN_BLUETOOTH:
                    Message message = new Message();
                    message.what = 7;
                    EventBus.getDefault().post(message);
                    break;
            }
        }
    };

    /**
     * Receives every notification payload. The listener set through setReceiveDataListener is kept
     * here.
     */
    private DataReceiver dataReceiver = new DataReceiver();
    /**
     * 写数据的线程: 一次写完再写下一次, 两次写入的分包不会交错
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * 构建扫描过滤器
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void buildScanFilters() {
        // A builder with no criteria matches every device. Each call adds one more such filter to
        // the list.
        ScanFilter scanFilter = new ScanFilter.Builder().build();
        scanFilters.add(scanFilter);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void buildScanSettings() {
        // Low latency gives the fastest discovery at the highest power use, and a report delay of
        // 0 delivers each result right away instead of in batches.
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // 设置高功耗模式
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        builder.setReportDelay(0L);
        builder.build();
    }

    private BleClient() {

    }

    /**
     * 应用启动时调用: 手机有蓝牙且支持 BLE 时可用
     */
    public void init(Context context) {
        // Must be called before any scan or connect, since it creates scannedDevices and the
        // adapter that they use.
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scannedDevices = new ArrayList<>();
        // Both a Bluetooth adapter and the BLE system feature are required. On devices without
        // them, scanning stays disabled for the life of the process.
        available = bluetoothAdapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Double-checked lock, so at most one instance is built even if two threads make the first
     * call together.
     */
    public static BleClient getInstance() {
        if (sInstance == null) {
            synchronized (BleClient.class) {
                if (sInstance == null) {
                    sInstance = new BleClient();
                }
            }
        }
        return sInstance;
    }


    public String getDeviceNameFilter() {
        return deviceNameFilter;
    }

    /**
     * 连接当前记录的设备
     */
    private void connectDevice() {
        // Reconnects to the recorded device for a scan match on the pre-Lollipop path or for the
        // 133 retry. It clears connecting, so a further 133 is not retried, and closes any old
        // link first. Below Android O it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String log = "connect: Build.VERSION_CODES.O isLe2MPhySupported：" + bluetoothAdapter.isLe2MPhySupported();
            connecting = false;
            this.disconnect();
            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    }

    /**
     * 连接设备
     */
    public void connect(Context context, final BluetoothDevice device) {
        // CONNECTING is sent before the version check, so the progress text changes even on phones
        // below O, where only a toast follows.
        this.handler.sendEmptyMessage(Constants.CONNECTING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String log = "connect: Build.VERSION_CODES.O isLe2MPhySupported：" + bluetoothAdapter.isLe2MPhySupported();
            // The first match of a scan wins: startScan resets device to null, and each later call
            // is ignored until the next scan.
            if (this.device == null) {
                this.device = device;
                connecting = true;
                this.disconnect();
                // connecting is set before the old link is closed and the new one opened, so a
                // status 133 on this attempt leads to the retry. The 2M PHY mask is asked for
                // here, but not on the retry path.
                bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_2M_MASK);
            }
        } else {
            ToastUtils.show(context, "该手机蓝牙系统无法正常支持此功能！");
        }
    }


    /**
     * 停止扫描蓝牙
     */
    public void stopScan() {
        // 如果当前手机不支持BLE传输,不往下进行
        if (!available) {
            return;
        }
        // The flag is cleared first, so startScan can run again even if no scanner was created
        // yet.
        this.scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Safe to call repeatedly: after the first call bluetoothGatt is null and later calls return
     * at once.
     */
    public void disconnect() {
        //没有连接的时候
        if (bluetoothGatt == null) {
            return;
        }
        // The GATT cache is refreshed before closing, so the next connection discovers services
        // again instead of reusing cached ones.
        refreshGattCache();
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
        // connected is still true at this point. It only turns false when the main thread handles
        // DISCONNECTED, which then posts the EventBus event.
        notifyDisconnected();
    }

    public IReceiveDataListener getReceiveDataListener() {
        return dataReceiver.getReceiveDataListener();
    }

    /**
     * Calls the hidden refresh method of BluetoothGatt through reflection and returns its result.
     * A reflection failure is printed and returns false. bluetoothGatt must be non-null, as both
     * callers check.
     */
    public boolean refreshGattCache() {
        try {
            Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                refreshMethod.setAccessible(true);
                Boolean result = (Boolean) refreshMethod.invoke(bluetoothGatt);
                refreshMethod.setAccessible(false);
                return result;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used before the 133 retry. It clears the cached services and then closes the link through
     * disconnect.
     */
    public void resetConnection() {
        if (bluetoothGatt == null) {
            return;
        }
        refreshGattCache();
        disconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * * 扫描蓝牙
     */
    public void startScan(String filter, boolean showProgress) {
        // Leaves early in three cases: BLE is not available; the adapter is off, in which case it
        // asks to turn it on and returns, so the caller must start the scan again; or a scan is
        // already running.
        if (!available) {
            return;
        } else if (!bluetoothAdapter.isEnabled()) {
            ToastUtils.show(context, "请开启蓝牙功能！");
            // Posted before enable() is called, so listeners learn that Bluetooth was off even
            // while the adapter is still turning on.
            handler.sendEmptyMessageDelayed(Constants.OPEN_BLUETOOTH, 0L);
            bluetoothAdapter.enable();
            return;
        } else if (scanning) {
            return;
        }
        this.deviceNameFilter = filter;
        this.showProgress = showProgress;
        this.handler.sendEmptyMessage(Constants.SCANNING);
        this.scanning = true;
        // The device list and the chosen device are reset, so each scan collects its own list and
        // can make one new connect.
        scannedDevices.clear();
        this.device = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildScanSettings();
            buildScanFilters();
            // The scanner is fetched once and reused, so stopScan can stop the same scanner with
            // the same callback.
            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            leScanner.startScan(scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        // This timeout is removed and posted again when SCANNING is handled, so only one 30 s
        // timeout is left per scan.
        this.handler.sendEmptyMessageDelayed(Constants.SCAN_TIMEOUT, 30000L);
    }


    public void setReceiveDataListener(IReceiveDataListener listener) {
        this.dataReceiver.setReceiveDataListener(listener);
    }

    /**
     * 设置透传
     */
    public void setPassThrough(boolean passThrough) {
        // Takes effect from the next notification, because onCharacteristicChanged reads the flag
        // on each call.
        this.passThrough = passThrough;
    }

    //断开连接
    public void notifyDisconnected() {
        // Goes through the handler, so the connected check and the EventBus post happen on the
        // main thread.
        this.handler.sendEmptyMessage(Constants.DISCONNECTED);
    }

    /**
     * 写数据
     */
    public boolean writeData(final byte[] data) {
        // Returns false before any link exists or before discovery found the write characteristic.
        if (bluetoothGatt == null || dataCharacteristic == null) {
            return false;
        }
        String log = "writeData: data.length:" + data.length + ", data:" + ByteUtils.toHex(data, 0, data.length);
        // The writes run on the writer thread, in the order of the calls, so true only means a
        // connection and write characteristic existed when called. It says nothing about whether
        // any chunk was sent. data must not be null.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // Payloads longer than 20 bytes are split into chunks. For 45 bytes, startIndex
                // goes 0, 20, 40: two full 20-byte chunks, then 40 + 20 > 45 gives a 5-byte tail,
                // and startIndex 60 ends the loop.
                if (data.length > 20) {
                    int startIndex = 0;
                    while (startIndex < data.length && connected) {
                        byte[] performData;
                        if ((startIndex + 20) > data.length) {
                            performData = new byte[data.length - startIndex];
                            System.arraycopy(data, startIndex, performData, 0, data.length - startIndex);
                        } else {
                            performData = new byte[20];
                            System.arraycopy(data, startIndex, performData, 0, 20);
                        }
                        dataCharacteristic.setValue(performData);
                        boolean written = bluetoothGatt.writeCharacteristic(dataCharacteristic);
                        bluetoothGatt.setCharacteristicNotification(dataCharacteristic, true);
                        // The index moves only when the write was accepted, so a refused chunk is
                        // sent again instead of being skipped.
                        if (written) {
                            startIndex += 20;
                        }
                        try {
                            // The 10 ms pause spaces the chunk writes, since Android rejects a
                            // writeCharacteristic issued while another GATT operation is still
                            // pending; a rejected chunk is written again after it, as long as the
                            // link is up.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A payload of 20 bytes or less is sent in one write. If that write is
                    // refused, it is not retried.
                    dataCharacteristic.setValue(data);
                    bluetoothGatt.writeCharacteristic(dataCharacteristic);
                    bluetoothGatt.setCharacteristicNotification(dataCharacteristic, true);
                }
            }
        });
        return true;
    }

    /**
     * 当前手机是否支持BLE蓝牙功能
     */
    public boolean isAvailable() {
        // The value computed in init: true only when an adapter exists and the phone reports BLE
        // support.
        return available;
    }
}
