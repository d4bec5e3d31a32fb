package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VIN 识别出的品牌路由: 英文品牌与图标名
 */
public class RouteMenuTable implements Parcelable {
    private final String enBrand;
    private final String imgName;

    public RouteMenuTable(String enBrand, String imgName) {
        this.enBrand = enBrand;
        this.imgName = imgName;
    }

    public String getEnBrand() {
        return enBrand;
    }

    public String getImgName() {
        return imgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enBrand);
        dest.writeString(imgName);
    }

    public static final Creator<RouteMenuTable> CREATOR = new Creator<RouteMenuTable>() {
        @Override
        public RouteMenuTable createFromParcel(Parcel in) {
            return new RouteMenuTable(in.readString(), in.readString());
        }

        @Override
        public RouteMenuTable[] newArray(int size) {
            return new RouteMenuTable[size];
        }
    };
}
