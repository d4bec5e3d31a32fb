/*
 * A write-only holder for a bound VCI's Bluetooth address, default flag, serial number and pairing
 * password; this class declares no getters.
 */
package com.jallalor.mds.sdk.bluetooth.pojo;

/**
 * 用户绑定的VCI
 */
public class BandVci {
    private String bluetoothadd;
    private int isdefault;
    private String vcisn;
    private String pairingpwd;

    public void setBluetoothadd(String bluetoothadd) {
        this.bluetoothadd = bluetoothadd;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    public void setPairingpwd(String pairingpwd) {
        this.pairingpwd = pairingpwd;
    }
}
