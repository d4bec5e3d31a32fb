/*
 * Manages a classic Bluetooth RFCOMM link to a VCI: it discovers a device whose name equals
 * connectSn, bonds it if needed, opens the socket, and then starts DataTransfer on the socket's
 * streams. The BroadcastReceiver registered by setContext drives the flow through shared flags
 * (deviceFound, bandAction, waitingBond, scanning, connected, disconnected). The Handler carries
 * the delayed steps: a 10-second discovery timeout, a 5-second rescan, and the start of data
 * transfer shortly after connecting. Progress goes out as EventBus Message codes, or through
 * StatusReporter in the JBTOBDSDK flavor. setContext and the target setters must be called before
 * pairDevice or startScan.
 */
package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.bluetooth.view.BleHelper;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothViewHelper;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.common.storage.StorageHelper;
import com.jallalor.mds.sdk.datatransfer.DataTransfer;
import com.jallalor.mds.sdk.datatransfer.DataTransferImpl;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.device.DeviceManager;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.status.StatusReporter;
import com.jallalor.mds.sdk.ble.BtLog;
import com.jallalor.mds.sdk.vci.BleManager;
import com.jallalor.mds.sdk.vci.command.BleCommand;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A single shared instance is created lazily by getInstance. All connection state lives in its
 * fields and is read and written by both the receiver and the handler.
 */
public class BluetoothConnectManager {

    /**
     * The well-known Serial Port Profile service UUID, used to open the RFCOMM socket in
     * connectSocket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothConnectManager instance;

    /**
     * Every ACTION_FOUND device is appended, so a device reported twice appears twice. The list is
     * cleared only when startScan begins a new discovery, and getScannedDevices returns this same
     * list rather than a copy.
     */
    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();

    /**
     * The address of the device being connected, set by connectDevice or restored from
     * targetAddress by setDisconnected. The ACL branches of the receiver compare against it. The
     * value "" makes onBluetoothReady scan through BleHelper instead of connecting.
     */
    private String address;
    /**
     * The values "IMS_BID", "IMS_CBB" and "IMS_CBB_ENG" change device matching in ACTION_FOUND and
     * the reconnect rule in scheduleReconnect. They also stop onDisconnected from calling
     * sendConnectStatus.
     */
    private String productType;
    /**
     * Makes sure only the first matching ACTION_FOUND starts a connection. It also tells
     * ACTION_DISCOVERY_FINISHED whether this scan found its device or should fall back to
     * onBluetoothReady.
     */
    private boolean deviceFound = false;
    /**
     * True from the moment connectDevice starts bonding until the BOND_BONDED or BOND_NONE
     * broadcast. While it is set, ACL broadcasts for the device and the discovery-finished
     * fallback are ignored.
     */
    private boolean bandAction = false;
    /**
     * Set when a bond had to be created, so onConnected waits 200 ms longer before starting data
     * transfer.
     */
    private boolean waitingBond = false;
    /**
     * Set by onConnected and startDataTransfer, and cleared on every disconnect path. It is one of
     * the three conditions in isAnyConnected that block scanning and socket opening.
     */
    private boolean connected = false;
    /**
     * Starts true and is cleared by pairDevice. While it is true, onBluetoothReady only schedules
     * a reconnect, startScan does not enable a disabled adapter, and the scan and timeout events
     * are not posted.
     */
    private boolean disconnected = true;
    /**
     * Gates scheduleReconnect. In the JBTOBDSDK flavor, a false value also makes startScan report
     * 3 and a failed discovery report 4.
     */
    private boolean autoReconnect = true;
    private boolean scanning = false;
    /**
     * Also holds the PIN set by setPin, which the pre-KitKat pairing-request branch hands to the
     * device.
     */
    private String deviceType;
    /**
     * The exact Bluetooth name a discovered device must have before connectDevice is called.
     */
    private String connectSn;
    private boolean specialDevice = false;
    private boolean discoveryCancelled = false;

