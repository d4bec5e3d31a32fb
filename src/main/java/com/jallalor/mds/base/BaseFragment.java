/*
 * Base for content fragments, built in a fixed order: onAttach stores the context and the
 * "shared_file" preference store, onCreateView inflates getLayoutId or falls back to initView when
 * it is 0, and onViewCreated calls setListener and then initData. In a pager, becoming the visible
 * page sets isVisible and triggers lazyLoad. Navigation helpers and a confirm-only dialog use the
 * context stored at attach time, so they need an attached fragment.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.contract.DiagnosisView;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 页面片段基类: 布局为 0 时由 initView 建立视图, 之后 setListener 与 initData
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected SharedPrefsStore mSharedFileUtils;
    /**
     * 在分页中是否为当前页; 成为当前页时 lazyLoad
     */
    protected boolean isVisible;
    /**
     * 车型选择页把点按的车型交给它
     */
    protected DiagnosisView showOnclickVehicleInterface;

    /**
     * @return 布局 id, 为 0 时由 initView 建立视图
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Any exception thrown here is caught and printed in onViewCreated, so a failed load leaves
     * the view in place.
     */
    public abstract void initData(Bundle savedInstanceState) throws Exception;

    public abstract View initView(LayoutInflater layoutInflater, ViewGroup container);

    public abstract void setListener();

    /**
     * @return 已处理返回键时为 true
     */
    public abstract boolean onBackPressed();

    public void onEvent(Object obj) {
    }

    public void onMessage(String message) {
    }

    public void setShowOnclickVehicleInterface(DiagnosisView showOnclickVehicleInterface) {
        this.showOnclickVehicleInterface = showOnclickVehicleInterface;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before lazyLoad so an override can read it; becoming hidden only
        // clears the flag.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 分页中的页面成为当前页时载入数据
     */
    protected void lazyLoad() {
    }

    /**
     * 退出登录时清除登录信息, 需要的页面覆写
     */
    protected void clearLoginUserInfo() {
    }

    public void startActivity(Class<?> target) {
        // Uses the context from onAttach; before attachment it is null.
        startActivity(new Intent(context, target));
    }

    public void startActivity(Intent intent, Class<?> target) {
        intent.setClass(context, target);
        startActivity(intent);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public SharedPrefsStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    /**
     * 本页面 startActivityForResult 的结果
     */
    public void onActivityResultEx(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses override onActivityResultEx instead, which runs after the framework's
        // handling.
        onActivityResultEx(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The store is created from the attaching context, so getSharedFileUtils returns null
        // before the first attach.
        this.context = context;
        mSharedFileUtils = SharedPrefsStore.getInstance(context, "shared_file");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // E.g. getLayoutId 0 calls initView(inflater, container); a non-zero id is inflated
        // without being attached to the container.
        return getLayoutId() == 0 ? initView(inflater, container) : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set before initData, so clicks are handled as soon as data appears.
        setListener();
        try {
            initData(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只有确定按钮的提示框
     */
    public void tipsAlert(String message) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setMessage(message);
        // With a null listener the button only closes the dialog.
        builder.setPositiveButton(getString(R.string.str_alert_info_confirm), null);
        builder.create().show();
    }
}
