/*
 * Reply bean filled by GsonUtils. The whole object, Data included, crosses a Parcel as a single
 * JSON string through JsonParcelable.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 扫描结果上传的回答: 报告编号, 两个二维码, 报告价格 (分) 与是否需要支付
 */
public class RspDiagnoseUpload extends JsonParcelable {
    private Data data;

    /**
     * Has getters only, so its fields are set by JSON parsing and never by code here.
     */
    public static class Data {
        private String sn;
        private String vin;
        private String vehicle;
        private String wxQrcode;
        private String qxjjQrcode;
        /**
         * An int amount in fen, so 1990 here means 19.90 yuan.
         */
        private int price;
        private String yuanPrice;
        private boolean needPay;

        public String getSn() {
            return sn;
        }

        public String getVin() {
            return vin;
        }

        public String getVehicle() {
            return vehicle;
        }

        public String getWxQrcode() {
            return wxQrcode;
        }

        public String getQxjjQrcode() {
            return qxjjQrcode;
        }

        public int getPrice() {
            return price;
        }

        public String getYuanPrice() {
            return yuanPrice;
        }

        public boolean isNeedPay() {
            return needPay;
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static final Creator<RspDiagnoseUpload> CREATOR = creator(RspDiagnoseUpload.class);
}
