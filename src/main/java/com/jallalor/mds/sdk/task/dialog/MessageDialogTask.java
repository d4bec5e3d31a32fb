/*
 * Shows a message dialog and turns the user's reply into a numeric result code. Setters fill the
 * text slots, a flag, an alignment and a mode. execute packs these into a DataStreamResult whose
 * vector holds them in a fixed order and posts it to the handler as message 1. It then reads the
 * reply once from the request's data stream request. The mode decides which reply words count and
 * which codes they map to, so setMode and the setters must be called before execute.
 */
package com.jallalor.mds.sdk.task.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.ProtocolRequest;
import com.jallalor.mds.sdk.result.DataStreamResult;

import java.util.Vector;

public class MessageDialogTask extends TaskBase implements ExecutableTask {

    //payload
    private String secondLine = "";
    private String firstLine = "";
    private String thirdLine = "";
    private String fourthLine = "";
    /**
     * Holds the value given to setAlignment, or center when that value is null or empty; it goes
     * into vector slot 6.
     */
    private String alignment = "";//对齐样式
    private String sixthLine = "";
    private String fifthLine = "";
    /**
     * Upper-cased by setFlag, or FALSE when it is given null or empty; it goes into vector slot 8.
     */
    private String flag = "";
    private String functionId= "";
    private String eighthLine = "";
    /**
     * Picks the reply handling in execute: only 1, 2, 3, 6 and 7 have cases, and any other value,
     * including the default 0, returns 0 right after posting.
     */
    private int mode;
    private String titleLeader="";
    private String twelfthLine="";

    public MessageDialogTask() {

    }


    /**
     * Trims surrounding whitespace, as the other trimming line setters do; a null argument is kept
     * as null rather than replaced by an empty string, so execute then adds null to the vector.
     */
    public void setEighthLine(String eighthLine) {
        if (eighthLine != null) {
            eighthLine = eighthLine.trim();
        }
        this.eighthLine = eighthLine;
    }

    public void setFifthLine(String fifthLine) {
        if (fifthLine != null) {
            fifthLine = fifthLine.trim();
        }
        this.fifthLine = fifthLine;
    }


    public void setFourthLine(String fourthLine) {
        if (fourthLine != null) {
            fourthLine = fourthLine.trim();
        }
        this.fourthLine = fourthLine;
    }

    /**
     * Stored as given, without trimming, unlike most line setters.
     */
    public void setTitleLeader(String titleLeader) {
        this.titleLeader = titleLeader;
    }

