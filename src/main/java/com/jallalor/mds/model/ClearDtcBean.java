/*
 * Mutable row model for the clear-codes list; type tells group rows from system rows, and each row
 * carries its own clear status.
 */
package com.jallalor.mds.model;

/**
 * 清码列表的一行: 分组行 (type 1, dtcNumber 为其系统数) 或系统行 (type 2) 与其清码状态
 */
public class ClearDtcBean {
    public enum ClearStatus {
        WAIT, CLEARING, SUCCESS, FAILTURE
    }

    private String systemName;
    /**
     * No default is assigned, so this stays null until setClearResult is called.
     */
    private ClearStatus clearResult;
    private int type;
    /**
     * Kept as a String, so a group's system count is stored as text, e.g. "3" for a group of three
     * systems.
     */
    private String dtcNumber;

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public ClearStatus getClearResult() {
        return clearResult;
    }

    public void setClearResult(ClearStatus clearResult) {
        this.clearResult = clearResult;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDtcNumber() {
        return dtcNumber;
    }

    public void setDtcNumber(String dtcNumber) {
        this.dtcNumber = dtcNumber;
    }
}
