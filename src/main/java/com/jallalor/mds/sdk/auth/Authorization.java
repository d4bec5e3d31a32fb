/*
 * Checker checks a vehicle against the VCI through VinChecker. It returns true when the vehicle is
 * authorized; otherwise it calls the AuthListener before returning false.
 */
package com.jallalor.mds.sdk.auth;

import com.jallalor.mds.sdk.verify.presenter.VinChecker;

public class Authorization {
    /**
     * 车型是否授权给 VCI; 未授权时告诉监听者
     */
    public static class Checker extends VinChecker {
        private final VehicleAuth.AuthListener listener;

        public Checker(VehicleAuth.AuthListener listener) {
            // The base checker is built with null; checkVin below relies only on its arguments.
            super(null);
            this.listener = listener;
        }

        public boolean hasPermission(String vehicleNum, String serialNo) {
            if (checkVin(vehicleNum, serialNo)) {
                return true;
            }
            // The listener hears only about failures; a successful check returns silently.
            listener.onVciNotAuthorized();
            return false;
        }
    }
}
