/*
 * Each menu button replaces the page in the container with a new fragment and passes on the vin
 * and VehicleInfo extras this activity was started with. Both buttons stay disabled until back
 * closes that page. The back key and the flag set through setTestRunning together decide whether a
 * page may be closed. The bound FeedbackService gets a diagnose manager and is then published on
 * C90Application, and it is cleared again if the connection drops.
 */
package com.jallalor.mds.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.fragment.AnCheDirectEnvirEmissionTestFragment;
import com.jallalor.mds.fragment.DfhsTestFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.feedback.FeedbackService;

/**
 * 整车下线检测的主页: 菜单的两项 (整车功能测试, 排放检测) 在下方的容器中打开其页面, 参数为车辆的
 * VIN 与车辆信息 (本页的 extras vin, VehicleInfo); 测试页进行中返回键无效. 诊断记录的服务在此绑定.
 * 本机型中没有页面打开它 (README)
 */
public class DFHSMainActivity extends BaseActivity {
    /**
     * Set through setTestRunning; while it is true and a page is shown, back does nothing.
     */
    private boolean testRunning;

    private final ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeedbackService feedback = ((FeedbackService.FeadBackBinder) service).getService();
            // The manager is created before the service is published, so any screen reading
            // getFeedbackService gets a service that already has its diagnose manager.
            feedback.createDiagnoseManager("0180298", mSharedFileUtils, "IMS_HJG_C100");
            C90Application.getInstance().setFeedbackService(feedback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dfhs_main);
        findViewById(R.id.btnDfhsTest).setOnClickListener(this);
        findViewById(R.id.btnEmissionTest).setOnClickListener(this);
        bindService(new Intent(this, FeedbackService.class), feedbackConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Any click other than btnDfhsTest opens the emission page; initView gives this listener
        // only to the two menu buttons.
        Fragment page = v.getId() == R.id.btnDfhsTest ? new DfhsTestFragment() : new AnCheDirectEnvirEmissionTestFragment();
        Bundle args = new Bundle();
        args.putString("vin", getIntent().getStringExtra("vin"));
        args.putString("VehicleInfo", getIntent().getStringExtra("VehicleInfo"));
        page.setArguments(args);
        // The menu stays disabled until onBackPressed removes the page and enables it again.
        setMenuEnabled(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.dfhs_container, page).commit();
    }

    public void setTestRunning(boolean testRunning) {
        this.testRunning = testRunning;
    }

    public void setMenuEnabled(boolean enabled) {
        findViewById(R.id.btnDfhsTest).setEnabled(enabled);
        findViewById(R.id.btnEmissionTest).setEnabled(enabled);
    }

    /**
     * 检测中不离开; 容器中有页面时关闭它, 回到菜单
     */
    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.dfhs_container);
        // With an empty container the flag has no effect, and back falls through to the default
        // behaviour.
        if (page != null && testRunning) {
            return;
        }
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
            setMenuEnabled(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initView.
        unbindService(feedbackConnection);
    }
}
