/*
 * Builds one VehicleSelectFragment per menu, on demand. Each fragment gets the menu XML path and
 * the program path with the menu's path appended, the menu's Chinese caption as country, the
 * function name and the match info. The shared view is set as each fragment's vehicle click
 * listener, and the tab titles come from each menu's display string.
 */
package com.jallalor.mds.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jallalor.mds.contract.DiagnosisView;
import com.jallalor.mds.fragment.VehicleSelectFragment;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.List;

/**
 * 车型分类: 每个菜单一页车型选择, 其菜单与程序目录为该菜单的路径; 点按的车型交给 view
 */
public class ProgramPagerAdapter<T extends DiagnosisView> extends FragmentStatePagerAdapter {
    private final String loadMenuXmlPath;
    private final String programPath;
    private final List<VehicleMenu> menus;
    private final String functionName;
    private final MatchPathInfo matchPathInfo;
    private final T view;

    public ProgramPagerAdapter(FragmentManager fm, String loadMenuXmlPath, String programPath, List<VehicleMenu> menus,
                               String functionName, MatchPathInfo matchPathInfo, T view) {
        super(fm);
        this.loadMenuXmlPath = loadMenuXmlPath;
        this.programPath = programPath;
        this.menus = menus;
        this.functionName = functionName;
        this.matchPathInfo = matchPathInfo;
        this.view = view;
    }

    @Override
    public Fragment getItem(int position) {
        VehicleMenu menu = menus.get(position);
        Bundle bundle = new Bundle();
        // A plain concatenation, so the base path must already end with a separator; for example
        // "/menu/" and "X" give "/menu/X/".
        bundle.putString("LoadMenuXmlPath", loadMenuXmlPath + menu.getPath() + File.separator);
        bundle.putString("DiagnosisProgramPath", programPath + menu.getPath() + File.separator);
        bundle.putString("country", menu.getCaptionStrTable().getStrChinese());
        bundle.putString("FunctionName", functionName);
        bundle.putParcelable("match_path_info", matchPathInfo);
        VehicleSelectFragment fragment = new VehicleSelectFragment();
        fragment.setArguments(bundle);
        // Passed directly to the fragment, not through the arguments Bundle.
        fragment.setShowOnclickVehicleInterface(view);
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per menu.
        return menus.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menus.get(position).getDisplayStr();
    }
}
