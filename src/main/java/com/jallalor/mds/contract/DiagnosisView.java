/*
 * Host that a vehicle selection page talks to: it opens the chosen vehicle and takes title updates
 * and an app cancel.
 */
package com.jallalor.mds.contract;

import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.Map;

/**
 * 车型选择页的宿主: 点按的车型交给它打开
 */
public interface DiagnosisView {
    /**
     * Title texts keyed by integer.
     */
    void updateTitleLeader(Map<Integer, String> resourcesMap);

    /**
     * @param dPath 车型的程序目录
     */
    void showOnclickVehicle(VehicleMenu vehicleMenu, IntentTitleLeader titleLeader, String dPath);

    void setCancleApp();
}
