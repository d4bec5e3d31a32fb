/*
 * Checks whether a vehicle number is among those permitted for a given VCI serial number.
 */
package com.jallalor.mds.sdk.verify.presenter;

import android.text.TextUtils;

import com.jallalor.mds.sdk.permission.PermissionManager;
import com.jallalor.mds.sdk.verify.contract.VinCheckView;

/**
 * 车型是否授权给所连接的 VCI (按其序列号)
 */
public class VinChecker {
    public VinChecker(VinCheckView view) {
    }

    public boolean checkVin(String vehicleNum, String serialNo) {
        // A null or empty serial returns false without asking PermissionManager. Otherwise the
        // match is a contains check on the permitted list.
        return !TextUtils.isEmpty(serialNo) && PermissionManager.getInstance().getPermittedVehicles(serialNo).contains(vehicleNum);
    }
}
