/*
 * Packs a list of parameters into a little-endian, length-prefixed byte buffer and passes it to a
 * native protocol function chosen by name. execute writes the parameter count, sets the shared
 * AppConfig.isChecked and AppConfig.isPaused flags from the parameters, then appends each value.
 * It calls ProtocolJNI.callInterface and maps the first output byte to 0 or -1. setParams and
 * setFunctionName must be called before execute.
 */
package com.jallalor.mds.sdk.task.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.ByteUtils;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.protocol.ProtocolRequest;
import com.jallalor.mds.sdk.util.FileNameEncoder;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

public class ParamPackTask extends TaskBase implements ExecutableTask {
    //payload
    private List<ParamInfo> params;
    private String functionName = "";

    @Override
    public int execute(Handler handler, ProtocolRequest request, Context context) {
        //组包
        byte[] bytes = new byte[10240000];
        int nPos = 0;
        ByteArray outputData = new ByteArray();
        // parameter count, little-endian
        bytes[nPos++] = (byte) (params.size() & 0xFF);
        bytes[nPos++] = (byte) ((params.size() & 0x0000FF00) >> 8);
        bytes[nPos++] = (byte) ((params.size() & 0x00FF0000) >> 16);
        bytes[nPos++] = (byte) ((params.size() & 0xFF000000) >> 24);
        // isChecked becomes true once any parameter has a mode other than null, empty or "false",
        // and ends false if none does; an empty list leaves it unchanged.
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getMode() == null || params.get(i).getMode().equals("") || params.get(i).getMode().equals("false")) {
                AppConfig.isChecked = false;
            } else {
                AppConfig.isChecked = true;
                break;
            }
        }
        String dataValue = "";
        for (int i = 0; i < params.size(); i++) {
            if (label != null) {
                label.equals("active_ecu");
            }
            // Only type 5 parameters carry their value; every other type is sent as an empty
            // string, which packs as just the terminator with length 1. isPaused is set only when
            // the first parameter is type 5, and is true when its value is "1".
            if (params.get(i).getType() == 5) {
                dataValue = params.get(i).getValue();
                if (i == 0) {
                    AppConfig.isPaused = TextUtils.equals(dataValue, "1");
                }
            } else {
                dataValue = "";
            }
            // length prefix (the value's bytes) followed by the value
            int length = dataValue.getBytes(StandardCharsets.UTF_8).length;
            length += 1;    // trailing 0 terminator
            // Example: value "12" gives length 3 and packs as 03 00 00 00 31 32 00; -1 is returned
            // before writing if the prefix plus value would reach the buffer end.
            if (nPos + 4 + length >= 10240000) {
                return -1;
            }
            bytes[nPos++] = (byte) (length & 0xFF);
            bytes[nPos++] = (byte) ((length & 0x0000FF00) >> 8);
            bytes[nPos++] = (byte) ((length & 0x00FF0000) >> 16);
            bytes[nPos++] = (byte) ((length & 0xFF000000) >> 24);

            byte[] strValue = dataValue.getBytes(StandardCharsets.UTF_8);
            byte[] strDataValue = new byte[length];
            System.arraycopy(strValue, 0, strDataValue, 0, length - 1);
            strDataValue[length - 1] = 0;//最后添加一个0
            System.arraycopy(strDataValue, 0, bytes, nPos, length);
            nPos += length;

        }
        String logString = "strFunction : " + functionName + ", nPos:" + nPos;
        try {
            logString = "mInputData:" + ByteUtils.toHex(bytes, 0, nPos);
            ProtocolJNI.callInterface(functionName, bytes, outputData);
        } catch (Exception e) {
            // -2 marks an exception from the native call, kept apart from -1 for overflow or a
            // rejected output code.
            return -2;
        }
        //controlled code
        Vector<String> result = new Vector<String>();
        byte[] controlledCode = outputData.getByteArray();
        logString = "mOutputData:" + ByteUtils.toHex(controlledCode, 0, FileNameEncoder.getLength(controlledCode));
        // A first output byte from 0 to 5 counts as success and returns 0; any other value returns
        // -1.
        if (controlledCode[0] == 0x00 || controlledCode[0] == 0x01 || controlledCode[0] == 0x02 || controlledCode[0] == 0x03 || controlledCode[0] == 0x04 || controlledCode[0] == 0x05) {
            return 0;
        } else {
            return -1;
        }
    }


    //函数名称
    public void setFunctionName(String functionName) {
        if (functionName != null) {
            functionName = functionName.trim();
        }
        this.functionName = functionName;
    }

    public void setParams(List<ParamInfo> params) {
        this.params = params;
    }
}