    @Override
    public int execute(Handler handler, ProtocolRequest request, Context context) {
        DataStreamResult result = new DataStreamResult();
        // Slot order is fixed: index 0 is secondLine, 1 firstLine, then third to sixth line,
        // alignment at 6, eighthLine, flag, functionId, titleLeader, and twelfthLine at 11;
        // reordering moves every later value to a new index.
        Vector<String> vector = new Vector<String>();
        int nResult = 0;
        result.setType(type);
        result.setLabel(label);
        vector.add(secondLine);
        vector.add(firstLine);
        vector.add(thirdLine);
        vector.add(fourthLine);
        vector.add(fifthLine);
        vector.add(sixthLine);
        vector.add(alignment);
        vector.add(eighthLine);
        vector.add(flag);
        vector.add(functionId);
        vector.add(titleLeader);
        vector.add(twelfthLine);
        // Tags the result as a message tip dialog; the what value of 1 below is the code the
        // handler receives.
        result.setScanDialogType("msg_tip");
        result.setVectorValue(vector);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
        // wait for the user's answer according to the dialog mode
        switch (mode) {
            // Yes/no dialog: the reply counts only when its type equals the mode and its label
            // equals this task's label; YES gives 1, NO gives 2, and any other word, an empty
            // vector or a mismatch gives 0.
            case 1: {
                DataStreamRequest streamRequest = request.getDataStreamRequest();
                if (streamRequest != null
                        && mode == streamRequest.getType() && label.equals(streamRequest.getLabel())) {
                    if (streamRequest.getVectorValue().size() > 0) {
                        String value = streamRequest.getVectorValue().get(0);
                        if (value.equals("YES")) {
                            nResult = 1;
                        } else if (value.equals("NO")) {
                            nResult = 2;
                        } else {
                            nResult = 0;
                        }
                    } else {
                        nResult = 0;
                    }
                } else {
                    nResult = 0;
                }
            }
            break;
            // A matching OK reply leaves nResult at 0, the same value any other reply yields.
            case 2: {
                DataStreamRequest streamRequest = request.getDataStreamRequest();
                if (streamRequest != null) {
                    if (mode == streamRequest.getType() && label.equals(streamRequest.getLabel())) {
                        if (streamRequest.getVectorValue().size() > 0) {
                            String value = streamRequest.getVectorValue().get(0);
                            if (value.equals("OK")) {
                                nResult = 0;
                            }
                        }
                    }
                }
            }
            break;
            // Unlike the other cases, type and label are not compared here: a first value of OK
            // gives 3 and CANCEL gives 4, otherwise 0.
            case 3: {
                DataStreamRequest streamRequest = request.getDataStreamRequest();
                if (streamRequest != null) {
                    if (streamRequest.getVectorValue().size() > 0) {
                        String value = streamRequest.getVectorValue().get(0);
                        if (value.equals("OK")) {
                            nResult = 3;
                        } else if (value.equals("CANCEL")) {
                            nResult = 4;
                        }
                    }
                }
            }
            break;
            // Same matching as mode 1: YES gives 1, NO gives 2, and anything else keeps 0.
            case 6: {
                DataStreamRequest streamRequest = request.getDataStreamRequest();
                if (streamRequest != null
                        && mode == streamRequest.getType() && label.equals(streamRequest.getLabel())) {
                    if (streamRequest.getVectorValue().size() > 0) {
                        String value = streamRequest.getVectorValue().get(0);
                        if (value.equals("YES")) {
                            nResult = 1;
                        } else if (value.equals("NO")) {
                            nResult = 2;
                        }
                    }
                }
            }
            break;
            // Matches as mode 6 does, but NO maps to 5 instead of 2, so this dialog's refusal has
            // its own code.
            case 7: {
                DataStreamRequest streamRequest = request.getDataStreamRequest();
                if (streamRequest != null
                        && mode == streamRequest.getType() && label.equals(streamRequest.getLabel())) {
                    if (streamRequest.getVectorValue().size() > 0) {
                        String value = streamRequest.getVectorValue().get(0);
                        if (value.equals("YES")) {
                            nResult = 1;
                        } else if (value.equals("NO")) {
                            nResult = 5;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
        return nResult;
    }


    /**
     * Example: "true" is stored as TRUE, while null or "" becomes FALSE.
     */
    public void setFlag(String flag) {
        if (flag == null || flag.isEmpty()) {
            this.flag = "FALSE";
        } else {
            this.flag=flag.toUpperCase();
        }

    }


    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }


    public String getThirdLine() {
        return thirdLine;
    }


    public void setSixthLine(String sixthLine) {
        if (sixthLine != null) {
            sixthLine = sixthLine.trim();
        }
        this.sixthLine = sixthLine;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFirstLine(String firstLine) {
        if (firstLine != null) {
            firstLine = firstLine.trim();
        }
        this.firstLine = firstLine;
    }


    public void setTwelfthLine(String twelfthLine) {
        this.twelfthLine = twelfthLine;
    }

    public void setThirdLine(String thirdLine) {
        if (thirdLine != null) {
            thirdLine = thirdLine.trim();
        }
        this.thirdLine = thirdLine;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * Null or empty falls back to center; other values are kept as given, without trimming.
     */
    public void setAlignment(String alignment) {
        if (alignment == null || alignment.isEmpty()) {
            this.alignment = "center";
        } else {
            this.alignment = alignment;
        }

    }

    public String getFourthLine() {
        return fourthLine;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

}
