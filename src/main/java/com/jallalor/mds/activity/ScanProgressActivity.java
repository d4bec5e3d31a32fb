/*
 * Works in two modes chosen by the special_setting extra. In that mode initView hides the progress
 * bar and shows the back area, and onCreate pushes SpecialSettingFragment. Otherwise the page
 * shows the title, VIN and scan type, asks the diagnose log manager to upload, and closes when the
 * UPLOAD_ANSWERED message arrives.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.fragment.SpecialSettingFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.common.storage.StorageHelper;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.model.IntentTitleLeader;

/**
 * 扫描进度页, 由车型选择 (安车检测, scan_type 1) 与 VIN 扫描 (scan_type 3) 打开: 显示车型与 VIN,
 * 上传本次的诊断记录; 服务器回答后 (扫描主页显示结果) 关闭. 诊断记录的服务由扫描主页绑定,
 * 未绑定时不上传.
 */
public class ScanProgressActivity extends ScanBaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_progress);
        Bundle extras = getIntent().getExtras();
        // getExtras is read without a null check, so the activity must be started with extras; a
        // missing special_setting reads as false.
        if (extras.getBoolean("special_setting")) {
            findViewById(R.id.scan_progress_bar).setVisibility(View.GONE);
            findViewById(R.id.scan_main_left_back_cl).setVisibility(View.VISIBLE);
            return;
        }
        // A missing titleLeader shows an empty title instead of failing.
        IntentTitleLeader titleLeader = (IntentTitleLeader) extras.getSerializable("titleLeader");
        // A missing read_vin becomes an empty string, used both in the text and in the upload.
        String vin = extras.getString("read_vin", "");
        ((TextView) findViewById(R.id.scan_progress_text)).setText(getString(R.string.scan_progress,
                titleLeader == null ? "" : titleLeader.getTitleString(), vin, extras.getInt("scan_type")));
        FeedbackService feedbackService = C90Application.getInstance().getFeedbackService();
        if (feedbackService != null) {
            feedbackService.getDiagnoseLogManager().upload(StorageHelper.deviceSerialNumber, vin, extras.getString("vehicle_num"));
        }
    }

    /**
     * 首页的升级 (special_setting): 升级设置页为根页面, 在根页面返回时关闭
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("special_setting", false)) {
            pushFragment(new SpecialSettingFragment());
        }
    }

    @Override
    public void onEvent(Message message) {
        // Every other message is ignored; in special_setting mode no upload is started here, so
        // this close does not happen in that mode unless the message comes from elsewhere.
        if (message.what == DiagnoseLogManager.UPLOAD_ANSWERED) {
            finish();
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.scan_progress_content;
    }
}
