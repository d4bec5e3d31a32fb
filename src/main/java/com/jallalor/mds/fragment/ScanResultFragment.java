/*
 * Shows the result of a scan upload. During onCreate it reads a diagnose upload response from the
 * fragment arguments, or builds one from a query response. When the view is built, it draws QR
 * codes from the response's URLs, shows a fixed score image, and labels the report button with a
 * price when payment is required. Tapping the button either replaces the scan content area with
 * ReportFragment or pushes ReportDetailFragment, and both get the same parcelled response under
 * "rsp_diagnose_upload". A sticky bus message with what == 2 can raise a disconnect dialog, which
 * only appears under ScanMainActivity.
 */
package com.jallalor.mds.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jallalor.mds.activity.ScanMainActivity;
import com.jallalor.mds.activity.VinToolsShowResultActivity;
import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.scan.presenter.IPayCreateCallback;
import com.jallalor.mds.sdk.scan.presenter.PayCreatePresenter;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;
import com.jallalor.mds.sdk.vin.bean.RspPayCreate;
import com.jallalor.mds.view.QrCodeUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.jallalor.mds.sdk.protocol.DataStreamRequest;

/**
 * APP本次扫描结果显示
 */

public class ScanResultFragment extends BaseScanFragment implements IPayCreateCallback{

    private ImageView jingJiaQrCodeImage, serverNumQrCodeImage, scoreImage;
    private TextView scanResultText;
    private TextView scoreText;
    private TextView showReportButtonText;
    /**
     * Set by loadArguments during onCreate. It stays null when neither argument carries data, and
     * then no QR code loads and the button shows the free label.
     */
    private RspDiagnoseUpload diagnoseUpload;
    private int conditionType;
    private String price;

    /**
     * Each QR image is filled on its own: a code is encoded only when its URL is non-null, passing
     * a bundled drawable as the center icon. If the encoder returns null, the ImageView keeps its
     * layout default.
     */
    private void loadQrCodes() {

        if (diagnoseUpload != null && diagnoseUpload.getData() != null && diagnoseUpload.getData().getWxQrcode() != null) {
            LogUtils.log("TAG", "WxQrcodeUrl:" +diagnoseUpload.getData().getWxQrcode());
            final Bitmap centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wx_jbt_icon);
            Bitmap logo = Bitmap.createBitmap(getResources().getDimensionPixelOffset(R.dimen.x180), getResources().getDimensionPixelOffset(R.dimen.x180), Bitmap.Config.ARGB_8888);
            Bitmap bitmap = QrCodeUtils.createQrCode(diagnoseUpload.getData().getWxQrcode(), centerIcon);
            if (bitmap != null) {
                serverNumQrCodeImage.setImageBitmap(bitmap);
            }
        }

