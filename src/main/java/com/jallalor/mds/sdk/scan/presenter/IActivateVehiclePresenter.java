/*
 * Contract that ActivateVehiclePresenter fulfils: clear the DTCs of each system in a given list.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.ActivateInfo;

import java.util.List;

public interface IActivateVehiclePresenter {
    /**
     * 逐个激活各系统并清除其故障码
     */
    void clearAllDtc(List<ActivateInfo> activateInfos);
}
