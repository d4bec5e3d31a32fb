/*
 * Groups the parcelable results of a VIN match: CountryBrandInfo holds one candidate country and
 * brand, and MatchPathInfo pairs a VIN with its list of candidates. Both write their fields to a
 * Parcel in a fixed order and read them back in that same order, so writeToParcel and
 * createFromParcel must always change together.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * VIN 匹配结果: 识别出的 VIN 与其可能的国家/品牌
 */
public class MatchVin {

    /**
     * 国家与品牌, 对应程序目录 国家/品牌
     */
    public static class CountryBrandInfo implements Parcelable {
        private final String country;
        private final String brand;
        private final String cnBrand;

        /**
         * With two arguments the brand is reused as cnBrand, so for such objects getCnBrand
         * returns the same value as getBrand.
         */
        public CountryBrandInfo(String country, String brand) {
            this(country, brand, brand);
        }

        public CountryBrandInfo(String country, String brand, String cnBrand) {
            this.country = country;
            this.brand = brand;
            this.cnBrand = cnBrand;
        }

        public String getCountry() {
            return country;
        }

        public String getBrand() {
            return brand;
        }

        public String getCnBrand() {
            return cnBrand;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(country);
            dest.writeString(brand);
            dest.writeString(cnBrand);
        }

        public static final Creator<CountryBrandInfo> CREATOR = new Creator<CountryBrandInfo>() {
            @Override
            public CountryBrandInfo createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the three reads line up with the
                // write order country, brand, cnBrand.
                return new CountryBrandInfo(in.readString(), in.readString(), in.readString());
            }

            @Override
            public CountryBrandInfo[] newArray(int size) {
                return new CountryBrandInfo[size];
            }
        };
    }

    public static class MatchPathInfo implements Parcelable {
        private final String vin;
        private final List<CountryBrandInfo> countryAndBrandInfoList;

        public MatchPathInfo(String vin, List<CountryBrandInfo> countryAndBrandInfoList) {
            this.vin = vin;
            // The given list is stored as is, not copied, so later changes by the caller show
            // through getCountryAndBrandInfoList.
            this.countryAndBrandInfoList = countryAndBrandInfoList;
        }

        public String getVin() {
            return vin;
        }

        public List<CountryBrandInfo> getCountryAndBrandInfoList() {
            return countryAndBrandInfoList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(vin);
            // Each element is written with CountryBrandInfo's own writeToParcel, in list order.
            dest.writeTypedList(countryAndBrandInfoList);
        }

        public static final Creator<MatchPathInfo> CREATOR = new Creator<MatchPathInfo>() {
            @Override
            public MatchPathInfo createFromParcel(Parcel in) {
                String vin = in.readString();
                // readTypedList fills this new ArrayList using CountryBrandInfo.CREATOR, so an
                // unparceled object holds its own list rather than the sender's.
                List<CountryBrandInfo> list = new ArrayList<>();
                in.readTypedList(list, CountryBrandInfo.CREATOR);
                return new MatchPathInfo(vin, list);
            }

            @Override
            public MatchPathInfo[] newArray(int size) {
                return new MatchPathInfo[size];
            }
        };
    }
}
