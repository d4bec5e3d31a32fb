/*
 * Write-only holder of a location result for the web page: latitude, longitude and city as
 * strings, plus a success flag.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 交给网页的定位结果
 */
public class ParamsBean {
    private String latitude;
    private String longitude;
    private String city;
    private boolean success;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
