/*
 * Parcelable holder of a vehicle type, a brand and a VCI serial number. Type and brand are fixed
 * at construction, while the VCI is set later.
 */
package com.jallalor.mds.sdk.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要绑定 VCI 的车辆: 类型与品牌, 以及 VCI 序列号
 */
public class BindVehicleBean implements Parcelable {
    private final int type;
    private final String brand;
    /**
     * Null until setVci is called; a null VCI is written to the parcel and read back as null.
     */
    private String vci;

    public BindVehicleBean(int type, String brand) {
        this.type = type;
        this.brand = brand;
    }

    public int getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    public String getVci() {
        return vci;
    }

    public void setVci(String vci) {
        this.vci = vci;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(brand);
        dest.writeString(vci);
    }

    public static final Creator<BindVehicleBean> CREATOR = new Creator<BindVehicleBean>() {
        @Override
        public BindVehicleBean createFromParcel(Parcel in) {
            // Reads type, brand and then VCI, the order writeToParcel writes them; changing one
            // order without the other mixes up the fields.
            BindVehicleBean bean = new BindVehicleBean(in.readInt(), in.readString());
            bean.setVci(in.readString());
            return bean;
        }

        @Override
        public BindVehicleBean[] newArray(int size) {
            return new BindVehicleBean[size];
        }
    };
}
