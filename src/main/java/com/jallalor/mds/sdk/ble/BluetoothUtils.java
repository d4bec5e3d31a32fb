/*
 * Helpers for classic Bluetooth VCIs. reflectName falls back to the saved VCI serial number, and
 * toMacAddress normalizes saved addresses. The bond and pin methods call hidden BluetoothDevice
 * methods by reflection through the class the caller passes in. Any reflection failure is printed
 * and swallowed, so these calls never throw and give the caller no sign of failure.
 */
package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

public class BluetoothUtils {
    /**
     * API 19 以下的隐藏配对接口
     */
    public static class BtReflect {
        /**
         * 经典蓝牙 VCI 的名称即其序列号; 为空时取保存的 VCI 序列号
         */
        public static String reflectName(String sn) {
            // Both null and "" count as empty here.
            return TextUtils.isEmpty(sn) ? SharedPrefsStore.getInstance(ContextHolder.getContext(), "shared_file").getVciSn() : sn;
        }

        /**
         * 保存的地址 (可无冒号, 可小写) 写成 "AA:BB:CC:DD:EE:FF"
         */
        public static String toMacAddress(String address) {
            // Colons are stripped and letters uppercased first, so "aa:bb:cc:dd:ee:ff" and
            // "AABBCCDDEEFF" both become "AABBCCDDEEFF"; null becomes "".
            String hex = address == null ? "" : address.replace(":", "").toUpperCase();
            // Only a 12-digit string gets colons: the regex adds one after each pair except the
            // last, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF"; any other length comes back
            // stripped and uppercased, as in "ab:c" to "ABC".
            return hex.length() != 12 ? hex : hex.replaceAll("(..)(?!$)", "$1:");
        }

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
                // The pin is sent as its bytes in the platform default charset; a null pin throws
                // inside the try and is only printed.
                btClass.getMethod("setPin", byte[].class).invoke(device, pin.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks the method up by name with no parameters on the given class and invokes it on the
         * device.
         */
        private static void invoke(Class<?> btClass, BluetoothDevice device, String name) {
            try {
                btClass.getMethod(name).invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
