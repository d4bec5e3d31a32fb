package com.jallalor.mds.sdk.httpbean;

public class VciDevice {
    private String vcisn;
    private int isdefault;

    public String getVcisn() {
        return vcisn;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    public int getIsdefault() {
        return isdefault;
    }
}
