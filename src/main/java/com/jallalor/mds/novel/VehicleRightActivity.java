package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型页: 所选车型与其程序目录中的系统 (Menu.xml); 点按系统在引擎中进入该系统, 引擎送来其菜单时打开功能菜单
 */
public class VehicleRightActivity extends AnalyseActivity implements VehicleMenuView {
    private final List<VehicleMenu> systems = new ArrayList<>();
    private VehicleMenuAdapter systemAdapter;
    private IntentTitleLeader titleLeader;
    private VehicleMenu selectedSystem;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_right);
    }

    /**
     * 标题为 CountryName (首页给出) 或 titleLeader 的标题, 再加车型名
     */
    @Override
    public void initData() {
        VehicleMenu menu = (VehicleMenu) getIntent().getSerializableExtra("vehicle_menu");
        titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleLeader");
        mDiagnosisProgramPath = getIntent().getStringExtra("DiagnosisProgramPath");
        String country = getIntent().getStringExtra("CountryName");
        ((TextView) findViewById(R.id.tvVehicleTitle)).setText((country != null ? country : titleLeader.getTitleString()) + " > " + menu.getDisplayStr());
        ((TextView) findViewById(R.id.tvVehiclePath)).setText(mDiagnosisProgramPath);
        RecyclerView systemList = findViewById(R.id.rvSystems);
        systemList.setLayoutManager(new GridLayoutManager(this, 3));
        systemAdapter = new VehicleMenuAdapter(this, systems, mDiagnosisProgramPath);
        systemAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                openSystem(systems.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        systemList.setAdapter(systemAdapter);
        new BleConnectPresenter(this, this).download(mDiagnosisProgramPath, mDiagnosisProgramPath, true);
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.show(this, R.string.wait_hint, false, false, null);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
        systems.clear();
        if (menuList != null) {
            systems.addAll(menuList);
        }
        systemAdapter.notifyDataSetChanged();
    }

    private void openSystem(VehicleMenu system) {
        selectedSystem = system;
        showMenuLoading();
        if (mAnalysePresenter.enterSystem(mDiagnosisProgramPath + system.getPath()) < 0) {
            LoadingDialog.dismiss();
            ToastUtils.show(this, getString(R.string.str_alert_info_vehicle_nodownload));
        }
    }

    /**
     * 引擎送来所进入系统的菜单: 打开功能菜单
     */
    @Override
    public void showMeasuredupdate(DataStreamTable dataStreamTable) {
        super.showMeasuredupdate(dataStreamTable);
        if (dataStreamTable.getWhat() != 0 || selectedSystem == null) {
            return;
        }
        LoadingDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("ProgramPath", mDiagnosisProgramPath);
        intent.putExtra("SystemPath", mAnalysePresenter.getSystemPath());
        intent.putExtra("titleleader", titleLeader);
        intent.putExtra("activeName", selectedSystem.getDisplayStr());
        intent.putExtra("QuitFuntion", "ExitSystem");
        intent.putExtra("isEncryption", false);
        startActivity(intent, ChooseFunctionActivity.class);
    }
}
