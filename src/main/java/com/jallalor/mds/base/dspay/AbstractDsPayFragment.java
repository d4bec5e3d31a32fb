/*
 * Drives the paid-report flow for a scan screen. submitReport builds a PayParam from the device
 * SN, the VIN and an optional numeric vehicle ID, then asks ReportApi to create a payment. On
 * success, the result code picks the branch: an already-paid result goes through queryPaidReport
 * to fetch the report with PayHelper, and any other result goes to the subclass through
 * onPayCreated. Errors from either request close the loading dialog and reach the subclass's
 * showError. Both helpers are created in onViewCreated, so submitReport must only run once the
 * view exists.
 */
package com.jallalor.mds.base.dspay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.DsStateContent;
import com.jallalor.mds.sdk.scan.bean.PayParam;
import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.scan.bean.ReportInfo;
import com.jallalor.mds.sdk.scan.bean.RspDsPayCreateInfo;
import com.jallalor.mds.sdk.scan.bean.RspDsPayQueryInfo;
import com.jallalor.mds.sdk.eol.PayCallback;
import com.jallalor.mds.sdk.eol.PayHelper;
import com.jallalor.mds.sdk.eol.ReportApi;
import com.jallalor.mds.sdk.eol.SubmitCallback;
import com.jallalor.mds.sdk.vin.bean.ResultCode;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import java.util.List;

/**
 * ds支付抽象界面
 */

public abstract class AbstractDsPayFragment extends BaseScanFragment {
	/**支付管理器*/
	protected PayHelper payHelper;
	/**报告API管理器*/
	protected ReportApi reportApi;
	/**报告信息*/
	protected ReportInfo reportInfo;

	/**
	 * 显示错误信息
	 * @param error 错误信息
	 */
	protected abstract void showError(String error);

	/**
	 * 显示报告信息
	 * @param reportInfo 报告信息
	 */
	protected abstract void showReport(ReportInfo reportInfo);

	/**
	 * 支付创建完成
	 * @param sn 设备SN码
	 * @param rspDsPayCreateInfo 返回的支付创建信息
	 */
	protected abstract void onPayCreated(String sn, RspDsPayCreateInfo rspDsPayCreateInfo);

	protected void showProgress() {
		// Callers close this dialog with LoadingDialog.dismiss on their error and success paths.
		LoadingDialog.show(getContext(), "正在执行操作...", false, false, false,null);
	}

	protected void sendDsState(int dsMsgSource, String tag, String msg) {
		// Packs the tag, message and source into a DsStateContent, turns it into JSON and posts it
		// with state 2 through the inherited postDsState.
		postDsState(2, GsonUtils.toJsonStr(new DsStateContent(tag, msg, dsMsgSource)));
	}


	/**
	 * 查询已支付报告信息
	 * @param rspDsPayCreateInfo 支付创建信息
	 */
	private void queryPaidReport(RspDsPayCreateInfo rspDsPayCreateInfo) {
		payHelper.cancel();
		if (rspDsPayCreateInfo != null && payHelper != null) {
			// The query uses the order number and creation time from the create response.
			// onPending does nothing, so only onSuccess or onError ends the query for the screen.
			payHelper.queryReport(rspDsPayCreateInfo.getOrderNo(), rspDsPayCreateInfo.getCreateTime(), this,
					new PayCallback() {
						@Override
						public void onError(String s) {
							LoadingDialog.dismiss();
							showError(String.format(getString(R.string.ds_create_report_error), s));
						}

						@Override
						public void onPending(RspDsPayQueryInfo rspDsPayQueryInfo) {
						}

						@Override
						public void onSuccess(RspDsPayQueryInfo rspDsPayQueryInfo) {
							// Keeps the report in the protected field so subclasses can use it
							// after showReport.
							reportInfo = rspDsPayQueryInfo.getReportInfo();
							showReport(reportInfo);
						}
					});
		} else {
			LoadingDialog.dismiss();
			// If there is no create info or no helper, a fixed wrong-response-data code is shown
			// instead of running a query.
			showError(String.format(getString(R.string.ds_create_report_error), ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult()));
		}
	}

	@Override
	protected void initHostViews() {
		// Shows the title, logo and exit on the host header, hides back and login, and selects
		// scan tab 0.
		setMainLayoutBackground(R.color.white);
		setActionBarVisibility(View.VISIBLE);
		setMainTitleVisibility(View.VISIBLE);
		setLogoVisibility(View.VISIBLE);
		setSpaceLineVisibility(View.VISIBLE);
		setBackVisibility(View.GONE);
		setExitVisibility(View.VISIBLE);
		setTtzLoginVisibility(View.GONE);
		setScanMainTab(0);
	}



	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// submitReport and queryPaidReport depend on these two helpers, so neither may run before
		// this point.
		reportApi = new ReportApi();
		payHelper = new PayHelper();
	}

	protected void submitReport(final String sn, final String vin, final String vehicle) {
		PayParam payParam = new PayParam();
		payParam.setW(200);
		payParam.setSn(sn);
		payParam.setVin(vin);
		//车型ID可能是由字母组成的
		if (!TextUtils.isEmpty(vehicle) && TextUtils.isDigitsOnly(vehicle)) {
			payParam.setVehicle(Long.parseLong(vehicle));
		}
		reportApi.createPay("report", payParam, this, new SubmitCallback() {
				@Override
				public void onError(String s) {
					LoadingDialog.dismiss();
					showError(String.format(getString(R.string.ds_create_report_error), s));
				}

				@Override
				public void onSuccess(RspDsPayCreateInfo rspDsPayCreateInfo) {
					LogUtils.log("TAG", "RspDsPayCreateInfo : " + rspDsPayCreateInfo);
					// The returned result string is compared with REPORT_ALREADY_PAY to choose
					// between querying the report and starting a new payment.
					if (TextUtils.equals(rspDsPayCreateInfo.getResult(), ResultCode.REPORT_ALREADY_PAY.getResult())) {
						//已经支付过，查询报告
						queryPaidReport(rspDsPayCreateInfo);
					} else {
						//首次支付
						onPayCreated(sn, rspDsPayCreateInfo);
					}
					// The dialog closes right after the branch is dispatched, so it is not kept
					// open during the report query started by the already-paid branch.
					LoadingDialog.dismiss();
				}
			});
	}

	/**
	 * 加载支付的二维码
	 * @param rspDsPayCreateInfo 二维码信息
	 */
	protected void loadQrCodes(RspDsPayCreateInfo rspDsPayCreateInfo) {
		// Only QR codes whose target is "wxapp" are preloaded into Glide's cache, without being
		// displayed. A null list, null entries, or a fragment with no context are skipped.
		if (rspDsPayCreateInfo != null) {
			List<QrCodeInfo> qrCodeInfos = rspDsPayCreateInfo.getQrcodes();
			if (qrCodeInfos != null && qrCodeInfos.size() > 0) {
				for (QrCodeInfo qrCodeInfo : qrCodeInfos) {
					if (qrCodeInfo != null && TextUtils.equals("wxapp", qrCodeInfo.getTarget()) && getContext() != null) {
						Glide.with(getContext()).load(qrCodeInfo.getData()).preload();
					}
				}
			}
		}
	}
}
