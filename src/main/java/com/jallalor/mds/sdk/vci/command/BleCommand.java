/*
 * Enum of fixed byte commands sent to the VCI.
 */
package com.jallalor.mds.sdk.vci.command;

/**
 * 发给VCI的命令
 */
public enum BleCommand {
    /**
     * 读取VCI序列号
     */
    READ_VCI_SN(new byte[]{0x55, (byte) 0xAA, 0x01, 0x01});

    private final byte[] cmdDatas;

    BleCommand(byte[] cmdDatas) {
        this.cmdDatas = cmdDatas;
    }

    public byte[] getCmdDatas() {
        // The enum's own array is returned, so writing into it changes the command for every later
        // caller.
        return cmdDatas;
    }
}
