/*
 * Runs a guided whole-vehicle function test driven by live ECU data. A first press of the start
 * button resets the step list and loads the diagnosis menu through BleConnectPresenter, which
 * calls back onLoadMenuXmlDataResult; that starts an auto scan, and autoScanActivateOBDEcu then
 * begins streaming values into dataStreams. Each later start press copies the streamed value whose
 * caption matches the current step into that step, while the next button skips it with an empty
 * value. After the last step, uploadResults sends every step code and value through EolApiClient;
 * onSuccess shows the reply, and confirming it stops streaming and closes the fragment.
 */
package com.jallalor.mds.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.DFHSMainActivity;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.adapter.StepAdapter;
import com.jallalor.mds.base.BaseFragment2;
import com.jallalor.mds.controller.StreamController;
import com.jallalor.mds.widget.AlertDialogFactory;
import com.jallalor.mds.dialog.DialogUtils;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.emission.callback.ActivateInfoStore;
import com.jallalor.mds.sdk.emission.callback.EmissionCheckCallback;
import com.jallalor.mds.sdk.emission.control.ActiveInfo;
import com.jallalor.mds.sdk.emission.control.EOLController;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.eol.EolApiClient;
import com.jallalor.mds.sdk.eol.ResultCallback;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.sdk.util.DateUtils;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.util.ProgramPathHelper;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback for menu loading, auto scan, activation and upload results; many callback
 * methods are left empty because only the menu, scan-finish, activation and upload paths drive the
 * test.
 */
