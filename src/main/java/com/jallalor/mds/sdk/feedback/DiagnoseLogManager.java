/*
 * Buffers diagnosis log lines and uploads them with the device serial number, VIN and vehicle,
 * clearing the buffer as it sends. On a success answer it stores the parsed report in
 * ScanConfig.mRspDiagnoseUploadMap under the VIN and posts an Android Message on the default
 * EventBus. log and upload lock the same object, so a line logged while upload runs waits and
 * lands in the next batch.
 */
package com.jallalor.mds.sdk.feedback;

import android.os.Message;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.vin.bean.ResultCode;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本次诊断的记录: 扫描中记下的行, 扫描结束时与 VIN, 车型一同上传; 服务器回答的报告
 * (RspDiagnoseUpload) 以 EventBus 消息 UPLOAD_ANSWERED 交给扫描主页
 */
public class DiagnoseLogManager {
    /**
     * Value of Message.what that subscribers match to recognise the upload report.
     */
    public static final int UPLOAD_ANSWERED = 301;
    private final String appId;
    private final String projectName;
    private final List<String> lines = new ArrayList<>();

    public DiagnoseLogManager(String appId, SharedPrefsStore sharedFileUtils, String projectName) {
        this.appId = appId;
        this.projectName = projectName;
    }

    public synchronized void log(String line) {
        lines.add(line);
    }

    /**
     * @param sn 诊断设备的序列号
     */
    public synchronized void upload(String sn, String vin, String vehicleNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("project", projectName);
        params.put("sn", sn);
        params.put("vin", vin);
        params.put("vehicle", vehicleNum);
        // A copy is sent because the buffer is cleared right after, so the request never sees
        // later lines.
        params.put("log", new ArrayList<>(lines));
        // Lines are dropped here even if the upload later fails; nothing restores them.
        lines.clear();
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/diagnose/upload", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(okhttp3.Response response, String body) {
                Map<String, Object> answer = GsonUtils.toMap(body);
                // A non-success answer produces no event and stores no report.
                if (ResultCode.SUCCESS.getResult().equals(answer.get("result"))) {
                    RspDiagnoseUpload upload = new RspDiagnoseUpload();
                    upload.setData(GsonUtils.fromJson(GsonUtils.toJsonStr(answer.get("data")), RspDiagnoseUpload.Data.class));
                    // A later upload for the same VIN replaces the stored report.
                    ScanConfig.mRspDiagnoseUploadMap.put(vin, upload);
                    Message message = new Message();
                    message.what = UPLOAD_ANSWERED;
                    message.obj = upload;
                    EventBus.getDefault().post(message);
                }
            }
        });
    }
}
