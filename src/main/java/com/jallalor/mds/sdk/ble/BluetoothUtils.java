package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {
    /**
     * API 19 以下的隐藏配对接口
     */
    public static class BtReflect {
        public static void createBond(Class<?> btClass, BluetoothDevice device) {
            invoke(btClass, device, "createBond");
        }

        public static void removeBond(Class<?> btClass, BluetoothDevice device) {
            invoke(btClass, device, "removeBond");
        }

        public static void cancelPairing(Class<?> btClass, BluetoothDevice device) {
            invoke(btClass, device, "cancelPairingUserInput");
        }

        public static void setPin(Class<?> btClass, BluetoothDevice device, String pin) {
            try {
                btClass.getMethod("setPin", byte[].class).invoke(device, pin.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void invoke(Class<?> btClass, BluetoothDevice device, String name) {
            try {
                btClass.getMethod(name).invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
