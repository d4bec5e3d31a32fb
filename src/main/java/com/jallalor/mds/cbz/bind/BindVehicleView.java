/*
 * Receiver of BindPresenter's results. Each result has a chain of default methods, so a page may
 * implement whichever name it uses. BindPresenter enters each chain at its first method, and each
 * default forwards to the next name until an empty one ends the chain. Only getHttpRequestProgress
 * has no default.
 */
package com.jallalor.mds.cbz.bind;

import android.app.Dialog;

import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.httpbean.VehicleBean;

import java.util.List;

/**
 * BindPresenter 的结果. 同一结果在各页面有不同的名字: BindPresenter 调用每组的第一个,
 * 默认实现依次交给同组的其他名字, 页面实现其中任一个即可
 */
public interface BindVehicleView {
    /**
     * The one method without a default, so every implementation must supply it.
     */
    Dialog getHttpRequestProgress();

    /**
     * 请求开始
     */
    default void onLoadStart() {
        // Chain: onLoadStart, then onRequestStart.
        onRequestStart();
    }

    default void onRequestStart() {
    }

    /**
     * 车辆类型
     */
    default void showCarInfoList(List<CarInfoBeanRsp.CarInfoBean> list) {
        // Chain: showCarInfoList, then onCarInfoLoaded.
        onCarInfoLoaded(list);
    }

    default void onCarInfoLoaded(List<CarInfoBeanRsp.CarInfoBean> list) {
    }

    /**
     * 车辆类型的品牌
     */
    default void onBrandListLoaded(List<VehicleBean> list) {
        // Chain: onBrandListLoaded, then showVehicles, then onVehicleListLoaded.
        showVehicles(list);
    }

    default void showVehicles(List<VehicleBean> list) {
        onVehicleListLoaded(list);
    }

    default void onVehicleListLoaded(List<VehicleBean> list) {
    }

    /**
     * 已绑定的车辆
     */
    default void showBindVehicles(int type, List<BindVehicleBean> list) {
        // Chain: showBindVehicles, then onBindListLoaded, then onBindVehicleList, with the type
        // passed along.
        onBindListLoaded(type, list);
    }

    default void onBindListLoaded(int type, List<BindVehicleBean> list) {
        onBindVehicleList(type, list);
    }

    default void onBindVehicleList(int type, List<BindVehicleBean> list) {
    }

    /**
     * 绑定成功
     */
    default void onBindSuccess(BindVehicleBean bean) {
        // Chain: onBindSuccess, then onBindVehicle.
        onBindVehicle(bean);
    }

    default void onBindVehicle(BindVehicleBean bean) {
    }

    default void onUnbindSuccess() {
    }

    /**
     * 绑定失败
     */
    default void onBindFailed(String message) {
        // Chain: onBindFailed, then showBindError, then onBindFailure, then onSubmitFailed.
        showBindError(message);
    }

    default void showBindError(String message) {
        onBindFailure(message);
    }

    default void onBindFailure(String message) {
        onSubmitFailed(message);
    }

    default void onSubmitFailed(String message) {
    }

    /**
     * 请求失败
     */
    default void onCarInfoFailure(String message) {
        // Chain: onCarInfoFailure, then onError, onRequestFailed, showFailure and showMessage. A
        // failed brand request enters at onError, so it skips onCarInfoFailure.
        onError(message);
    }

    default void onError(String message) {
        onRequestFailed(message);
    }

    default void onRequestFailed(String message) {
        showFailure(message);
    }

    default void showFailure(String message) {
        showMessage(message);
    }

    default void showMessage(String message) {
    }
}
