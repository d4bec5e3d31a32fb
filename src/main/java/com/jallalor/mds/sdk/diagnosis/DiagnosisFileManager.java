package com.jallalor.mds.sdk.diagnosis;

import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;

/**
 * 车型程序目录: 检查目录中的菜单文件, 读取其中的车型菜单
 */
public class DiagnosisFileManager {
    /**
     * 菜单不按 VCI 区分时用的序列号
     */
    public static String defaultSerial = "";
    private static DiagnosisFileManager instance;
    private String path;

    public static synchronized DiagnosisFileManager getInstance() {
        if (instance == null) {
            instance = new DiagnosisFileManager();
        }
        return instance;
    }

    /**
     * @param select 为 true 时之后的 loadMenus 读取这个目录
     * @return 目录中有菜单文件 Menu.xml
     */
    public boolean checkPath(String path, boolean select) {
        if (select) {
            this.path = path;
        }
        return new File(path, "Menu.xml").exists();
    }

    /**
     * 所选目录的菜单, 各 VCI 相同; 无法解析时为 null
     */
    public ArrayList<VehicleMenu> loadMenus(String serial) {
        return BleConnectPresenter.readMenu(new File(path, "Menu.xml"));
    }
}
