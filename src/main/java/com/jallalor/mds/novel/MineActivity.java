/*
 * Profile screen. initView sets the layout, and initData wires four buttons to the rename,
 * technician-edit, message-center and mall pages. onResume refreshes the shown user name each time
 * the screen returns.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.MessageCenterActivity;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;

/**
 * 我的: 当前用户, 修改用户名与编辑技师资料
 */
public class MineActivity extends BaseActivity {
    @Override
    public void initData() {
        // These lookups rely on the layout already set by initView.
        findViewById(R.id.btnChangeUserName).setOnClickListener(v -> startActivity(new Intent(), ChangeUserNameActivity.class));
        findViewById(R.id.btnEditTech).setOnClickListener(v -> {
            String json = mSharedFileUtils.getTechInfo();
            Intent intent = new Intent();
            // With no saved JSON, a blank TechnicianInfoBean is passed, so the editor gets an
            // empty object rather than nothing.
            intent.putExtra("tech_data", TextUtils.isEmpty(json) ? new TechnicianInfoBean() : GsonUtils.fromJson(json, TechnicianInfoBean.class));
            startActivity(intent, EditTechActivity.class);
        });
        findViewById(R.id.btnMessages).setOnClickListener(v -> startActivity(new Intent(), MessageCenterActivity.class));
        findViewById(R.id.btnMall).setOnClickListener(v -> startActivity(new Intent(), MallTabActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tvMineUser)).setText(C90Application.getInstance().getLoginUser().getUsername());
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine);
    }
}
