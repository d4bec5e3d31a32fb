/*
 * Parcelable brand route read from the route_menu table, holding what is needed to show a brand
 * and locate its icon file. Fields are written and read in the order enBrand, imgName, cnBrand.
 * The two-argument constructor leaves cnBrand as an empty string rather than null.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.config.AppDirectories;

/**
 * VIN 识别出的品牌路由: 英文品牌 (国家/品牌), 图标名与中文品牌
 */
public class RouteMenuTable implements Parcelable {
    private final String enBrand;
    private final String imgName;
    private final String cnBrand;

    public RouteMenuTable(String enBrand, String imgName) {
        this(enBrand, imgName, "");
    }

    public RouteMenuTable(String enBrand, String imgName, String cnBrand) {
        this.enBrand = enBrand;
        this.imgName = imgName;
        this.cnBrand = cnBrand;
    }

    public String getEnBrand() {
        return enBrand;
    }

    public String getImgName() {
        return imgName;
    }

    public String getCnBrand() {
        return cnBrand;
    }

    /**
     * 品牌图标在品牌程序目录 (诊断程序目录下 DIAGNOSIS/Function/国家/品牌) 中
     */
    public String getIconPath() {
        // Built by plain concatenation, so baseDir needs its trailing separator. For example,
        // enBrand "CountryA/BrandB" and imgName "logo.png" give baseDir +
        // "DIAGNOSIS/Function/CountryA/BrandB/logo.png".
        return AppDirectories.baseDir + "DIAGNOSIS/Function/" + enBrand + "/" + imgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enBrand);
        dest.writeString(imgName);
        dest.writeString(cnBrand);
    }

    public static final Creator<RouteMenuTable> CREATOR = new Creator<RouteMenuTable>() {
        @Override
        public RouteMenuTable createFromParcel(Parcel in) {
            return new RouteMenuTable(in.readString(), in.readString(), in.readString());
        }

        @Override
        public RouteMenuTable[] newArray(int size) {
            return new RouteMenuTable[size];
        }
    };
}