    /**
     * Passed to BleHelper.connect by onBluetoothReady.
     */
    private boolean sendEnabled = false;

    /**
     * The target fields are copied into address, deviceType and connectSn by
     * setDisconnected(true). For non-IMS product types, targetAddress also filters ACTION_FOUND,
     * and an empty value turns off scheduleReconnect.
     */
    private String targetAddress;
    private String targetSn;
    private String targetDeviceType;
    private boolean autoConnect = true;
    /**
     * Created by the first setBandVcis call and refilled in place after that. It stays null until
     * then.
     */
    private ArrayList<BandVci> bandVcis;

    /**
     * Selects the longer BLE delays in onConnected.
     */
    private boolean bleDevice = false;
    private Context context;

    private String vciSerialNumber;
    private String primarySerialNumber;
    /**
     * BLE 的服务与特征 UUID, 空为 VCI 的默认值
     */
    private String serviceUuid;
    private String characteristicUuid;
    private String writeUuid;
    private String notifyUuid;
    private boolean notifyEnabled;

    /**
     * Only the actions handled below have a branch here. ACTION_DISCOVERY_STARTED and
     * ACTION_CONNECTION_STATE_CHANGED are registered but fall through every branch.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Adapter-level actions such as ACTION_DISCOVERY_FINISHED and ACTION_STATE_CHANGED
            // carry no EXTRA_DEVICE, so device is null for them. Only the ACTION_FOUND branch
            // checks for null.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String loginfo = "onReceive()==>> action:" + action;
            if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null) {
                scannedDevices.add(device);
                // For IMS product types the match uses only the name and a classic or dual radio
                // type, and targetAddress is ignored.
                if ("IMS_BID".equals(productType) || "IMS_CBB".equals(productType) || "IMS_CBB_ENG".equals(productType)) {
                    String nameLog = "onReceive()==>> mConnectSN:" + connectSn + ", device.getName():" + device.getName();
                    String typeLog = "onReceive()==>> device.getType():" + device.getType();
                    if (connectSn != null && connectSn.equals(device.getName()) && (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) && !deviceFound) {
                        deviceFound = true;
                        // Discovery and the 10-second timeout (message 1) are both stopped before
                        // connecting, so the timeout cannot fire and post its event during the
                        // connection.
                        bluetoothAdapter.cancelDiscovery();
                        handler.removeMessages(1);
                        connectDevice(device, deviceType, connectSn);
                    }
                } else {
                    // For other product types, an empty targetAddress accepts any address;
                    // otherwise the address must match, ignoring case. Only DEVICE_TYPE_LE is
                    // rejected, so a device of unknown type can still match. For example, a
                    // targetAddress of "" and a name equal to connectSn on a classic device leads
                    // to connectDevice.
                    if ((TextUtils.isEmpty(targetAddress) || device.getAddress().equalsIgnoreCase(targetAddress)) && connectSn != null && connectSn.equals(device.getName()) && !deviceFound && device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        deviceFound = true;
                        bluetoothAdapter.cancelDiscovery();
                        handler.removeMessages(1);
                        connectDevice(device, deviceType, connectSn);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                BtLog.log("VciUpdate", "ACTION_DISCOVERY_FINISHED");
                // Ignored while bonding is in progress, because discovery can finish during the
                // bond, and ignored when no scan of ours was running.
                if (!bandAction) {
                    if (scanning) {
                        scanning = false;
                        handler.removeMessages(1);
                        // If the device was found, the connection is already under way and only
                        // the flag is reset for the next scan.
                        if (deviceFound) {
                            deviceFound = false;
                        } else {
                            // If nothing was found, the code falls back to onBluetoothReady,
                            // unless a link was made some other way in the meantime.
                            if (!connected) {
                                onBluetoothReady();
                            }
                            if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR)) {
                                if (!autoReconnect)
                                    StatusReporter.getInstance().report(4);
                            }
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BtLog.log("VciUpdate", "ACTION_PAIRING_REQUEST, isBandAction:" + bandAction);
                // Before KitKat, the system pairing prompt is cancelled and this ordered broadcast
                // is aborted. The PIN from deviceType is then set by reflection. The high priority
                // given in registerReceiver lets this receiver see the broadcast first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    BluetoothUtils.BtReflect.cancelPairing(device.getClass(), device);
                    abortBroadcast();
                    BluetoothUtils.BtReflect.setPin(device.getClass(), device, deviceType);
                } else {
                    BleHelper.cancelPairing();
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int state = device.getBondState();
                BtLog.log("VciUpdate", "ACTION_BOND_STATE_CHANGED: " + state + ", isBandAction:" + bandAction);
                if (state == BluetoothDevice.BOND_BONDING) {
                    BtLog.log("VciUpdate", "配对 中");
                } else if (state == BluetoothDevice.BOND_BONDED) {
                    BtLog.log("VciUpdate", "配对 完成");

                    // Only a bond started by connectDevice opens the socket and runs onConnected;
                    // another device that is paired meanwhile changes nothing here. The blocking
                    // connect and then onConnected run on a thread of their own, not on the main
                    // thread that delivers this broadcast.
                    if (bandAction) {
                        // bandAction is cleared before the thread starts, so the ACL broadcasts
                        // that follow the connect are matched against address again.
                        bandAction = false;
                        new Thread(() -> {
                            connectSocket(device);
                            onConnected();
                        }).start();
                        // Before KitKat, the bond is removed right after the connect thread is
                        // started.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            BluetoothUtils.BtReflect.removeBond(device.getClass(), device);
                        }
                    }
                } else if (state == BluetoothDevice.BOND_NONE) {
                    BtLog.log("VciUpdate", "取消配对 或者 配对失败");

                    // Only a bond started by connectDevice is handled. A failed or cancelled bond
                    // resets the scan state and falls back to onBluetoothReady.
                    if (bandAction) {
                        bandAction = false;
                        reset();

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            BluetoothUtils.BtReflect.removeBond(device.getClass(), device);
                        }
                        handler.removeMessages(1);
                        if (deviceFound) {
                            deviceFound = false;
                        }
                        scanning = false;
                        onBluetoothReady();
                    }
                }

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 状态改变的广播
                // The default of Integer.MIN_VALUE matches neither branch, so an intent without
                // the extra is ignored.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                BtLog.log("VciUpdate", "ACTION_STATE_CHANGED STATE_ON state:" + blueState);
                if (blueState == BluetoothAdapter.STATE_ON) {
                    // When the adapter comes on and BleClient is not available, a classic scan
                    // starts. Otherwise the sticky event 10 is posted and the classic scan is left
                    // alone.
                    if (!BleClient.getInstance().isAvailable()) {
                        startScan();
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        EventBus.getDefault().postSticky(msg);
                    }
                } else if (blueState == BluetoothAdapter.STATE_TURNING_OFF) {
                    // When the adapter is turning off, any pending rescan is dropped and the
                    // disconnect is reported only once, through the connected guard. A new rescan
                    // is then scheduled.
                    handler.removeMessages(2);
                    if (connected) {
                        connected = false;
                        onDisconnected();
                    }
                    disconnected = true;
                    scanning = false;
                    scheduleReconnect();
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BtLog.log("VciUpdate", "蓝牙连接断开:" + device.getAddress() + ", isBandAction:" + bandAction);
                // An empty address accepts every ACL disconnect. Otherwise the device must be
                // ours, bonded and not in the middle of bonding. For example, with address "AA:BB"
                // and bandAction true, the event is ignored.
                if (TextUtils.isEmpty(address) || (device.getAddress().equalsIgnoreCase(address) && !bandAction && device.getBondState() == BluetoothDevice.BOND_BONDED)) {
                    deviceFound = false;
                    if (connected) {
                        connected = false;
                        onDisconnected();
                    }
                    // setDisconnected(true) also restores address, deviceType and connectSn from
                    // the target fields, or clears them, before the reconnect is scheduled.
                    setDisconnected(true);
                    scheduleReconnect();
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BtLog.log("VciUpdate", "蓝牙连接成功:" + device.getAddress() + ", isBandAction:" + bandAction);
                // For an already-bonded device, connectDevice only opens the socket. This
                // broadcast, sent once the RFCOMM connect brings the ACL link up, is what then
                // calls onConnected.
                if (device.getAddress().equalsIgnoreCase(address) && !bandAction && device.getBondState() == BluetoothDevice.BOND_BONDED && device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                    onConnected();
                }
            }
        }
    };
    /**
     * The message codes are: 1, the 10-second discovery timeout from startScan; 2, the rescan from
     * scheduleReconnect; 3, the data-transfer start from onConnected; 4, the failed-enable notice
     * from startScan.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancelling discovery leads to ACTION_DISCOVERY_FINISHED, which runs the
                    // not-found fallback because deviceFound is still false.
                    bluetoothAdapter.cancelDiscovery();
                    if (!disconnected) {
                        Message message = new Message();
                        message.what = 6;
                        EventBus.getDefault().post(message);
                    }
                    break;
                case 2:
                    startScan();
                    break;
                case 3:
                    startDataTransfer();
                    break;
                case 4:
                    // Posted 100 ms after bluetoothAdapter.enable() throws in startScan.
                    Message message = new Message();
                    message.what = 7;
                    EventBus.getDefault().post(message);
                    break;
            }
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private DataTransfer dataTransfer;
    private IReceiveDataListener receiveDataListener;
    private BleCommand command;

    private BluetoothConnectManager() {
        // The adapter is fetched once here and reused by every scan and cancel.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        dataTransfer = new DataTransferImpl();
    }

    /**
     * Publishes the status on two channels: a MagicMessenger bundle under "connect_status", and a
     * sticky EventBus message with what 150002 and the boxed status as obj. This class sends 1
     * from startDataTransfer and 2 from onDisconnected.
     */
    private void sendConnectStatus(int status) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "bluetooth");
        bundle.putInt("bluetooth_status", status);
        cn.leo.messenger.MagicMessenger.post("connect_status", bundle);
        Message message = new Message();
        message.what = 150002;
        message.obj = status;
        EventBus.getDefault().postSticky(message);
    }

    /**
     * Can run on the bond thread as well as the main thread. The handler delivers message 3 on its
     * own looper either way. The delays are 1400 ms for BLE after a bond, 1200 ms for classic
     * after a bond, 1200 ms for BLE otherwise, and 1000 ms for classic otherwise.
     */
    private void onConnected() {
        BleManager.getInstance().setConnected(true);
        deviceFound = false;
        if (waitingBond) {
            waitingBond = false;
            if (isBleDevice()) {
                handler.sendEmptyMessageDelayed(3, 1400);
            } else {
                handler.sendEmptyMessageDelayed(3, 1200);
            }
        } else {
            if (isBleDevice()) {
                handler.sendEmptyMessageDelayed(3, 1200);
            } else {
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
        bluetoothAdapter.cancelDiscovery();
        // Setting connected here makes isAnyConnected true, so startScan and connectSocket do
        // nothing until a disconnect.
        connected = true;
    }

    public static BluetoothConnectManager getInstance() {
        // The lock is taken only while the instance is still null, and the second check inside it
        // keeps two threads from both constructing one.
        if (instance == null) {
            synchronized (BluetoothConnectManager.class) {
                if (instance == null) {
                    instance = new BluetoothConnectManager();
                }
            }
        }
        return instance;
    }


    private void sendCommand(BleCommand cmd) {
        // The command is stored before sending, so getCommand returns the last command written to
        // the device.
        setCommand(cmd);
        dataTransfer.sendDataToDevice(cmd.getCmdDatas(), cmd.getCmdDatas().length);
    }


    /**
     * Nothing is opened while a classic, USB or BLE link is already up. connect() blocks until the
     * RFCOMM link is made or fails, so callers run this off the main thread, and a failure starts a
     * new scan.
     */
    private synchronized void connectSocket(BluetoothDevice device) {
        if (isAnyConnected()) {
            return;
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            startScan();
        }
    }

    public boolean isSeries502() {
        // Compares the first six characters of connectSn. An empty or shorter serial gives false,
        // and "502205123456" gives true.
        if (!TextUtils.isEmpty(connectSn) && connectSn.length() >= 6) {
            String sn = connectSn.substring(0, 6);
            if (sn.equals("502205") || sn.equals("502206")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unbonded device only starts bonding here, and the socket is opened later from the
     * BOND_BONDED branch of the receiver; a bonded device's socket is opened on a thread of its own.
     */
    public synchronized void connectDevice(BluetoothDevice device, String deviceType, String connectSn) {
        // The address and serial are stored before bonding, so the receiver's BOND and ACL
        // branches can recognise this device when its broadcasts arrive.
        address = device.getAddress();
        this.deviceType = deviceType;
        this.connectSn = connectSn;
        String loginfo = "Start connectDevice()AAA:";
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            bandAction = true;
            BtLog.log("VciUpdate", loginfo + ", isBandAction:" + bandAction);
            waitingBond = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 当SDK版本在19或以上时
                device.createBond();
            } else {// 当SDK版本在18或以下时
                BluetoothUtils.BtReflect.createBond(device.getClass(), device);
            }

        } else {
            new Thread(() -> connectSocket(device)).start();
        }

    }

    public BluetoothConnectManager setTargetDeviceType(String deviceType) {
        targetDeviceType = deviceType;
        return this;
    }

    public BluetoothConnectManager setTargetSn(String targetSn) {
        this.targetSn = targetSn;
        return this;
    }


    public BluetoothConnectManager setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    /**
     * Accepts a serial whose first six characters are in the prefix list, or whose first four are
     * "6022", or which equals one of the listed full serials. For example, "501903000001" is
     * accepted through its prefix, while "5019" fails the length check and gives false.
     */
    public boolean isJbtSupported(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 6) {
            String sn = str.substring(0, 6);
            return "501903".equals(sn) || "501907".equals(sn) || "501915".equals(sn) || "501902".equals(sn)
                        || "501901".equals(sn) || "501905".equals(sn)
                        || "501913".equals(sn) || "501906".equals(sn)
                        || "6022".equals(str.substring(0, 4))
                        || "502205".equals(sn) || "502206".equals(sn)
                        || str.equals("501800000215") || str.equals("500200000317")
                        || str.equals("500200000321") || str.equals("502000000336")
                        || str.equals("501800000182") || str.equals("505500000043")
                        || str.equals("590000000089") || str.equals("500200000314") || str.equals("500200000312")
                        || str.equals("FFFFFFFFFFFF") || str.equals("590000000502");
        }
        return false;
    }

    public BleCommand getCommand() {
        return command;
    }

    public BluetoothConnectManager setConnectSn(String connectSn) {
        this.connectSn = connectSn;
        return this;
    }

    public String getConnectSn() {
        return connectSn;
    }


    public BluetoothConnectManager setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
        return this;
    }


    public void unregisterReceiver() {
        if (context != null && receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is caught and logged, so a second call is harmless.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * PIN 存为 deviceType: 配对请求时交给设备
     */
    public BluetoothConnectManager setPin(String pin) {
        deviceType = pin;
        return this;
    }

    /**
     * 经典蓝牙配对: 搜索名称为 connectSn 的设备, 配对后打开 RFCOMM 连接; 10 秒未找到为事件 6
     */
    public void pairDevice() {
        // disconnected is cleared first, so startScan may enable the adapter and post its events,
        // and a failed scan reaches the BleHelper path in onBluetoothReady instead of only
        // scheduling a reconnect.
        setDisconnected(false);
        startScan();
    }

    /**
     * 断开 VCI 的经典蓝牙与 BLE 连接
     */
    public void disconnect() {
        // connected is cleared before closing, so the ACL_DISCONNECTED broadcast that follows does
        // not call onDisconnected again.
        connected = false;
        closeConnection();
        BleClient.getInstance().disconnect();
    }

    public BluetoothConnectManager setVciSerialNumber(String vciSerialNumber) {
        this.vciSerialNumber = vciSerialNumber;
        return this;
    }

    /**
     * 所连接 VCI 的序列号, 未设置时为 null
     */
    public String getVciSn() {
        return vciSerialNumber;
    }

    public BluetoothConnectManager setPrimarySerialNumber(String primarySerialNumber) {
        this.primarySerialNumber = primarySerialNumber;
        return this;
    }

    public BluetoothConnectManager setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
        return this;
    }

    public BluetoothConnectManager setCharacteristicUuid(String characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
        return this;
    }

    public BluetoothConnectManager setWriteUuid(String writeUuid) {
        this.writeUuid = writeUuid;
        return this;
    }

    public BluetoothConnectManager setNotifyUuid(String notifyUuid) {
        this.notifyUuid = notifyUuid;
        return this;
    }

    public BluetoothConnectManager setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        return this;
    }


    public BluetoothConnectManager setBandVcis(List<BandVci> vcis) {
        // The given list is copied into the held list. A null or empty argument leaves the held
        // list empty rather than null.
        if (bandVcis == null) {
            bandVcis = new ArrayList<>();
        }
        bandVcis.clear();
        if(vcis != null && vcis.size()> 0){
            bandVcis.addAll(vcis);
        }
        return this;
    }

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    public boolean isBluetoothEnabled() {
        // Fetches the adapter fresh each time and returns false when the device has no Bluetooth
        // adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Three exact serials are accepted first. After that, any serial of six or more characters is
     * accepted unless its prefix is 501903, 501907, 501909 or 501915. For example, "501909123456"
     * gives false, "501903000438" gives true, and "12345" gives false.
     */
    public boolean isBleSupported(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 6) {
            String sn = str.substring(0, 6);
            if (str.equals("FFFFFFFFFFFF") || str.equals("501903000438") || str.equals("502000000336")) {
                return true;
            }
            return !"501903".equals(sn) && !"501907".equals(sn)
                    && !"501909".equals(sn) && !"501915".equals(sn);
        }
        return false;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * In the JBTOBDSDK flavor, the serial is checked with isJbtSupported and reported as 1 or 5.
     * Otherwise only a special device is checked, with isBleSupported, and events 1 or 5 are
     * posted. Every rejection also closes the socket.
     */
    public void checkSn(String sn) {
        if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR)) {
            if (isJbtSupported(sn)) {
                StatusReporter.getInstance().report(1);
            } else {
                StatusReporter.getInstance().report(5);
                closeSocket();
            }
        } else {
            if (isSpecialDevice()) {
                if (isBleSupported(sn)) {
                    Message message = new Message();
                    message.what = 1;
                    EventBus.getDefault().post(message);
                } else {
                    Message message = new Message();
                    message.what = 5;
                    EventBus.getDefault().post(message);
                    closeSocket();
                }
            }
        }
    }


    public BluetoothConnectManager setContext(Context context) {
        // The receiver is registered on every call, so the context must be set before any scan,
        // because the receiver drives the whole connection flow.
        this.context = context;
        registerReceiver();
        return this;
    }

    public void onDisconnected() {
        // Data transfer is stopped in both flavors. Outside JBTOBDSDK, the sticky event 2 is
        // always posted, and sendConnectStatus(2) is skipped for IMS product types.
        if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR)) {
            StatusReporter.getInstance().report(2);
            dataTransfer.stop();
        } else {
            if (!"IMS_BID".equals(productType) && !"IMS_CBB".equals(productType) && !"IMS_CBB_ENG".equals(productType)) {
                sendConnectStatus(2);
            }
            dataTransfer.stop();
            Message message = new Message();
            message.what = 2;
            EventBus.getDefault().postSticky(message);
        }
    }


    public boolean isAutoConnect() {
        return autoConnect;
    }


    public List<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    public BluetoothConnectManager setAddress(String lastAddress) {
        this.address = lastAddress;
        return this;
    }

    /**
     * Needs the context from setContext. The system-high priority lets the ordered
     * ACTION_PAIRING_REQUEST broadcast reach this receiver before the system pairing UI, so it can
     * be aborted before KitKat.
     */
    public void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(receiver, filter);
    }


    /**
     * IMS product types reconnect whenever autoReconnect is true. Other types also need a
     * non-empty targetAddress. The rescan is message 2, which calls startScan after 5000 ms.
     */
    public BluetoothConnectManager scheduleReconnect() {
        if ("IMS_BID".equals(productType) || "IMS_CBB".equals(productType) || "IMS_CBB_ENG".equals(productType)) {
            if (autoReconnect) {
                handler.sendEmptyMessageDelayed(2, 5_000);
            }
        } else {
            if (!TextUtils.isEmpty(targetAddress) && autoReconnect) {
                handler.sendEmptyMessageDelayed(2, 5_000);
            }
        }
        return this;
    }

    public boolean isBleDevice() {
        return bleDevice;
    }

    public void writeData(byte[] bytes, int length) {
        dataTransfer.sendDataToDevice(bytes, length);
    }

    public List<BandVci> getBandVcis() {
        return bandVcis;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Unlike closeConnection, the socket reference is kept and data transfer is not stopped.
     */
    public void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * connected is set before the streams are opened. If the socket is null or its streams fail,
     * connected is cleared again and the disconnect is reported, so a new connection can start.
     */
    public void startDataTransfer() {
        connected = true;
        BluetoothViewHelper.hideLoading();
        try {
            dataTransfer.start(socket.getInputStream(), socket.getOutputStream(), receiveDataListener);
            // The JBTOBDSDK flavor and special devices first send READ_VCI_SN, and the connection
            // outcome is decided later by checkSn. Other devices are reported as connected
            // straight away.
            if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR) || isSpecialDevice()) {
                sendCommand(BleCommand.READ_VCI_SN);
            } else {
                sendConnectStatus(1);

                Message message = new Message();
                message.what = 1;
                EventBus.getDefault().postSticky(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
            onDisconnected();
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public void stopDiscovery() {
        // Cancels discovery and any pending rescan. The 10-second timeout (message 1) stays
        // queued.
        bluetoothAdapter.cancelDiscovery();
        handler.removeMessages(2);
    }


    public BluetoothConnectManager setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
        // Only a true value resets the connection targets. In the JBTOBDSDK flavor, or for a
        // special device, the target fields are restored only when the target serial passes its
        // check; otherwise all three become "". For example, a targetSn of "123456789012" on a
        // JBTOBDSDK build sets address to "", so later ACL disconnects match any device.
        if (disconnected) {
            if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR)) {
                if (isJbtSupported(targetSn)){
                    address = targetAddress;
                    deviceType = targetDeviceType;
                    connectSn = targetSn;
                }else {
                    address = "";
                    deviceType = "";
                    connectSn = "";
                }
            } else {
                if (isSpecialDevice()) {
                    if (isBleSupported(targetSn)){
                        address = targetAddress;
                        deviceType = targetDeviceType;
                        connectSn = targetSn;
                    }else {
                        address = "";
                        deviceType = "";
                        connectSn = "";
                    }
                }else {
                    address = targetAddress;
                    deviceType = targetDeviceType;
                    connectSn = targetSn;
                }
            }
        }
        return this;
    }

    public void setCommand(BleCommand command) {
        this.command = command;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public void closeConnection() {
        // The reference is cleared only when close succeeds. Data transfer is stopped in either
        // case.
        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dataTransfer != null) {
            dataTransfer.stop();
        }
    }

    public boolean isDiscoveryCancelled() {
        return discoveryCancelled;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void reset() {
    }

    public BluetoothConnectManager setReceiveDataListener(IReceiveDataListener receiveDataListener) {
        this.receiveDataListener = receiveDataListener;
        return this;
    }

    public DataTransfer getDataTransfer() {
        return dataTransfer;
    }


    public BluetoothConnectManager setProductType(String productType) {
        this.productType = productType;
        return this;
    }


    public BluetoothConnectManager startScan() {
        // Resetting deviceFound and removing pending rescans first means that only this scan, and
        // at most one scheduled rescan, stay active.
        deviceFound = false;
        handler.removeMessages(2);
        if (isAnyConnected()) return this;
        // With the adapter off, a pairing session (disconnected false) tries to enable it. The
        // scan then resumes from the STATE_ON branch of the receiver, which calls startScan again.
        if (!bluetoothAdapter.isEnabled()) {
            if (disconnected) return this;
            int blueState = bluetoothAdapter.getState();
            if (blueState == BluetoothAdapter.STATE_TURNING_ON || blueState == BluetoothAdapter.STATE_ON) {
                Message message = new Message();
                message.what = 3;
                EventBus.getDefault().post(message);
            }
            try {
                bluetoothAdapter.enable();    // turn on bluetooth
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(4, 100);
            }
            return this;
        }
        // A scan that is already running is not restarted, but the 10-second timeout is queued on
        // every call.
        if (!scanning) {
            scannedDevices.clear();
            scanning = true;
            bandAction = false;
            bluetoothAdapter.startDiscovery();
        }
        handler.sendEmptyMessageDelayed(1, 10_000);
        if ("JBTOBDSDK".equals(AppDirectories.SDK_FLAVOR)) {
            if (!autoReconnect) {
                StatusReporter.getInstance().report(3);
            }
        } else {
            if (!disconnected) {
                Log.e("TAG", "发送链接指令1");
                Message message = new Message();
                message.what = 3;
                EventBus.getDefault().post(message);
            }
        }
        return this;
    }

    public boolean isSpecialDevice() {
        return specialDevice;
    }

    /**
     * True when the classic link is up, when USB is attached to a current device that is not a
     * peripheral, or when the BLE client is connected.
     */
    public boolean isAnyConnected() {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("isConnected(): ");
        logInfo.append("isConnected:").append(connected).append(" ");
        logInfo.append("isUsbAttached():").append(DeviceManager.getCurrentDevice().isUsbAttached()).append(" ");
        logInfo.append("BleDevice isConnected: ").append(BleClient.getInstance().isConnected());
        return connected
                || (!DeviceManager.getCurrentDevice().isPeripheral() && DeviceManager.getCurrentDevice().isUsbAttached())
                || BleClient.getInstance().isConnected();
    }

    public BluetoothConnectManager setSpecialDevice(boolean specialDevice) {
        this.specialDevice = specialDevice;
        return this;
    }

    /**
     * The fallback after a scan or bond fails. A session marked disconnected only reschedules.
     * Otherwise an empty address starts a BleHelper scan. A null or non-empty address connects to
     * StorageHelper's last address, not to the address field, except in the IMS_SCAN_PHONE and
     * IMS_CBZ flavors.
     */
    public void onBluetoothReady() {
        if (disconnected) {
            scheduleReconnect();
        } else {
            BluetoothViewHelper.hideLoading();
            if ("".equals(address)) {
                if (BleHelper.getInstance() != null)
                    BleHelper.getInstance().scan();
            } else if (!TextUtils.equals(ScanConfig.mFlavor, "IMS_SCAN_PHONE") && !TextUtils.equals(ScanConfig.mFlavor, "IMS_CBZ")) {
                BleHelper.connect(StorageHelper.getLastAddress(), isSendEnabled());
            }
        }
    }
}
