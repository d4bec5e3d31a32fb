/*
 * Shared base for activities. onCreate sets up the context, the "shared_file" preference store and
 * a TitleView, then calls the subclass's initView and initData in that order, and registers on the
 * default EventBus until onDestroy. The class also holds navigation helpers that set the target
 * class on an intent before starting it, and a permission dialog that either asks again through
 * mPermissionHelper or closes the page. Most hooks are empty and are overridden by the pages that
 * need them.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.permission.PermissionHelper;
import com.jallalor.mds.widget.TitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every page is its own View.OnClickListener, so views can pass this to setOnClickListener and
 * subclasses branch on the view id.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context context;
    protected SharedPrefsStore mSharedFileUtils;
    /**
     * Never assigned here; a subclass must set it before questionDlg or the permission callback
     * can use it.
     */
    protected PermissionHelper mPermissionHelper;
    protected TitleView mTitleView;
    /**
     * 诊断路径的第二行
     */
    protected TextView mTvSecondPath;

    public abstract void initData();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, so subclasses can use the context field there and in initData.
        context = this;
        mSharedFileUtils = SharedPrefsStore.getInstance(this, "shared_file");
        mTitleView = new TitleView(this);
        // initView runs before initData, so data loading can find views that have already been
        // created.
        initView(savedInstanceState);
        initData();
        // Registration comes after initialisation, so no event reaches a half-built page. EventBus
        // refuses to register a class without a @Subscribe method; the onEvent(Message) below
        // provides one for every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 页面的点击由子类按 id 处理
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * EventBus 消息 (蓝牙连接状态等), 由需要的页面处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
    }

    /**
     * VCI 连接状态同样只在诊断页的悬浮窗显示
     */
    public void updateVciConnectState(boolean connected) {
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * 页面收到的事件, 需要的页面覆写
     */
    public void onEvent(Object event) {
    }

    /**
     * 蓝牙连接状态悬浮窗只在诊断页显示
     */
    public void hideBluetoothConnectStateView() {
    }

    /**
     * 本机型的首页为专机首页
     */
    public void gotoHomeActivity() {
        // The current page is finished, so the home page replaces it instead of stacking on top.
        startActivity(new Intent(), SpecialHomeActivity.class);
        finish();
    }

    public void gotoLoginActivity() {
        startActivity(new Intent(), LoginActivity.class);
    }

    public void startActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void startActivity(Intent intent, Class<?> target) {
        // setClass replaces whatever component the intent had, while its extras stay.
        intent.setClass(this, target);
        startActivity(intent);
    }

    /**
     * 权限被拒绝: 重新获取或退出
     */
    public void questionDlg(String message, String positive, String negative) {
        // Uses the context field, so this is only valid after onCreate.
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Asks again through the subclass's permission helper, which must already be set.
                mPermissionHelper.requestPermissions();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining closes the page, because it cannot work without the permission.
                finish();
            }
        });
        DialogHelper dialog = builder.create();
        // Not cancellable, so the user has to choose either to retry or to leave.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void spQuestionDlg(String message, String positive, String negative) {
        questionDlg(message, positive, negative);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pages that never created a helper just get the framework behaviour.
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
