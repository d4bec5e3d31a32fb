/*
 * Hosts a DataSaveShowFragment rooted at AppDirectories.rootDir and acts as its
 * IFragmentForDataInterChange. The fragment registers itself as the IDataSaveShowView, and each
 * action-bar button is forwarded to it. The fragment calls back to set the title, the empty-list
 * label, the selection count and the total. The isService and isChooseAll flags live here; each
 * tap toggles one and sends the new value to the fragment. The buttons can only be forwarded after
 * registerForDataSaveShowFragment has stored the view.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.fragment.DataSaveShowFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.datasave.presenter.IFragmentForDataInterChange;
import com.jallalor.mds.sdk.datasave.views.IDataSaveShowView;

/**
 * 数据资料 (首页的数据保存): 菜单根目录下保存的数据, 本地或服务器上的; 操作栏勾选, 删除, 上传与下载
 */
public class DataSaveShowActivity extends BaseActivity implements IFragmentForDataInterChange {
    private DataSaveShowFragment fragment;
    private IDataSaveShowView dataSaveView;
    private View operateView;
    /**
     * True while the server listing is shown; every back press resets it to the local listing.
     */
    private boolean isService;
    /**
     * Toggled by the select-all button and cleared when the fragment hides the operate bar, so the
     * next tap after that selects all again.
     */
    private boolean isChooseAll;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_data_save_show);
        operateView = findViewById(R.id.llDataSaveOperate);
        int[] buttons = {R.id.btnDataSaveSelect, R.id.btnDataSaveService, R.id.btnDataSaveAll,
                R.id.btnDataSaveDelete, R.id.btnDataSaveUpload, R.id.btnDataSaveDownload};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        fragment = new DataSaveShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", AppDirectories.rootDir);
        fragment.setArguments(bundle);
        fragment.setDataInterChange(this);
        // commitNow attaches the fragment before initData returns, rather than on a later pass of
        // the main loop.
        getSupportFragmentManager().beginTransaction().add(R.id.flDataSaveContent, fragment).commitNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDataSaveSelect:
                // The new visibility of the operate bar also decides the check boxes: a hidden bar
                // becomes visible and the check boxes appear, and the reverse on the next tap.
                boolean show = operateView.getVisibility() != View.VISIBLE;
                operateView.setVisibility(show ? View.VISIBLE : View.GONE);
                dataSaveView.updateCheckBoxViewStatus(show);
                break;
            case R.id.btnDataSaveService:
                isService = !isService;
                ((Button) v).setText(isService ? R.string.data_save_local : R.string.data_save_service);
                dataSaveView.updateDataLocalOrService(isService);
                break;
            case R.id.btnDataSaveAll:
                isChooseAll = !isChooseAll;
                dataSaveView.updateCheckBoxAllViewStatus(isChooseAll);
                break;
            case R.id.btnDataSaveDelete:
                dataSaveView.deleteDatasView();
                break;
            case R.id.btnDataSaveUpload:
                dataSaveView.upLoadLocalDatasView();
                break;
            case R.id.btnDataSaveDownload:
                dataSaveView.downLoadServerDatasView();
                break;
            default:
                break;
        }
    }

    /**
     * 返回上层目录, 在根目录时关闭
     */
    @Override
    public void onBackPressed() {
        // Back always returns to local data and resets the label, even when it only moves up one
        // directory.
        isService = false;
        ((Button) findViewById(R.id.btnDataSaveService)).setText(R.string.data_save_service);
        // A true result from the fragment closes the activity; on false the fragment has handled
        // back itself.
        if (fragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void registerForDataSaveShowFragment(IDataSaveShowView fragment) {
        dataSaveView = fragment;
    }

    @Override
    public void updateManagerFragmentTitleView(int level, String secondTitle) {
        // Level 1 shows the fixed title; deeper levels show the name supplied by the fragment.
        mTitleView.setTitle(level == 1 ? getString(R.string.data_save_title) : secondTitle, View.VISIBLE);
    }

    @Override
    public void noDataManagerShow(boolean noData) {
        findViewById(R.id.tvDataSaveNoData).setVisibility(noData ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideMangerOperateView() {
        operateView.setVisibility(View.GONE);
        isChooseAll = false;
    }

    /**
     * Written as selected/total; for example 3 and 10 give "3/10".
     */
    @Override
    public void updateChooseAllNums(int selectedNum, int totalSelected) {
        ((TextView) findViewById(R.id.tvDataSaveChosen)).setText(selectedNum + "/" + totalSelected);
    }

    /**
     * The count is put into the data_save_count format string.
     */
    @Override
    public void updateAllNums(int allNum) {
        ((TextView) findViewById(R.id.tvDataSaveCount)).setText(getString(R.string.data_save_count, allNum));
    }
}
