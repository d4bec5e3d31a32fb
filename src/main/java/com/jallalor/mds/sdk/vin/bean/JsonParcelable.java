/*
 * Lets a bean cross a Parcel as one JSON string. writeToParcel serializes the whole object with
 * GsonUtils, and the Creator from creator(type) reads that string back and parses it into type, so
 * a subclass only declares CREATOR = creator(Sub.class).
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

/**
 * 以 JSON 写入 Parcel 的数据: 子类以 creator(子类) 给出 CREATOR
 */
public abstract class JsonParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonUtils.toJsonStr(this));
    }

    protected static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GsonUtils.fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // A generic array cannot be created directly, so reflection builds it from the
                // runtime class.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
