/*
 * Paid report page built on AbstractDsPayFragment. Once the view exists it submits the uploaded
 * report's serial, VIN and vehicle to the base class. The base class then calls back with one of
 * three results: a payment it created, the paid report, or an error. Each result updates the text
 * view and the QR image.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallalor.mds.base.dspay.AbstractDsPayFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.scan.bean.ReportInfo;
import com.jallalor.mds.sdk.scan.bean.RspDsPayCreateInfo;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;

/**
 * 付费报告: 为报告创建支付, 未支付时显示微信支付二维码, 已支付时显示报告
 */
public class ReportFragment extends AbstractDsPayFragment {
    private TextView reportText;
    private ImageView qrCodeImage;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        reportText = view.findViewById(R.id.report_text_tv);
        qrCodeImage = view.findViewById(R.id.report_qr_iv);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rsp_diagnose_upload argument is required, and submission starts only after the views
        // are created, so the callbacks find the views assigned.
        RspDiagnoseUpload.Data data = ((RspDiagnoseUpload) getArguments().getParcelable("rsp_diagnose_upload")).getData();
        showProgress();
        submitReport(data.getSn(), data.getVin(), data.getVehicle());
    }

    @Override
    protected void showError(String error) {
        reportText.setText(error);
    }

    @Override
    protected void showReport(ReportInfo reportInfo) {
        // A paid report hides the QR code and shows the serial, VIN and report URL.
        qrCodeImage.setVisibility(View.GONE);
        reportText.setText(getString(R.string.report_paid, reportInfo.getSn(), reportInfo.getVin(), reportInfo.getUrl()));
    }

    @Override
    protected void onPayCreated(String sn, RspDsPayCreateInfo rspDsPayCreateInfo) {
        // The base class receives every code, and only the wxapp code is loaded into the image
        // here. If several codes have that target, the last one loaded wins.
        loadQrCodes(rspDsPayCreateInfo);
        for (QrCodeInfo qrCodeInfo : rspDsPayCreateInfo.getQrcodes()) {
            if (TextUtils.equals("wxapp", qrCodeInfo.getTarget())) {
                Glide.with(this).load(qrCodeInfo.getData()).into(qrCodeImage);
            }
        }
        // The price shown is the created payment's yuan amount.
        reportText.setText(getString(R.string.report_scan_to_pay, rspDsPayCreateInfo.getYuanPrice()));
    }
}
