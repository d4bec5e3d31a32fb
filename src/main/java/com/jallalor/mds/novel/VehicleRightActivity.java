/*
 * Vehicle page. It reads the chosen menu, the title source and the program path from the intent,
 * shows the systems in a three-column grid, and fills them through onLoadMenuXmlDataResult.
 * Tapping a system records it, shows a loading dialog and asks the analyse presenter to enter it;
 * the engine's reply in showMeasuredupdate then opens the function menu. Clearing codes first
 * binds the feedback service if none is registered. It then reads codes for each system into a
 * shared scan result and opens the clear page.
 */
package com.jallalor.mds.novel;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.cbz.ClearDtcActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.ActivateVehiclePresenter;
import com.jallalor.mds.sdk.util.ActivateInfoStore;
import com.jallalor.mds.sdk.util.ScanManager;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型页: 所选车型与其程序目录中的系统 (Menu.xml); 点按系统在引擎中进入该系统, 引擎送来其菜单时打开功能菜单;
 * 清除故障码读出各系统的故障码, 打开清码页
 */
public class VehicleRightActivity extends AnalyseActivity implements VehicleMenuView {
    /**
     * Refilled in place by onLoadMenuXmlDataResult; clicks index it by position, and clearDtc
     * walks it.
     */
    private final List<VehicleMenu> systems = new ArrayList<>();
    private VehicleMenuAdapter systemAdapter;
    private IntentTitleLeader titleLeader;
    /**
     * Stays null until a system is tapped, which keeps showMeasuredupdate from opening a menu too
     * early.
     */
    private VehicleMenu selectedSystem;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_right);
    }

    /**
     * 标题为 CountryName (首页给出) 或 titleLeader 的标题, 再加车型名 (菜单无名称时为 activeName, 如连接页给出的)
     */
    @Override
    public void initData() {
        // vehicle_menu is required, and titleLeader is also required when CountryName is absent,
        // because both are dereferenced below.
        VehicleMenu menu = (VehicleMenu) getIntent().getSerializableExtra("vehicle_menu");
        titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleLeader");
        mDiagnosisProgramPath = getIntent().getStringExtra("DiagnosisProgramPath");
        String country = getIntent().getStringExtra("CountryName");
        String name = TextUtils.isEmpty(menu.getDisplayStr()) ? getIntent().getStringExtra("activeName") : menu.getDisplayStr();
        ((TextView) findViewById(R.id.tvVehicleTitle)).setText((country != null ? country : titleLeader.getTitleString()) + " > " + name);
        ((TextView) findViewById(R.id.tvVehiclePath)).setText(mDiagnosisProgramPath);
        RecyclerView systemList = findViewById(R.id.rvSystems);
        systemList.setLayoutManager(new GridLayoutManager(this, 3));
        // Icons resolve against the program path, the same directory the systems come from.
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
        findViewById(R.id.btnClearDtc).setOnClickListener(v -> clearDtc());
        // Results come back through the VehicleMenuView callbacks implemented by this activity.
        new BleConnectPresenter(this, this).download(mDiagnosisProgramPath, mDiagnosisProgramPath, true);
    }

    @Override
    public void showMenuLoading() {
        // Dismissed by openSystem on failure, or by showMeasuredupdate once the system menu
        // arrives.
        LoadingDialog.show(this, R.string.wait_hint, false, false, null);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
        systems.clear();
        // A null list is treated as empty and clears the grid.
        if (menuList != null) {
            systems.addAll(menuList);
        }
        systemAdapter.notifyDataSetChanged();
    }

    private void openSystem(VehicleMenu system) {
        selectedSystem = system;
        showMenuLoading();
        // A negative result means the system could not be entered; the dialog closes and the
        // not-downloaded message is shown.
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
        // The base class handles every table first; only what 0 after a tap leads on to the
        // function menu.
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

    /**
     * Bound only when clearDtc finds no service. On connection it registers the service app-wide
     * and calls clearDtc again, which then takes the reading path.
     */
    private final ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeedbackService feedback = ((FeedbackService.FeadBackBinder) service).getService();
            feedback.createDiagnoseManager("0180298", mSharedFileUtils, "IMS_HJG_C100");
            C90Application.getInstance().setFeedbackService(feedback);
            clearDtc();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the app-wide reference makes the next clearDtc bind again.
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    /**
     * 清码页用反馈服务: 未绑定时先绑定它. 引擎读出各系统的故障码, 作为当前的扫描结果, 打开清码页
     */
    private void clearDtc() {
        if (C90Application.getInstance().getFeedbackService() == null) {
            bindService(new Intent(this, FeedbackService.class), feedbackConnection, BIND_AUTO_CREATE);
            return;
        }
        // BaseDiagnosisProgramPath must be a prefix of the program path, since its length is cut
        // off; e.g. base /a, program path /a/b and system /c give /b/c.
        String basePath = getIntent().getStringExtra("BaseDiagnosisProgramPath");
        List<ActivateInfo> infos = new ArrayList<>();
        for (VehicleMenu system : systems) {
            String path = (mDiagnosisProgramPath + system.getPath()).substring(basePath.length());
            // The base plus that relative path rebuilds the full system path for the read.
            List<Dtc> dtcs = ActivateVehiclePresenter.readDtc("ReadDtc", basePath + path);
            // A system whose read returns null is left out, while an empty list still adds a row.
            if (dtcs != null) {
                infos.add(new ActivateInfo(system.getDisplayStr(), system.getCaption(), path, dtcs));
            }
        }
        ScanResult result = new ScanResult(infos);
        result.setBrand(titleLeader.getTitleString());
        result.setCarModel(((VehicleMenu) getIntent().getSerializableExtra("vehicle_menu")).getDisplayStr());
        // The same result object goes into two static holders, replacing any earlier scan in both.
        ActivateInfoStore.scanResult = result;
        ScanManager.currentResult = result;
        Intent intent = new Intent();
        intent.putExtra("BaseDiagnosisProgramPath", basePath);
        startActivity(intent, ClearDtcActivity.class);
    }
}
