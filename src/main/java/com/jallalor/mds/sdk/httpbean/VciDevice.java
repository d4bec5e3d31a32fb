/*
 * Describes a VCI device: its serial number, a default flag held as an int, a Bluetooth address
 * and a pairing password; only the serial number has a setter.
 */
package com.jallalor.mds.sdk.httpbean;

public class VciDevice {
    private String vcisn;
    private int isdefault;
    private String bluetoothadd;
    private String pairingpwd;

    public String getVcisn() {
        return vcisn;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public String getBluetoothadd() {
        return bluetoothadd;
    }

    public String getPairingpwd() {
        return pairingpwd;
    }
}
