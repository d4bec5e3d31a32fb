/*
 * Builds a list display result from the stored rows, list id and three values, plus the request's
 * title leader, function ID and vehicle info, and posts it to the handler as message 4. execute
 * returns 0 at once and reads no reply, so the setters must be called before it.
 */
package com.jallalor.mds.sdk.task.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.protocol.ProtocolRequest;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.datastream.DataStreamRow;

import java.util.List;
import java.util.Vector;

public class ShowListTask extends TaskBase implements ExecutableTask {

    //payload
    private List<DataStreamRow> rowInfo;
    private int showListId;
    private String firstValue = "";
    private String secondValue = "";
    private String thirdValue = "";

    @Override
    public int execute(Handler handler, ProtocolRequest request, Context context) {
        DataStreamResult streamResult = new DataStreamResult();
        streamResult.setType(type);
        streamResult.setLabel(label);
        streamResult.setRowInfo(rowInfo);
        streamResult.setShowListId(showListId);
        streamResult.setTitleLeader(request.getTitleLeader());
        // Slot order is fixed: firstValue at 0, secondValue at 1, thirdValue at 2.
        Vector<String> vector = new Vector<String>();
        vector.add(firstValue);
        vector.add(secondValue);
        vector.add(thirdValue);
        streamResult.setVectorValue(vector);
        streamResult.setFunctionID(request.getFunctionId());
        streamResult.setVehicle_info(request.getVehicleInfo());
        Message msg = Message.obtain();
        // Code 4 sets this result apart from the message dialog task's code 1.
        msg.what = 4;
        msg.obj = streamResult;
        handler.sendMessage(msg);
        return 0;
    }

    public void setRowInfo(List<DataStreamRow> rowInfo) {
        this.rowInfo = rowInfo;
    }

    public void setShowListId(int showListId) {
        this.showListId = showListId;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }
}
