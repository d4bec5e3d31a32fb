/*
 * Clears stored fault codes for the systems found in the last vehicle scan and shows each system's
 * clearing state in a list. initData builds a list row and a matching ActivateInfo entry for every
 * system whose DTC info list is non-empty, keeps a JSON snapshot of the scan, and then asks an
 * ActivateVehiclePresenter to clear those systems. The presenter reports back through
 * scanProgress, which marks each system as it is reached and settles the one before it, and
 * through scanFinish or scanErrorMessage. On finish, the post-clear scan is compared with the
 * snapshot to split codes into cleared and uncleared. The resulting JSON and the pre-clear code
 * count go to ClearDtcResultActivity.
 */
package com.jallalor.mds.cbz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.ClearDtcAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.callback.OnDismissListener;
import com.jallalor.mds.callback.ToastHelper;
import com.jallalor.mds.dialog.DialogUtils;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.model.ClearDtcBean;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.diagnose.callback.DiagnoseManager;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.ActivateVehiclePresenter;
import com.jallalor.mds.sdk.scan.presenter.IActivateVehicleCallback;
import com.jallalor.mds.sdk.scan.presenter.IActivateVehiclePresenter;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.util.ActivateInfoStore;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.vehicle.listener.ScanListener;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.twoHand.IReportView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearDtcActivity extends AnalyseActivity implements ScanListener,
        IActivateVehicleCallback, ToastHelper, IReportView, DiagnoseManager {

    private RecyclerView recyclerView;
    /**
     * Vehicle scan taken from ActivateInfoStore; its brand, model, plate and VIN fields feed the
     * result JSON.
     */
    private ScanResult scanResult;
    private List<ActivateInfo> activateInfoList; // 清码系统扫描结果
    private List<ClearDtcBean> beanList; // 清码列表数据
    private ClearDtcAdapter clearAdapter;
    private String activateInfoJson; // 清码前扫描结果的JSON副本
    private List<ActivateInfo> dtcActivateInfos; // 需要清码的系统列表
    /**
     * Read from the launching intent's extras and handed to the presenter that performs the
     * clearing.
     */
    private String diagnosisProgramPath;

    /**
     * Total number of codes across all systems to be cleared, counted before clearing and sent to
     * the result screen as dtc_count.
     */
    private int dtcCount = 0;
    private boolean clearRequested = false; // 是否已经申请清码
    private ClearDtcBean currentBean;// 当前正在清码的系统

    /**
     * Fills beanList and dtcActivateInfos in step, so index i of each refers to the same system.
     * Systems with a null or empty DTC info list get no row and are not sent for clearing.
     */
    private void buildClearBeans() {
        for (ActivateInfo activateInfo : activateInfoList) {
            if (activateInfo.getDtcInfoList() == null ||
                    activateInfo.getDtcInfoList().size() <= 0) {
                continue;
            }

            ClearDtcBean bean = new ClearDtcBean();
            bean.setSystemName(activateInfo.getCaption());
            bean.setClearResult(ClearDtcBean.ClearStatus.WAIT); // 等待清码
            bean.setType(2);
            beanList.add(bean);
            dtcActivateInfos.add(activateInfo);

            for (DtcInfo info : activateInfo.getDtcInfoList()) {
                if (info.getDtcList() != null) {
                    // Example: two DtcInfo entries holding 3 codes and a null list add 3; a null
                    // list counts as zero.
                    dtcCount += info.getDtcList().size();
                }
            }
        }
        // The snapshot covers the whole scan list, not only the systems being cleared, and is
        // taken before clearing starts so buildResultJson can later compare it with the post-clear
        // scan.
        activateInfoJson = GsonUtils.toJsonStr(activateInfoList);
        clearAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        diagnosisProgramPath = getIntent().getExtras().getString("BaseDiagnosisProgramPath");
        // The lists and the adapter must exist before buildClearBeans runs, because it appends to
        // both lists and notifies the adapter.
        dtcActivateInfos = new ArrayList<>();
        beanList = new ArrayList<>();
        clearAdapter = new ClearDtcAdapter(this, beanList);
        recyclerView = findViewById(R.id.rv_clear_dtc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(clearAdapter);

        // 增加header
        View headerView = getLayoutInflater().inflate(R.layout.view_clear_dtc_headview, null);
        clearAdapter.addHeaderView(headerView);

        // Reads the scan kept in the shared static store; this screen relies on a scan having been
        // stored there before it opens.
        scanResult = ActivateInfoStore.scanResult;
        activateInfoList = scanResult.getActivateInfoList();
        // 创建清码系统列表
        buildClearBeans();
        // 开始清码
        startClearDtc();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clear_dtc);
        findViewById(R.id.rtv_report).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Once clearing is requested, this activity leaves only through scanFinish or the
        // empty-list branch; an error that ends the clearing resets the flag.
        if (clearRequested) { //申请清码后不能退出
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.setTitle(getString(R.string.str_dtc_activity_clear_dtc), 0);
    }

    @Override
    public void scanErrorMessage(String message) {
        LoadingDialog.dismiss();
        // Resetting the flag lets the back key leave this screen again after a failed clear.
        clearRequested = false; // 清码已中止，可以退出
        // The error text becomes the dialog title and a fixed failure string becomes its body.
        showErrorDialog(message, context.getString(R.string.str_alert_active_ECU_failed));
    }

    @Override
    public void scanFinish(ScanResult result) {
        // Settles the status of the last system being cleared, which no later progress message
        // will do. No system may have been marked when no progress message matched.
        if (currentBean != null) {
            updateBeanResult(currentBean, result);
        }
        // Writes the post-clear system list back into the shared store. scanResult was read from
        // this same store field, so while it still refers to the same object, the activateNum that
        // buildResultJson reports counts the post-clear list.
        ActivateInfoStore.scanResult.setActivateInfoList(result.getActivateInfoList()); // 清码后重新保存码中系统列表
        String clearJson = buildResultJson(result); // 拼接清码结果输出数据
        ToastUtils.show(getActivity(), getString(R.string.string_clear_dtc_sucess), Toast.LENGTH_LONG);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // dtc_count is the pre-clear total from buildClearBeans, not the number that were actually
        // cleared.
        bundle.putInt("dtc_count", dtcCount);
        bundle.putString("clear_dtc_json", clearJson);

        intent.setClass(this, ClearDtcResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    @Override
    public void scanProgress(String message, ScanResult result, int currentItem, int totalCount) {
        com.jallalor.mds.sdk.logging.core.output.LogPrinter.log("TAG", message);
        try {
            // A progress message with this six-character prefix names the next system being
            // cleared; other messages are only logged.
            if (message.startsWith("\u6b63\u5728\u6fc0\u6d3b :")) {
                // Before moving on, the system cleared previously is settled as success or failure
                // from the scan data in this message, since it is no longer current.
                ClearDtcBean preClearBean = currentBean;
                if (preClearBean != null) {
                    updateBeanResult(preClearBean, result);
                }

                // The system name is whatever follows the six-character prefix and is matched
                // exactly against the row captions. If no row matches, currentBean keeps pointing
                // at the settled previous row.
                String systemName = message.substring(6);
                for (ClearDtcBean clearDtcBean : beanList) {
                    if (TextUtils.equals(systemName, clearDtcBean.getSystemName())) {
                        currentBean = clearDtcBean;
                        clearDtcBean.setClearResult(ClearDtcBean.ClearStatus.CLEARING);
                        break;
                    }
                }
                clearAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 已清码的系统列表
    public Object buildClearedSystemMap(ActivateInfo activateInfo) {
        Map info = new HashMap<>();
        info.put("systemName", activateInfo.getCaption());
        info.put("activeSequence", activateInfo.getDigest());

        List<Dtc> dtcs = new ArrayList<>();
        // This local count shadows the field of the same name and does not change it.
        int dtcCount = 0;
        for (DtcInfo dtcInfo : activateInfo.getDtcInfoList()) {
            if (dtcInfo.getDtcList() == null || dtcInfo.getDtcList().size() <= 0) {
                continue;
            }
            List<Dtc> values = dtcInfo.getDtcList();
            dtcCount += values.size();
            dtcs.addAll(values);
        }
        info.put("count", dtcCount);
        info.put("clearCodeList", dtcs);
        return info;
    }

    /**
     * Keys each code by system caption followed by code, so the same code in two systems stays
     * distinct. A code repeated within one system keeps only its last Dtc.
     */
    public void collectDtcsMap(ActivateInfo activateInfo, Map<String, Dtc> dtcMap) {
        for (DtcInfo dtcInfo : activateInfo.getDtcInfoList()) {
            if (dtcInfo.getDtcList() == null || dtcInfo.getDtcList().size() <= 0) {
                continue;
            }

            for (Dtc dtc : dtcInfo.getDtcList()) {
                dtcMap.put(activateInfo.getCaption() + dtc.getCode(), dtc); // 记录DTC
            }
        }
    }

    // 开始清码
    public void startClearDtc() {
        // A new presenter is made on each call. When Bluetooth is not connected, neither branch
        // runs: nothing is cleared and clearRequested stays false.
        IActivateVehiclePresenter presenter = new ActivateVehiclePresenter(getActivity(), this,
                "IMS_HJG_C100",
                C90Application.getInstance().getFeedbackService().getDiagnoseLogManager(),
                diagnosisProgramPath, mSharedFileUtils, false);

        // 蓝牙连接成功
        if (BluetoothConnectManager.getInstance().isConnected()) {
            if (dtcActivateInfos != null && dtcActivateInfos.size() != 0) {
                presenter.clearAllDtc(dtcActivateInfos);
                // The flag is set only after the clear request has been issued, which from then on
                // blocks the back key.
                clearRequested = true;
            } else { // 清码列表数据为空
                ToastUtils.showResource(getActivity(), R.string.str_one_key_clear_dtc_system_not_dtc, Toast.LENGTH_SHORT);
                // Without any system that has codes there is nothing to clear, so the screen
                // closes at once.
                finish();

            }
        }
    }

    public String buildResultJson(ScanResult result) {
        Map clearCodeInfo = new HashMap<>();
        // 已清码系统列表
        List clearedSystemList = new ArrayList<>();
        // 未清码系统列表
        List unClearSystemList = new ArrayList<>();

        // The pre-clear snapshot is used because the live objects may have been replaced by the
        // post-clear scan.
        List<ActivateInfo> originActivateInfo = GsonUtils.jsonToArrayList(activateInfoJson, ActivateInfo.class);

        int clearDtcCount = 0, unClearDtcCount = 0;
        // Each system in the post-clear scan is paired with its snapshot entry by caption; a
        // result system with no matching caption in the snapshot adds nothing to the cleared side.
        if (result.getActivateInfoList() != null && result.getActivateInfoList().size() > 0) {
            for (ActivateInfo activateInfo : result.getActivateInfoList()) {
                if (activateInfo.getDtcInfoList() == null || activateInfo.getDtcInfoList().size() <= 0) {
                    // A system now reporting no DTC info is counted as fully cleared, using all
                    // codes it had in the snapshot.
                    for (ActivateInfo originActivate : originActivateInfo) {
                        if (TextUtils.equals(originActivate.getCaption(), activateInfo.getCaption())) {
                            clearedSystemList.add(buildClearedSystemMap(originActivate));
                            for (DtcInfo info : originActivate.getDtcInfoList()) {
                                if (info.getDtcList() != null) {
                                    clearDtcCount += info.getDtcList().size();
                                }
                            }
                            break;
                        }
                    }
                } else {
                    Map<String, Dtc> clearedDtcs = new HashMap<>();
                    Map<String, Dtc> unClearedDtcs = new HashMap<>();

                    for (ActivateInfo originActivate : originActivateInfo) {
                        if (TextUtils.equals(originActivate.getCaption(), activateInfo.getCaption())) {
                            // clearedDtcs starts as every code the system had before clearing, and
                            // the codes still present are then removed from it.
                            collectDtcsMap(originActivate, clearedDtcs);
                            break;
                        }
                    }
                    collectDtcsMap(activateInfo,unClearedDtcs);

                    // Example: before {A, B, C}, after {B}: cleared becomes {A, C}, adding 2 to
                    // clearedCount and 1 to notClearCount. A code present only after clearing
                    // still counts as uncleared.
                    for (String key : unClearedDtcs.keySet()) {
                        if (clearedDtcs.containsKey(key)) {
                            clearedDtcs.remove(key);
                        }
                    }

                    // 未清码DTC列表
                    unClearSystemList.add(buildSystemMap(activateInfo, unClearedDtcs));
                    unClearDtcCount += unClearedDtcs.size();

                    // 已清码DTC列表
                    if (clearedDtcs.size() > 0) {
                        clearedSystemList.add(buildSystemMap(activateInfo, clearedDtcs));
                        clearDtcCount += clearedDtcs.size();
                    }
                }
            }
        }

        clearCodeInfo.put("state", 2);
        clearCodeInfo.put("clearedSysList", clearedSystemList);
        clearCodeInfo.put("notClearSysList", unClearSystemList);
        clearCodeInfo.put("clearedCount", clearDtcCount);
        clearCodeInfo.put("notClearCount", unClearDtcCount);

        // The start time is taken when the report is built, after clearing has finished.
        long startTime = System.currentTimeMillis();

        Map ret = new HashMap<>();
        ret.put("clearCodeInfo", clearCodeInfo);
        ret.put("type", "5");
        ret.put("startTime", startTime);
        ret.put("activateInfoList", result.getActivateInfoList());
        ret.put("vehicleName", scanResult.getBrand());
        ret.put("vehicleNum", "0");
        ret.put("carModel", scanResult.getCarModel());
        ret.put("carBrand", scanResult.getBrand());
        ret.put("carNum", scanResult.getCarNum());
        ret.put("manualVin", scanResult.getVinCode());
        ret.put("activateNum", scanResult.getActivateInfoList().size());
        // faultNum counts systems that still have codes, not the codes themselves.
        ret.put("faultNum", unClearSystemList.size());

        String vciSN = BluetoothConnectManager.getInstance().getVciSn();
        // Both serial fields are left out when no VCI serial is available.
        if (vciSN != null) {
            ret.put("vciSN", vciSN);
            ret.put("deviceSn", vciSN);
        }
        return GsonUtils.toJsonStr(ret);
    }

    // 按给定的DTC表生成系统清码信息
    public Object buildSystemMap(ActivateInfo activateInfo, Map<String, Dtc> dtcMap) {
        Map systemInfo = new HashMap<>();

        systemInfo.put("systemName", activateInfo.getCaption());
        systemInfo.put("activeSequence", activateInfo.getDigest());

        List<Dtc> dtcList = new ArrayList<>();
        dtcList.addAll(dtcMap.values());
        systemInfo.put("count", dtcList.size());
        systemInfo.put("clearCodeList", dtcList);
        return systemInfo;
    }

    // 每个系统清码后只有两种状态，要么成功要么失败
    public void updateBeanResult(ClearDtcBean bean, ScanResult result) {
        // With no scan data the row keeps its current status, CLEARING if it was marked in
        // scanProgress.
        if (result == null) {
            return;
        }
        if (result.getActivateInfoList() == null) {
            return;
        }

        for (ActivateInfo activateInfo : result.getActivateInfoList()) {
            // Matches by caption; if no system matches, the status is left unchanged, and if
            // several match, the last one decides.
            if (TextUtils.equals(activateInfo.getCaption(), bean.getSystemName())) {
                if (activateInfo.getDtcInfoList() == null || activateInfo.getDtcInfoList().size() <= 0) {
                    bean.setClearResult(ClearDtcBean.ClearStatus.SUCCESS); // 未发现故障码才是清码成功
                } else {
                    bean.setClearResult(ClearDtcBean.ClearStatus.FAILTURE);
                }
            }
        }
    }

    /**
     * This callback and the later scan and VCI callbacks do nothing here, and
     * getHttpRequestProgress returns null; the screen acts on clearing through scanProgress,
     * scanFinish and scanErrorMessage.
     */
    @Override
    public void scanOnPause(ScanResult result) {

    }

    @Override
    public void chooseCarBrand(String brand, String model, String year) {

    }

    @Override
    public void showLoadingVciConfig() {

    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    @Override
    public void loadVciConfigSuccess(VCICfg vciCfg, FunctionUnit funcUnit, String vci_ble_addr, String vci_SN) {

    }

    @Override
    public void loadVciConfigFailed() {

    }

    @Override
    public void showScanDialog(DataStreamResult result, int currentItem) {

    }

    @Override
    public void activateOBDEcu(DataStreamResult result) {

    }

    /**
     * The dialog opened by showErrorDialog, kept so that its dismiss listener can close it.
     */
    private Dialog alertDialog = null;

    private void showErrorDialog(String title, String msg) {
        DialogUtils.Builder builder = new DialogUtils.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setButtonPosition("left");
        builder.setPositiveButton(context.getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming also closes any loading dialog still showing before the error dialog
                // closes.
                LoadingDialog.dismiss();
                dialog.dismiss();
            }
        });
        DialogUtils errorDialog = builder.build();
        errorDialog.show(context);
        errorDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener reads alertDialog only when the dialog is dismissed, so the
                // assignment that follows its registration has already run by then.
                alertDialog.dismiss();
            }
        });
        alertDialog = errorDialog;
        errorDialog.setOwnerActivity((Activity) context);
        // Not cancelable, so the back key or a touch outside cannot dismiss it and the user has to
        // confirm.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The report callbacks are left empty; the report button is hidden in initView and this screen
     * sends no report itself.
     */
    @Override
    public void postReportSuccess(String jsonObjectStr) {

    }

    @Override
    public void postReportFailure(String msg) {

    }

    @Override
    public void queryReportSuccess(String jsonObjectStr) {

    }

    @Override
    public void queryReportFailure(String msg) {

    }

    @Override
    public void onSystemInfo(ScanSystemInfo systemInfo) {

    }

    @Override
    public void onDtcClick(Dtc dtc, int position) {

    }

    @Override
    public void onScanCancelled() {

    }
}
