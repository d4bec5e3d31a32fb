/*
 * Getter-only holder of the vehicle type list response: a result code, a message and the list of
 * types.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

/**
 * 车辆类型列表的应答
 */
public class CarInfoBeanRsp {
    private String result;
    private String message;
    private List<CarInfoBean> data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<CarInfoBean> getData() {
        return data;
    }

    /**
     * 车辆类型: 编号与名称
     */
    public static class CarInfoBean {
        /**
         * type is the numeric code of a vehicle type, and name is its display text.
         */
        private int type;
        private String name;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
