/*
 * Mutable carrier that a task passes to the UI as the obj of ProtocolHelper.send, with message 2
 * when a data stream starts and 3 for each reading. Which fields are filled depends on the kind of
 * result. Every reference field stays null until it is set, so readers must check the ones that
 * kind does not use.
 */
package com.jallalor.mds.sdk.result;

import com.jallalor.mds.sdk.ActivateInfoStore.ResultTable;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.task.datastream.DataStreamRow;

import java.util.List;
import java.util.Vector;

/**
 * 任务交给界面的结果: 提示框的各行, 或列表的行; 数据流的开始 (各分组, 读取的功能与间隔)
 * 或其一次读取的结果表
 */
public class DataStreamResult {
    private int type;
    private String label;
    private String scanDialogType;
    /**
     * Unlike DataStreamRequest's vectors, this one starts as null.
     */
    private Vector<String> vectorValue;
    private List<DataStreamRow> rowInfo;
    private int showListId;
    private IntentTitleLeader titleLeader;
    private String functionID;
    private String vehicle_info;
    /**
     * The read interval is kept as text, as the engine gives it.
     */
    private String readRate;
    /**
     * This is set only for a single data-stream reading and stays null otherwise.
     */
    private ResultTable resultTable;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScanDialogType(String scanDialogType) {
        this.scanDialogType = scanDialogType;
    }

    public Vector<String> getVectorValue() {
        return vectorValue;
    }

    public void setVectorValue(Vector<String> vectorValue) {
        this.vectorValue = vectorValue;
    }

    public List<DataStreamRow> getRowInfo() {
        return rowInfo;
    }

    public void setRowInfo(List<DataStreamRow> rowInfo) {
        this.rowInfo = rowInfo;
    }

    public void setShowListId(int showListId) {
        this.showListId = showListId;
    }

    public IntentTitleLeader getTitleLeader() {
        return titleLeader;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public String getFunctionID() {
        return functionID;
    }

    public void setFunctionID(String functionID) {
        this.functionID = functionID;
    }

    public void setVehicle_info(String vehicle_info) {
        this.vehicle_info = vehicle_info;
    }

    public String getReadRate() {
        return readRate;
    }

    public void setReadRate(String readRate) {
        this.readRate = readRate;
    }

    public ResultTable getResultTable() {
        return resultTable;
    }

    public void setResultTable(ResultTable resultTable) {
        this.resultTable = resultTable;
    }
}
