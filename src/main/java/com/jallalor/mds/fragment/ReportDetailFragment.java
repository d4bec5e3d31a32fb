/*
 * Shows a free report's serial number and VIN from the rsp_diagnose_upload argument. Back is shown
 * in the host toolbar and goes to the previous page.
 */
package com.jallalor.mds.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;

/**
 * 本机查看的免费报告: 报告编号与 VIN
 */
public class ReportDetailFragment extends BaseScanFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // The argument and its data are required, because both are used without null checks.
        RspDiagnoseUpload upload = getArguments().getParcelable("rsp_diagnose_upload");
        ((TextView) view.findViewById(R.id.report_text_tv)).setText(getString(R.string.report_detail,
                upload.getData().getSn(), upload.getData().getVin()));
        return view;
    }

    @Override
    protected void initHostViews() {
        setBackVisibility(View.VISIBLE);
        // The host's left back button is pointed at goBack while this page is active.
        setMainLeftBackBtClOnClickListener(v -> goBack());
    }
}
