/*
 * Mutable holder for the current function's request: the title path, function id, vehicle info and
 * the user's answer. ProtocolHelper holds the live instance.
 */
package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.model.IntentTitleLeader;

/**
 * 当前功能的请求: 诊断路径, 功能, 车辆信息与用户的回答
 */
public class ProtocolRequest {
    /**
     * This is null until it is set, and ByteUtils.reset sets it back to null before a new function
     * menu.
     */
    private DataStreamRequest dataStreamRequest;
    private IntentTitleLeader titleLeader;
    private String functionId;
    private String vehicleInfo;

    public DataStreamRequest getDataStreamRequest() {
        return dataStreamRequest;
    }

    public void setDataStreamRequest(DataStreamRequest dataStreamRequest) {
        this.dataStreamRequest = dataStreamRequest;
    }

    public IntentTitleLeader getTitleLeader() {
        return titleLeader;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }
}
