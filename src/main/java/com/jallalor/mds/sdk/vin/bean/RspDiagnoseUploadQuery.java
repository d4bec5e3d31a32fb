/*
 * Reuses RspDiagnoseUpload.Data as its payload and crosses a Parcel as JSON through
 * JsonParcelable; it has no setter.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 查询已上传的扫描结果的回答, 内容同 RspDiagnoseUpload
 */
public class RspDiagnoseUploadQuery extends JsonParcelable {
    private RspDiagnoseUpload.Data data;

    public RspDiagnoseUpload.Data getData() {
        return data;
    }

    public static final Creator<RspDiagnoseUploadQuery> CREATOR = creator(RspDiagnoseUploadQuery.class);
}
