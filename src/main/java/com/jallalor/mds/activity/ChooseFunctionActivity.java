/*
 * Drives a menu of diagnostic functions for one vehicle system. initView reads the launch extras
 * and builds a FunctionMenuPresenter, which fills the list through updateMenuItems and
 * showMenuItemsWithTitle. A tap opens the ECU flash screen, checks a TPMS device first, or calls
 * presenter.startDiagnosis. Analysis results later arrive in showMeasuredupdate and are handed to
 * the presenter with the remembered row. Leaving always goes through exit(): in scan mode it reads
 * DTCs and returns them to the caller, otherwise the presenter decides whether finishing is
 * allowed.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.MenuAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.device.DeviceManager;
import com.jallalor.mds.sdk.diagnosis.menu.FunctionMenuPresenter;
import com.jallalor.mds.sdk.diagnosis.menu.IFunctionMenuView;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.ProtocolHelper;
import com.jallalor.mds.sdk.scan.presenter.ExitAndReadDtcPresenter;
import com.jallalor.mds.sdk.scan.presenter.IExitAndReadDtcCallback;
import com.jallalor.mds.sdk.tpms.ITpmsResult;
import com.jallalor.mds.sdk.tpms.TPMSDevice;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.BrushAndWriteEcuInfo;
import com.jallalor.mds.utils.DiagnosisUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseFunctionActivity extends AnalyseActivity implements IFunctionMenuView, AdapterView.OnItemClickListener, IExitAndReadDtcCallback, ITpmsResult {

    private ListView listView;
    /**
     * The same list instance is given to MenuAdapter, so it is cleared and refilled in place
     * rather than replaced, keeping the adapter bound to it.
     */
    private List<TreeElement> menuItems = new ArrayList<>();
    private List<BrushAndWriteEcuInfo> brushWriteEcuList;
    private MenuAdapter menuAdapter = null;
    private LinearLayout vinLayout;
    private String path = "";

    private IntentTitleLeader titleLeader;

    /**
     * Index of the last tapped row, stays 0 until a tap; showMeasuredupdate and tpmsResult run
     * after the tap and reuse it to tell the presenter which item they belong to.
     */
    private int selectedPosition = 0;
    private EllipSizeTextView cbPathView;
    private TextView vehicleInfoView;

    private boolean isManual = false;

    /**
     * Chooses the scan branch both in exit() and in notiyQuitResult.
     */
    private boolean isScan = false;
    private ExitAndReadDtcPresenter readDtcPresenter;
    /**
     * Built only in ReadDtcFinish; if reading failed it stays null and the 400 result carries no
     * DTC list.
     */
    private Intent resultIntent;

    private boolean isEncryption = false;
    private String sysFlash = "";
    private String addParserFilePath;
    /**
     * Nothing in this class sets it, so the presenter always receives false.
     */
    private boolean isSecondary = false;
    private FunctionMenuPresenter presenter;

    private String tpmsBinFilePath;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_function);

        listView = (ListView) findViewById(R.id.listView);
        cbPathView = (EllipSizeTextView) findViewById(R.id.tvCbPath);
        vehicleInfoView = (TextView) findViewById(R.id.vehicle_info);
        vinLayout = (LinearLayout) findViewById(R.id.linear_vin);
        mTvSecondPath = (TextView) findViewById(R.id.tvSecondPath);
        ByteUtils.reset();
        isManual = getIntent().getBooleanExtra("Manual", false);
        String systemPath = getIntent().getStringExtra("SystemPath");
        String quitFunction = getIntent().getStringExtra("QuitFuntion");
        String activeName = getIntent().getStringExtra("activeName");
        isScan = getIntent().getBooleanExtra("isScan", false);
        mDiagnosisProgramPath = getIntent().getStringExtra("ProgramPath");
        // Defaults to true when the launcher omits the extra.
        isEncryption = getIntent().getBooleanExtra("isEncryption", true);
        sysFlash = getIntent().getStringExtra("sysFlash");
        addParserFilePath = getIntent().getStringExtra("addParserFile");
        path = getIntent().getStringExtra("path");
        mCurrentPath = systemPath;
        brushWriteEcuList = (List<BrushAndWriteEcuInfo>) getIntent().getSerializableExtra("brushWriteECUList");
        // A missing or mistyped title leader throws inside this block and is only logged, so the
        // path header is then left unset.
        try {
            titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleleader");
            if (activeName != null) {
                // Appends the active name under the next integer key, e.g. a map with keys 0 and 1
                // gets it at key 2.
                titleLeader.getMapLeader().put(titleLeader.getMapLeader().size(), activeName);
            }
            DiagnosisUtils.addParserFilePath(titleLeader.getMapLeader(), this, cbPathView, mTvSecondPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is bound before presenter.start() so the presenter's menu callbacks find it
        // ready to notify.
        menuAdapter = new MenuAdapter(this, menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);

        // Used only on the scan exit path.
        readDtcPresenter = new ExitAndReadDtcPresenter(this, "IMS_HJG_C100", this, mSharedFileUtils, false);

        presenter = new FunctionMenuPresenter(mDiagnosisProgramPath, isEncryption, systemPath, quitFunction, isManual, isSecondary, this, addParserFilePath);
        presenter.start();
    }

    @Override
    public void initData() {

    }

    @Override
    public void notiyQuitResult(int currentQuitFinish) {
        if (isScan) {
            mAnalysePresenter.setExiting(false);

            LoadingDialog.dismiss();
            // A quit result of 16 resets the analyse presenter and goes back through
            // goBackActivity; any other value returns result code 400 with the DTC intent and
            // finishes.
            if (currentQuitFinish == 16) {
                mAnalysePresenter.resetState();
                goBackActivity(new ChooseFunctionActivity());
            } else {
                setResult(400, resultIntent);
                finish();
            }

            // Runs after either branch, so the protocol helper is cleared whichever way the scan
            // quit ends.
            ProtocolHelper.getInstance().clear();
        } else {
            super.notiyQuitResult(currentQuitFinish);
        }
    }

    private void exit() {
        // Shown before either branch; on the scan path it stays up until the DTC and quit
        // callbacks dismiss it.
        LoadingDialog.showMessage(this, getResources().getString(R.string.quit_function), false, false, null);
        if (isScan) {
            readDtcPresenter.readDtc();
        } else if(presenter.checkPresenter(this, mAnalysePresenter)) {
            LoadingDialog.dismiss();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Only a return of 1 lets the press through; onItemClick uses the same gate on listView
        // with the same 400 ms value.
        if (ClickUtils.checkClick(listView, 400L) != 1) return;
        exit();
    }

    @Override
    public void ReadDtcFinish(ArrayList<? extends Parcelable> data) {
        resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("read_dtc_info", data);
        // Re-fetches the shared analyse presenter and re-attaches this activity as its callback,
        // so notiyQuitResult and later results reach this screen.
        mAnalysePresenter = AnalysePresenterHolder.getPresenter();
        mAnalysePresenter.setCallback(this);
        if(presenter.checkPresenter(this, mAnalysePresenter)) {
            LoadingDialog.dismiss();
            finish();
        }
    }

    @Override
    public void ReadDtcFailed() {
        // Same re-attach as after a successful read; finishing still depends on checkPresenter.
        mAnalysePresenter = AnalysePresenterHolder.getPresenter();
        mAnalysePresenter.setCallback(this);
        if(presenter.checkPresenter(this, mAnalysePresenter)) {
            LoadingDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickUtils.checkClick(listView, 400L) != 1) return;
        selectedPosition = position;

        TreeElement treeElement = menuItems.get(position);
        // Leaf rows branch three ways (ECU flash, TPMS check, plain diagnosis); rows with children
        // always go straight to startDiagnosis.
        if (treeElement != null && !treeElement.isMhasChild()) {
            if ("ID_MENU_ECU_BRUSH".equals(treeElement.getStrID())) {
                // Flashing needs a non-empty ECU list from the launch extras; otherwise a toast
                // explains the missing parameters.
                if (brushWriteEcuList != null && brushWriteEcuList.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("titleLeader", titleLeader);
                    bundle.putSerializable("brushWriteECUList", (Serializable) brushWriteEcuList);
                    bundle.putSerializable("myTreeElement", treeElement);
                    bundle.putString("sysFlash", sysFlash);
                    bundle.putString("path", path);
                    intent.putExtras(bundle);
                    intent.setClass(context, BrushECUActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.ecu_brush_write_related_parameters), Toast.LENGTH_SHORT);
                }
            } else {
                String inUse = (String) titleLeader.getMapLeader().get(0);
                // No TPMS bin path (null or empty) means diagnosis starts now; otherwise the
                // device check runs first and tpmsResult starts the diagnosis.
                if (TextUtils.isEmpty(treeElement.getTpmsBinPath())) {
                    presenter.startDiagnosis(position, vehicleInfoView.getText().toString(), titleLeader, mAnalysePresenter);
                } else {
                    detectTpmsDevice(treeElement.getTpmsBinPath(), mAnalysePresenter.getSystemPath());
                }
            }

        } else {
            presenter.startDiagnosis(position, vehicleInfoView.getText().toString(), titleLeader, mAnalysePresenter);
        }
    }

    @Override
    public void getUiShowDataText(DataStreamTable dataStreamTable) {

    }

    @Override
    public void showMeasuredupdate(DataStreamTable dataStreamTable) {
        super.showMeasuredupdate(dataStreamTable);
        // super still receives a null table; only this screen's own handling is skipped.
        if (dataStreamTable == null) {
            return;
        }
        dataStreamTable.getTitleLeader();

        DiagnosisUtils.addParserFilePath(titleLeader.getMapLeader(), context, cbPathView, mTvSecondPath);

        // The result is matched to the row tapped most recently, not to the table's own position.
        presenter.handleResult(dataStreamTable, selectedPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag makes this hand-back run once per TPMS use, not on every resume.
        if (TPMSDevice.getInstance().isUseTpms()) {
            TPMSDevice.getInstance().setUseTpms(false);
            // Give the peripheral's incoming data back to the application's listener after TPMS use
            if (DeviceManager.getSocket().isPeripheral()) {
                DeviceManager.getSocket().setReceiveDataListener(C90Application.getInstance().getDataTransferService());
            }
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.show(this, R.string.wait_hint, false, false, null);
    }

    @Override
    public void updateMenuItems(List<TreeElement> treeElements) {
        // Same in-place refill as below, but without touching the loading dialog or the VIN row.
        menuItems.clear();
        menuItems.addAll(treeElements);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMenuItemsWithTitle(List<TreeElement> treeElements, String title) {
        LoadingDialog.dismiss();
        // An empty or null title hides the whole VIN row instead of showing a blank value.
        if (TextUtils.isEmpty(title)) {
            vinLayout.setVisibility(View.GONE);
        } else {
            vinLayout.setVisibility(View.VISIBLE);
            vehicleInfoView.setText(title);
        }
        menuItems.clear();
        menuItems.addAll(treeElements);
        menuAdapter.notifyDataSetChanged();
    }

    private void detectTpmsDevice(String tpmsBinPath, String systemPath) {
        // The bin file is resolved against the system directory, e.g. "/data/sys" and "tpms.bin"
        // give "/data/sys/tpms.bin".
        tpmsBinFilePath = systemPath + File.separator + tpmsBinPath;
        TPMSDevice.getInstance().detectDeviceOnlineState(this, this, tpmsBinFilePath);
    }


    @Override
    public void tpmsResult(int downLoadResult) {
        // Only a result of 0 continues into diagnosis for the saved row; any other value leaves
        // the menu as it is.
        if (downLoadResult == 0) {
            presenter.startDiagnosis(selectedPosition, vehicleInfoView.getText().toString(), titleLeader, mAnalysePresenter);
        }
    }

}
