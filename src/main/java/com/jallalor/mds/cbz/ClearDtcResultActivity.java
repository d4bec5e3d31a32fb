/*
 * Shows the outcome of a trouble-code clear and uploads it as a report. initData reads the
 * expected code count and the clear payload from the intent. It takes per-system results from
 * ScanManager.currentResult, and buildResultList splits the systems into those still holding codes
 * and those now empty, filling the adapter's dataList and a header view. The report is posted at
 * once through the presenter. Its query callbacks store the report URL and set reportReady, which
 * decides whether the report button opens the report in a web view or posts again.
 */
package com.jallalor.mds.cbz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.adapter.ClearDtcAdapter;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.model.ClearDtcBean;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.util.ScanManager;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.twoHand.IReportView;
import com.jallalor.mds.twoHand.QueryReportBean;
import com.jallalor.mds.twoHand.THReportCreatePresenter;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.List;

public class ClearDtcResultActivity
        extends BaseActivity
        implements IReportView {

    private ScanResult                  scanResult;
    private TextView                    headTitleView;
    private TextView                    headContentView;
    private RTextView                   reportButton;
    private RecyclerView                recyclerView;
    private ClearDtcAdapter             adapter;
    private THReportCreatePresenter     presenter;
    /**
     * Backing list of the adapter, in this order: a group row (type 1) followed by its system rows
     * (type 2), with the failure group first.
     */
    private List<ClearDtcBean>          dataList;
    private List<ActivateInfo>          activateInfoList;
    private List<ClearDtcBean>          faultList;
    private List<ClearDtcBean>          successList;
    /**
     * Code count passed in the intent, compared with the codes still present to derive
     * clearedCount.
     */
    private int                         dtcCount;
    /**
     * Payload forwarded unchanged to postCbzReport on every upload attempt.
     */
    private String                      clearDtcJson;
    /**
     * Set only by a queryReportSuccess with a non-null body; until then clicks on the report
     * button retry the upload.
     */
    private boolean                     reportReady = false;
    /**
     * Stays 0 when the remaining codes outnumber dtcCount, so the header never shows a negative
     * count.
     */
    private int                         clearedCount = 0;
    private String                      vin;
    private String                      reportUrl;

    /**
     * Must run before headTitleView or headContentView is used; buildResultList calls it for
     * whichever header layout it inflates.
     */
    private void initHeadView(View headView) {
        headTitleView = headView.findViewById(R.id.tv_head_title);
        headContentView = headView.findViewById(R.id.tv_head_content);
    }

    /**
     * A zero from isNetworkAvailable means there is no network: the report is not posted and the
     * button is relabelled for a retry. Otherwise the loading dialog stays up until the report
     * callbacks dismiss it.
     */
    private void uploadReport() {
        if (NetWorkUtils.isNetworkAvailable(context) == 0) {
            Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            reportButton.setText("重新上传");
        } else {
            LoadingDialog.show(getActivity(), "正在上传报告，请稍等", true, false, false, null);
            presenter.postCbzReport(clearDtcJson);
        }
    }

    @Override
    public void initData() {
        // A missing "dtc_count" reads as 0, which leaves clearedCount at 0 whenever any code
        // remains.
        dtcCount = getIntent().getExtras().getInt("dtc_count");
        clearDtcJson = getIntent().getExtras().getString("clear_dtc_json");
        dataList = new ArrayList<>();
        faultList = new ArrayList<>();
        successList = new ArrayList<>();
        // The adapter wraps dataList itself, so rows that buildResultList appends later show
        // without swapping lists.
        adapter = new ClearDtcAdapter(this,  dataList);
        recyclerView = findViewById(R.id.rv_clear_dtc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The shared scan result must be non-null here, because its activated system list is read
        // straight away.
        scanResult = ScanManager.currentResult;
        activateInfoList = scanResult.getActivateInfoList();
        // Runs before reportButton and presenter exist; it only touches the adapter and the list
        // fields created above.
        buildResultList();
        reportButton = findViewById(R.id.rtv_report);
        reportButton.setOnClickListener(this);

        presenter = new THReportCreatePresenter(this, this);
        // faultList holds systems rather than individual codes, so faultNum records how many
        // systems still report codes.
        scanResult.setFaultNum(faultList.size());
        scanResult.setActivateNum(activateInfoList.size());
        // The upload starts automatically; reportButton must already be found because the
        // no-network branch relabels it.
        uploadReport();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clear_dtc);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rtv_report:
                // A false reportReady covers both a pending upload and a failed one, so a click
                // here re-posts the report.
                if (reportReady) {
                    Intent intent = new Intent(getActivity(), IWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", reportUrl);
                    // The title is the report string followed by vin, which is empty when the
                    // report has no manual VIN.
                    bundle.putString("TITLE", getActivity().getResources().getString(R.string.qd_twohand_report) + vin);
                    bundle.putString("result", "report");
                    bundle.putString("DESCRIPTION", "车架号(VIN)：不支持读取");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    uploadReport();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.setTitle(getString(R.string.str_clear_dtc_result), 0);
    }

    @Override
    public void postReportSuccess(String msg) {

    }

    @Override
    public void postReportFailure(String msg) {
        // Both failure callbacks leave reportReady false, so the next button click calls
        // uploadReport again.
        LoadingDialog.dismiss();
        ToastUtils.showToast(this, "上传失败");
        reportButton.setText("重新上传");
    }

    @Override
    public void queryReportSuccess(String msg) {
        LoadingDialog.dismiss();
        // A null body dismisses the dialog but leaves reportReady false and the button label
        // unchanged, so a click posts again.
        if (msg != null) {
            QueryReportBean queryReportBean = GsonUtils.fromJson(msg, QueryReportBean.class);
            reportUrl = queryReportBean.getUrl();
            // 清码不读 VIN (见 DESCRIPTION): 没有时标题只留 "检测报告"
            vin = queryReportBean.getManualVin() == null ? "" : queryReportBean.getManualVin();
            reportReady = true;
        }
    }

    @Override
    public void queryReportFailure(String msg) {
        LoadingDialog.dismiss();
        ToastUtils.showToast(this, "上传失败");
        reportButton.setText("重新上传");
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    /**
     * Each activated system becomes one type-2 row. Example: dtcCount 10, system A with DtcInfo
     * lists of 2 and 1 codes, system B with none: A is a failure, B a success, totalClearFaultCnt
     * is 3 and clearedCount 7.
     */
    public void buildResultList() {
        int totalClearFaultCnt = 0;
        for (ActivateInfo activateInfo : activateInfoList) {
            ClearDtcBean clearDtcBean = new ClearDtcBean();
            clearDtcBean.setSystemName(activateInfo.getCaption());
            clearDtcBean.setType(2);
            // A null DTC list and an empty one both count as a cleared system.
            if ((activateInfo.getDtcInfoList() != null) && (activateInfo.getDtcInfoList().size() > 0)) {
                int oneDtcBeanCnt = 0;
                for (DtcInfo dtcInfo : activateInfo.getDtcInfoList()) {
                    oneDtcBeanCnt += dtcInfo.getDtcList().size();
                }
                clearDtcBean.setClearResult(ClearDtcBean.ClearStatus.FAILTURE);
                faultList.add(clearDtcBean);
                totalClearFaultCnt += oneDtcBeanCnt;
            } else {
                clearDtcBean.setClearResult(ClearDtcBean.ClearStatus.SUCCESS);
                successList.add(clearDtcBean);
            }
        }
        // When dtcCount is below the remaining total, for example 2 against 3, the subtraction is
        // skipped and clearedCount keeps 0.
        if (dtcCount >= totalClearFaultCnt) {
            clearedCount = dtcCount - totalClearFaultCnt;
        }

        // Any remaining fault picks the fault header; its title counts codes, while the group
        // row's number counts systems.
        if (faultList.size() > 0) {
            View headView = getLayoutInflater().inflate(R.layout.view_clear_dtc_fault_headview, null);
            initHeadView(headView);
            adapter.addHeaderView(headView);
            // 清除故障码失败项
            ClearDtcBean clearDtcBean = new ClearDtcBean();
            clearDtcBean.setSystemName(getString(R.string.str_clear_dtc_failture));
            clearDtcBean.setType(1);
            clearDtcBean.setDtcNumber("" + faultList.size());
            clearDtcBean.setClearResult(ClearDtcBean.ClearStatus.FAILTURE);
            dataList.add(clearDtcBean);
            dataList.addAll(faultList);

            headTitleView.setText(totalClearFaultCnt + "个故障码未能清除成功");
            headContentView.setText(String.format("共清除%d个故障码", clearedCount));
        } else {
            View headView = getLayoutInflater().inflate(R.layout.view_clear_dtc_normal_headview, null);
            initHeadView(headView);
            adapter.addHeaderView(headView);
            headTitleView.setText("故障码清除完成");
            headContentView.setText(String.format("共清除%d个故障码", clearedCount));
        }
        // 清除故障码成功
        if (successList.size() > 0) {
            ClearDtcBean clearDtcBean = new ClearDtcBean();
            clearDtcBean.setSystemName(getString(R.string.str_clear_dtc_success));
            clearDtcBean.setType(1);
            clearDtcBean.setDtcNumber("" + successList.size());
            clearDtcBean.setClearResult(ClearDtcBean.ClearStatus.SUCCESS);
            dataList.add(clearDtcBean);
            dataList.addAll(successList);
        }
    }
}