public class DfhsTestFragment  extends BaseFragment2 implements VehicleMenuView,
        IAutoScanManagerCallback,
        EmissionCheckCallback,
        ActivateInfoStore, ResultCallback {

    /**
     * Children of the chosen top-level menu entry; only the first child is used, to build the read
     * path and group number for the scan.
     */
    private List<VehicleMenu> menuChilds;
    private RecyclerView dataStreamView;
    private DataStreamAdapter dataStreamAdapter;
    /**
     * The same list instance is given to DataStreamAdapter and StreamController and is searched by
     * findStreamValue, so it is cleared in place rather than replaced.
     */
    private ArrayList<DataStreamInfo> dataStreams = new ArrayList<>();
    private TextView startButton;
    private TextView nextButton;
    private TextView titleText;
    /**
     * Set true on the first start press and not reset in this class, so every later start press
     * records a step instead of restarting the test.
     */
    private boolean testStarted = false;
    private TextView tipText;
    private RecyclerView stepView;
    private StepAdapter stepAdapter;
    private ArrayList<StepAdapter.StepItem> testSteps = new ArrayList<>();
    /**
     * Index into testSteps of the step now shown; it equals testSteps.size() once every step has
     * been recorded or skipped.
     */
    private Integer currentStepIndex = 0;
    private EolApiClient reportSender;
    /**
     * 0 or 1, chosen in the rain dialog and uploaded as the flagTpye value; stays 0 unless the
     * positive button is pressed.
     */
    private Integer rainFlag = 0;

    private BleConnectPresenter scanHelper;
    /**
     * True when the menu for diagnosisPath is not in MenuCacheManager's cache; passed to the
     * download so it knows whether the menu must be fetched.
     */
    private boolean pathMissing = false;
    private StreamController streamController;
    private String diagnosisPath, vehicleInfo, vin;
    private AutoScanManager autoScanManager;
    private DFHSMainActivity mainActivity;
    protected Dialog confirmDialog = null;
    protected Dialog rainDialog = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dfhs_test;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    public void initView(View dataView) {
        // getArguments() must be non-null here; vin and VehicleInfo default to empty strings when
        // absent.
        Bundle bundle = getArguments();
        vin = bundle.getString("vin", "");
        vehicleInfo = bundle.getString("VehicleInfo", "");

        startButton = dataView.findViewById(R.id.StartRead);
        startButton.setOnClickListener(this);
        dataView.findViewById(R.id.goBack).setOnClickListener(this);

        nextButton = dataView.findViewById(R.id.StartNext);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.INVISIBLE);

        titleText = dataView.findViewById(R.id.testTitle);
        tipText = dataView.findViewById(R.id.testTip);

        dataStreamView = dataView.findViewById(R.id.DataStreamRV);
        dataStreamAdapter = new DataStreamAdapter(getContext(), dataStreams);
        dataStreamView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataStreamView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        dataStreamView.setAdapter(dataStreamAdapter);

        stepView = dataView.findViewById(R.id.DataStepRV);
        stepAdapter = new StepAdapter(getContext(), testSteps);
        stepView.setLayoutManager(new LinearLayoutManager(getContext()));
        stepView.setAdapter(stepAdapter);

        EOLController.getInstance();
        // Uses the brand directory under baseDir when it exists on disk, otherwise falls back to
        // DATA_DIR/menu/.
        diagnosisPath = AppDirectories.baseDir + "DONGFENG VASOL/DONGFENG VASOL/CHINA/DONGFENG VASOL/";
        File pathDir = new File(diagnosisPath);
        if (!pathDir.exists()) {
            diagnosisPath = AppDirectories.DATA_DIR + File.separator + "menu" + File.separator;
        }

        pathMissing = !MenuCacheManager.getInstance().isCached(diagnosisPath);
        DiagnoseLogManager diagnoseLogManager = C90Application.getInstance()
                .getFeedbackService().getDiagnoseLogManager();
        // This fragment is passed as the scan callback, so scanFinish, scanOnPause and
        // autoScanActivateOBDEcu below receive the scan outcome.
        autoScanManager = new AutoScanManager(getHostActivity(), "IMS_HJG_C100", diagnoseLogManager, diagnoseContext, this, true);
        autoScanManager.setIsShowTopography(false);

        streamController = new StreamController(getContext(), dataStreams, "IMS_HJG_C100", diagnoseContext, this);
        // Gives the stream controller a single command name.
        streamController.setCommands(new ArrayList<>(Arrays.asList(new String[]{"电取力指令"})));
        reportSender = new EolApiClient(this, getContext());

        // initSteps must run before showCurrentStep, which reads testSteps.get(currentStepIndex)
        // and would throw on an empty list.
        initSteps();
        showCurrentStep();
        // The host must be a DFHSMainActivity, or this cast throws ClassCastException.
        mainActivity = (DFHSMainActivity) getParentActivity();
        mainActivity.setTestRunning(false);
        mainActivity.setTitle("整车功能测试");
        // Shown on every view creation, so the before/after choice is made before any test starts.
        showRainDialog();
    }

    private void startScan() {
        // Recomputed because the cache may have been filled since initView ran.
        pathMissing = !MenuCacheManager.getInstance().isCached(diagnosisPath);
        // The root path is set before the presenter is created, so the download and later scans
        // resolve programs under diagnosisPath.
        ProgramPathHelper.setRootPath(diagnosisPath);
        scanHelper = new BleConnectPresenter(getHostActivity(), this);
        scanHelper.download(diagnosisPath, diagnosisPath, pathMissing);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuData) {
        // A null list is ignored silently, while an empty one shows a parse-failure toast; neither
        // path starts a scan.
        if (menuData == null) return;
        if (menuData.size() == 0) {
            ToastUtils.show(getContext(), "解析失败");
            return;
        }
        LoadingDialog.dismiss();

        // Picks the second top-level entry when there are two or more, else the first; for example
        // three entries give index 1, one entry gives index 0. An empty child list makes get(0)
        // throw.
        if (menuData.size() >= 2) {
            menuChilds = menuData.get(1).getChilds();
        } else {
            menuChilds = menuData.get(0).getChilds();
        }

        VehicleMenu firstMenu = menuChilds.get(0);
        String readVinPath = diagnosisPath + firstMenu.getReadVinPath();
        firstMenu.getCaption(false);
        startAutoScan(readVinPath, firstMenu.getGroupNum());
    }

    //自动扫描
    private void startAutoScan(String vinPath, String groupNum) {
        // Configuration must be set on the manager before autoScanByGroupNum starts the scan.
        autoScanManager.setReadDataStream(true);
        autoScanManager.setBaseDiagnosisProgramPath(diagnosisPath);
        autoScanManager.setManualBrand("DONGFENG VASOL");
        // Falls back to the controller's default protocol when the configured one is null or
        // empty.
        String scanProtocol = EOLController.getInstance().getScanProtocol();
        if (!TextUtils.isEmpty(scanProtocol)) {
            autoScanManager.setScanProtocol(EOLController.getInstance().getScanProtocol());
        } else {
            autoScanManager.setScanProtocol(EOLController.getInstance().getDefaultScanProtocol());
        }

        autoScanManager.setOBDFastTest(EOLController.getInstance().getOBDFastTest());
        autoScanManager.autoScanByGroupNum("CHINA", "DONGFENG VASOL", groupNum, diagnosisPath);
        // The loading dialog is dismissed in scanFinish when activation yields nothing.
        LoadingDialog.show(getContext(), "正在激活系统，请稍候...", false, false, null);
    }

    @Override
    public void onActivateResult(List<ActiveInfo> activeInfoList, ArrayList<DataStreamInfo> initDataStream, boolean isShowDialogFlag) {

    }

    @Override
    public void scanProgress(String progressMSg, ScanResult scanResult, int progressValue, int maxValue) {

    }

    @Override
    public void scanErrorMessage(String errorMsg) {

    }

    @Override
    public void scanFinish(ScanResult scanResult) {
        LogUtils.d("DfhsDataTestFragment", "scanFinish: ");
        // Only failure is handled here: a null result, or a null or empty activation list, closes
        // the loading dialog and shows a toast. A successful scan is handled in
        // autoScanActivateOBDEcu.
        if (scanResult == null || scanResult.getActivateInfoList() == null || scanResult.getActivateInfoList().size() == 0) {
            LoadingDialog.dismiss();
            ToastUtils.showToastWithDuration(getContext(), "激活失败了", 1);
        }
    }

    @Override
    public void scanOnPause(ScanResult scanResult) {
        ToastUtils.showToastWithDuration(getContext(), "激活失败了", 1);
    }

    @Override
    public void showScanDialog(DataStreamResult dataStreamResult, int result) {

    }

    @Override
    public void autoScanActivateOBDEcu(DataStreamResult dataStreamResult) {
        ToastUtils.showToastWithDuration(getContext(), "激活成功了", 0);
        // The ECU is stored in the EOLController singleton first and then read back, so streaming
        // runs against the ECU just activated.
        EOLController.getInstance().setActiveEcu(dataStreamResult);
        streamController.setAutoRead(true);
        streamController.startDataStream(EOLController.getInstance().getActiveEcu());
    }

    @Override
    public void onMessage(String dataStreamResult, int result) {

    }

    @Override
    public void onActivateEcu(DataStreamResult dataStreamResult) {

    }

    @Override
    public void onListLoaded(List<Object> activeInfoList) {

    }

    @Override
    public void chooseMatchInfo(MatchPathInfo matchPathInfo) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(int currentProgressNum, int maxProgressNum) {

    }

    @Override
    public void showMenuLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onStateChanged(boolean state) {

    }

    /**
     * Each step holds a title, a tip, a code used as the XML tag in the upload, a caption matched
     * against stream captions, and a reference value. The three gear steps share one caption and
     * record it at different moments. Fifteen steps are added in a fixed order that sets the walk
     * order.
     */
    public void initSteps() {
        addStep("DCDC继电器断开状态", "点击DCDC继电器关闭按钮", "shrrlysts_dk", "DCDC继电器状态", "断开");
        addStep("DCDC继电器闭合状态", "点击DCDC继电器闭合按钮", "shrrlysts_bh", "DCDC继电器状态", "闭合");
        addStep("制动踏板行程", "请踩刹车", "brkpdldgr", "制动踏板行程", "");
        addStep("加速踏板行程", "请踩油门", "actpdldgr", "加速踏板行程", "");
        addStep("档位N数据", "请勿踩踏加速踏板、保持制动状态，请空挡确认", "gear_n", "档位", "");
        addStep("档位D数据", "请勿踩踏加速踏板、保持制动状态，请点D挡确认", "gear_d", "档位", "");
        addStep("档位R数据", "请勿踩踏加速踏板、保持制动状态，请点R挡确认", "gear_r", "档位", "");
        addStep("松开手刹状态", "请松开手刹", "hndbrksts_sk", "手刹状态", "手刹没有拉起");
        addStep("拉起手刹状态", "请拉起手刹", "hndbrksts_lq", "手刹状态", "手刹拉起");
        addStep("HAVC继电器工作状态", "请点击空调打开按钮", "hvacrlysts_bh", "HAVC继电器状态", "工作");
        addStep("HAVC继电器未工作状态", "请点击空调关闭按钮", "hvacrlysts_dk", "HAVC继电器状态", "未工作");
        addStep("PTC继电器闭合状态", "请点击继电器闭合按钮", "ptcrlysts_bh", "PTC继电器状态", "闭合");
        addStep("PTC继电器断开状态", "请点击继电器关闭按钮", "ptcrlysts_dk", "PTC继电器状态", "断开");
        addStep("正极绝缘电阻", "请点击下一步", "pstislrst", "正极绝缘电阻", "");
        addStep("负极绝缘电阻", "请点击下一步保存", "ngtislrst", "负极绝缘电阻", "");
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be pressed: the positive one
     * sets rainFlag to 1, the negative one to 0.
     */
    public void showRainDialog() {
        AlertDialogFactory.AlertDialogBuilder alterDialogBuilder = new AlertDialogFactory.AlertDialogBuilder(getContext());
        alterDialogBuilder.setTitle(getString(R.string.str_alert_info_caption));
        alterDialogBuilder.setMessage("请确认淋雨前后测试");
        alterDialogBuilder.setPositiveButton("淋雨后", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                rainFlag = 1;
            }
        });
        alterDialogBuilder.setNegativeButton("淋雨前", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                rainFlag = 0;
            }
        });
        rainDialog = alterDialogBuilder.create();
        rainDialog.setOwnerActivity(getHostActivity());
        rainDialog.setCancelable(false);
        rainDialog.show();
    }

    public void addStep(String title, String tip, String code, String caption, String referVal) {
        StepAdapter.StepItem item = new StepAdapter.StepItem(title, tip, code, caption, referVal);
        testSteps.add(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.StartRead:
                // First start press clears earlier values and statuses, empties the stream list,
                // rewinds to step 0 and starts the download and scan that lead to streaming.
                if (!testStarted) {
                    testStarted = true;
                    for (StepAdapter.StepItem item : testSteps) {
                        item.setValue("");
                        item.setStatus(0);
                    }
                    stepAdapter.notifyDataSetChanged();

                    dataStreams.clear();
                    dataStreamAdapter.notifyDataSetChanged();
                    currentStepIndex = 0;
                    nextButton.setVisibility(View.VISIBLE);
                    startButton.setText(getResources().getString(R.string.str_scan_next_step));
                    startScan();
                    mainActivity.setTestRunning(true);
                } else {
                    // Reached when the start button is pressed again after all steps are done,
                    // since testStarted stays true; it uploads the results again.
                    if (currentStepIndex >= testSteps.size()) {
                        ToastUtils.show(getContext(), "检测完成");
                        uploadResults();
                        return;
                    }
                    StepAdapter.StepItem item = testSteps.get(currentStepIndex);
                    // Records the value streaming at the moment of the press. For example, on the
                    // gear N step it stores whatever value the gear caption shows right now, or ""
                    // when no stream has that caption yet.
                    item.setValue(findStreamValue(item.getCaption()));
                    stepAdapter.notifyDataSetChanged();
                    // Advancing past the last step, for example from index 14 to 15 with fifteen
                    // steps, stops streaming and uploads instead of showing a step.
                    currentStepIndex++;
                    if (currentStepIndex < testSteps.size()) {
                        showCurrentStep();
                    } else {
                        finishStep();
                        uploadResults();
                    }
                }
                break;
            case R.id.StartNext:
                if (currentStepIndex >= testSteps.size()) {
                    ToastUtils.show(getContext(), "检测完成");
                    uploadResults();
                    return;
                }
                // Next records an empty value for the current step and advances the same way as a
                // start press.
                testSteps.get(currentStepIndex).setValue("");
                stepAdapter.notifyDataSetChanged();
                currentStepIndex++;
                if (currentStepIndex < testSteps.size()) {
                    showCurrentStep();
                } else {
                    finishStep();
                    uploadResults();
                }
                break;
            case R.id.goBack:
                // Back stops the test without uploading anything.
                mainActivity.setTestRunning(false);
                stopTest();
                break;
        }
    }

    /**
     * Builds one XML element per step in list order, named by the step code; for example code
     * gear_n with value N gives <gear_n>N</gear_n>. The XML text is passed through
     * GsonUtils.toJsonStr before being put into the request map.
     */
    public void uploadResults() {
        StringBuilder xmlBuilder;
        xmlBuilder = new StringBuilder();
        xmlBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xmlBuilder.append("<root>");
        StepAdapter.StepItem step;
        for (int i = 0; i < testSteps.size(); i++) {
            step = testSteps.get(i);
            xmlBuilder.append(String.format("<%s>%s</%s>", step.getCode(), step.getValue(), step.getCode()));
        }
        xmlBuilder.append("</root>");
        String uploadData = GsonUtils.toJsonStr(xmlBuilder.toString());
        long timeNow = System.currentTimeMillis();
        Map map = new HashMap<>();
        // The current time in milliseconds is used as the cylsh value, and the same instant is
        // formatted for both startTime and endTime.
        map.put("cylsh", timeNow + "");
        map.put("clobdData", vehicleInfo);
        map.put("zcobdData", uploadData);
        map.put("startTime", DateUtils.format(timeNow));
        map.put("endTime", DateUtils.format(timeNow));
        map.put("vin", vin);
        map.put("fuelType", "");
        map.put("appVersion", "V2.5.8");
        map.put("flagTpye", rainFlag + "");
        String diagnosticVersion = diagnoseContext.getDiagnosticVersion();
        // diagnosticVersion is only sent when the diagnose context has a non-empty one.
        if (!TextUtils.isEmpty(diagnosticVersion)) {
            map.put("diagnosticVersion", diagnosticVersion);
        }
        String json = diagnoseContext.getUploadInfo();
        // The outcome returns through onSuccess or showError, since this fragment is the client's
        // ResultCallback.
        reportSender.postWs1002(json, map);
    }

    @Override
    public void showError(String errorMsg) {
        // The error text from the client is not shown; a fixed save-failure message is used
        // instead.
        ToastUtils.show(getContext(), "整车功能测试数据保存失败！");
    }

    @Override
    public void onSuccess(String comResult) {
        showCompareDialog("比对结果", comResult);
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way to leave it; pressing
     * it stops the test and closes the fragment.
     */
    private void showCompareDialog(String title, String msg) {
        DialogUtils.ConfirmDialogBuilder confirmDialogBuilder = new DialogUtils.ConfirmDialogBuilder(getHostActivity());
        confirmDialogBuilder.setTitle(title);
        confirmDialogBuilder.setMessage(msg);
        confirmDialogBuilder.setPositiveButton(getHostActivity().getString(R.string.confirm), (dialog, which) -> dismissAndStop(dialog, which));
        confirmDialog = confirmDialogBuilder.create();
        confirmDialog.setOwnerActivity(getHostActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void dismissAndStop(DialogInterface dialog, int which) {
        dialog.dismiss();
        mainActivity.setTestRunning(false);
        stopTest();
    }

    /**
     * Shared end path for the back button and the result dialog: streaming stops, the main menu is
     * re-enabled and the fragment closes.
     */
    public void stopTest() {
        streamController.stop();
        mainActivity.setMenuEnabled(true);
        closeFragment();
    }

    public void showCurrentStep() {
        // Callers must keep currentStepIndex below testSteps.size(); every caller in this class
        // checks this before calling.
        StepAdapter.StepItem step = testSteps.get(currentStepIndex);
        titleText.setText(step.getTitle());
        tipText.setText(step.getTip());
    }

    /**
     * Exact, case-sensitive caption match; the first matching stream wins, and "" is returned when
     * none matches.
     */
    public String findStreamValue(String caption) {
        for (DataStreamInfo streamPackage : dataStreams) {
            if (streamPackage.getStrCaption().equals(caption)) {
                return streamPackage.getStrValue();
            }
        }
        return "";
    }

    /**
     * Returns the buttons to their start state and stops streaming, but leaves testStarted and
     * currentStepIndex as they are.
     */
    public void finishStep() {
        startButton.setText(getResources().getString(R.string.an_che_str_start_step));
        nextButton.setVisibility(View.INVISIBLE);
        streamController.stop();
    }

    @Override
    public void refreshDataStream() {
        // May be called from a non-UI thread, so the adapter refresh is posted to the UI thread.
        // Any exception while posting is printed and not rethrown.
        try {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataStreamAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
