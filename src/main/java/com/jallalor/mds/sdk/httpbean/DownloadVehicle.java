/*
 * Immutable Parcelable that describes a vehicle program to connect: its name, client path and
 * version.
 */
package com.jallalor.mds.sdk.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要连接诊断的车型: 名称, 程序在菜单根目录下的路径与版本
 */
public class DownloadVehicle implements Parcelable {
    private final String name;
    private final String clientPath;
    private final String versionNum;

    public DownloadVehicle(String name, String clientPath, String versionNum) {
        this.name = name;
        this.clientPath = clientPath;
        this.versionNum = versionNum;
    }

    public String getName() {
        return name;
    }

    public String getClientPath() {
        return clientPath;
    }

    public String getVersionNum() {
        return versionNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(clientPath);
        dest.writeString(versionNum);
    }

    public static final Creator<DownloadVehicle> CREATOR = new Creator<DownloadVehicle>() {
        @Override
        public DownloadVehicle createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the order name,
            // clientPath, versionNum, which matches writeToParcel; reordering either side swaps
            // the fields.
            return new DownloadVehicle(in.readString(), in.readString(), in.readString());
        }

        @Override
        public DownloadVehicle[] newArray(int size) {
            return new DownloadVehicle[size];
        }
    };
}
