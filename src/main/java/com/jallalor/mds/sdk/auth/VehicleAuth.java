/*
 * A holder for AuthListener, which Authorization.Checker calls when a vehicle is not authorized
 * for the VCI.
 */
package com.jallalor.mds.sdk.auth;

public class VehicleAuth {
    /**
     * 车型授权检查的结果
     */
    public interface AuthListener {
        void onVciNotAuthorized();
    }
}
