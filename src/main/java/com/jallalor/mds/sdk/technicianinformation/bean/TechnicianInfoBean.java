/*
 * Serializable bean for a technician's name and phone number.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

import java.io.Serializable;

/**
 * 技师资料: 姓名与联系电话
 */
public class TechnicianInfoBean implements Serializable {
    /**
     * Both fields start as empty strings, so a new bean returns "" rather than null until a setter
     * stores something else.
     */
    private String name = "";
    private String callNumber = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }
}