        if (diagnoseUpload != null && diagnoseUpload.getData() != null && diagnoseUpload.getData().getQxjjQrcode() != null) {
            final Bitmap centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.qx_icon);
            Bitmap logo = Bitmap.createBitmap(getResources().getDimensionPixelOffset(R.dimen.x180), getResources().getDimensionPixelOffset(R.dimen.x180), Bitmap.Config.ARGB_8888);
            Bitmap bitmap = QrCodeUtils.createQrCode(diagnoseUpload.getData().getQxjjQrcode(), centerIcon);
            if (bitmap != null) {
                jingJiaQrCodeImage.setImageBitmap(bitmap);
            }
        }

    }

    private void bindViews(View view){

        // The fragment is its own click listener, so taps are handled in onClick.
        view.findViewById(R.id.show_report_in_local).setOnClickListener(this);

        showReportButtonText = view.findViewById(R.id.show_report_in_local_bt_text);
        jingJiaQrCodeImage = view.findViewById(R.id.jing_jia_qr_code_iv);
        serverNumQrCodeImage =view. findViewById(R.id.server_num_qr_code_iv);
        scoreImage = view.findViewById(R.id.score_image_iv);
        scanResultText = view.findViewById(R.id.scan_result_text_tv);
        scoreText = view.findViewById(R.id.score_text_tv);

        // QR codes and the score view depend on the views found above, so they must run after the
        // lookups.
        loadQrCodes();
        showCondition(conditionType);

        // Payment text needs both a positive price and the need-pay flag. For example, price 0
        // with needPay true still gets the free label. The text appended is the getYuanPrice
        // string, not the getPrice number.
        if (diagnoseUpload != null && diagnoseUpload.getData() != null && diagnoseUpload.getData().getPrice() > 0 && diagnoseUpload.getData().isNeedPay()) {
            price = diagnoseUpload.getData().getYuanPrice();
            LogUtils.log("TAG", "支付金额 : " + price);
            showReportButtonText.setText(getString(R.string.pay_and_show_in_local) + price);
        } else {
            showReportButtonText.setText("本机查看报告");
        }

    }

    private void showCondition(int conditionType) {
                showScoreResult(R.drawable.condition_1_good, "", "");
    }

    /**
     * Picasso loads the drawable resized to the x200 by y200 dimensions, then the two texts are
     * set; empty strings leave them blank.
     */
    private void showScoreResult(int scoreImageId, String result, String score) {
        //使用Picasso加载图片
        Context context = getContext();
        int width = (int) getResources().getDimension(R.dimen.x200);
        int height = (int) getResources().getDimension(R.dimen.y200);
        Picasso.with(context).load(scoreImageId).resize(width, height).into(scoreImage);
        scanResultText.setText(result);
        scoreText.setText(score);
    }

    /**
     * The second argument true is passed to the base class pushFragment together with the response
     * bundle.
     */
    private void openReportPage() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rsp_diagnose_upload", diagnoseUpload);
        pushFragment(newFragmentWithArgs(ReportDetailFragment.class, bundle), true);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the view is returned to the caller.
        View convertView = inflater.inflate(R.layout.fragment_show_scan_result, container, false);
        bindViews(convertView);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Proceeds only when ClickUtils.checkClick returns 1 for this view with a 400 ms interval;
        // any other result drops the tap.
        if (ClickUtils.checkClick(view, 400L) != 1) {
            return;
        }
        if (view.getId() == R.id.show_report_in_local) {
            dismissLoadingDialog();
            // Same paid condition as in bindViews, so the button label and the route taken agree.
            if (diagnoseUpload != null && diagnoseUpload.getData() != null && diagnoseUpload.getData().getPrice() > 0 && diagnoseUpload.getData().isNeedPay()) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putParcelable("rsp_diagnose_upload", diagnoseUpload);
                Fragment fragment = new ReportFragment();
                fragment.setArguments(bundle);
                ft.setCustomAnimations(R.animator.fragment_in_left_anim, R.animator.fragment_out_right_anim);
                // replace removes whatever occupies scan_view_content_rl, this fragment included,
                // and no back stack entry is added.
                ft.replace(R.id.scan_view_content_rl, fragment).commit();
            } else {
                openReportPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView, because bindViews reads diagnoseUpload.
        loadArguments();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000, sticky = true)
    public void onEvent(Message msg) {
        // Because the subscription is sticky, a what == 2 message posted earlier is still
        // delivered. It is removed only while this fragment is visible; when hidden, the sticky
        // event stays posted.
        if (msg.what == 2 && isVisible()) {
            EventBus.getDefault().removeStickyEvent(msg);
            showDisconnectDialog();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the host chrome each time the fragment is shown again.
        if (!hidden) {
            initHostViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the host on every resume, but only when the host is
        // VinToolsShowResultActivity.
        if (getActivity() instanceof VinToolsShowResultActivity) {
            ((VinToolsShowResultActivity) getActivity()).registerFragment(this);
        }
    }

    @Override
    public void onPayCreateFailure(String error) {

    }

    @Override
    public void onPayCreateSuccess(RspPayCreate rspPayCreate) {

    }

    @Override
    public void onPayCreateStart() {

    }

    @Override
    public void timingDlgDismiss(DataStreamRequest dataStreamRequest) {
        // After the timed dialog closes, the Bluetooth link is dropped, the loading dialog is
        // dismissed and the session is reset, in that order.
        super.timingDlgDismiss(dataStreamRequest);
        BluetoothConnectManager.getInstance().disconnect();
        dismissLoadingDialog();
        logoutAndReset();
    }

    /**
     * Prefers the upload response. If it or its data is null, the query response's data is wrapped
     * in a new RspDiagnoseUpload so the rest of the fragment reads one type. getArguments() must
     * be non-null here, or a NullPointerException is thrown.
     */
    public void loadArguments() {
        PayCreatePresenter payCreatePresenter = new PayCreatePresenter(this);
        diagnoseUpload = getArguments().getParcelable("rsp_diagnose_upload");
        RspDiagnoseUploadQuery rspDiagnoseUploadQuery = getArguments().getParcelable("rsp_diagnose_upload_query");
        if (diagnoseUpload != null && diagnoseUpload.getData() != null) {
            String sn = diagnoseUpload.getData().getSn();
        } else if (rspDiagnoseUploadQuery != null && rspDiagnoseUploadQuery.getData() != null) {
            diagnoseUpload = new RspDiagnoseUpload();
            diagnoseUpload.setData(rspDiagnoseUploadQuery.getData());
            String sn = diagnoseUpload.getData().getSn();
        }

    }

    @Override
    protected void initHostViews() {
        // Later calls override earlier ones: the action bar and back button end hidden, leaving
        // the logo and the divider line on a white background.
        setActionBarVisibility(View.VISIBLE);
        setMainTitleVisibility(View.GONE);
        setBackVisibility(View.GONE);
        setActionBarVisibility(View.GONE);
        setMainLayoutBackground(R.color.white);
        setBackVisibility(View.GONE);
        setLogoVisibility(View.VISIBLE);
        setSpaceLineVisibility(View.VISIBLE);
    }

    @Override
    protected void showDisconnectDialog() {
        // Under any host other than ScanMainActivity the dialog is not shown.
        if (getActivity() instanceof ScanMainActivity) {
            super.showDisconnectDialog();
        }
    }


}
