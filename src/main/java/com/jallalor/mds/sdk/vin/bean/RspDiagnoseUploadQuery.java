package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

/**
 * 查询已上传的扫描结果的回答, 内容同 RspDiagnoseUpload
 */
public class RspDiagnoseUploadQuery implements Parcelable {
    private RspDiagnoseUpload.Data data;

    public RspDiagnoseUpload.Data getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonUtils.toJsonStr(data));
    }

    public static final Creator<RspDiagnoseUploadQuery> CREATOR = new Creator<RspDiagnoseUploadQuery>() {
        @Override
        public RspDiagnoseUploadQuery createFromParcel(Parcel in) {
            RspDiagnoseUploadQuery query = new RspDiagnoseUploadQuery();
            query.data = GsonUtils.fromJson(in.readString(), RspDiagnoseUpload.Data.class);
            return query;
        }

        @Override
        public RspDiagnoseUploadQuery[] newArray(int size) {
            return new RspDiagnoseUploadQuery[size];
        }
    };
}
