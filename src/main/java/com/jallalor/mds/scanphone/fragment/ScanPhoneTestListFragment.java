/*
 * Shows the check items and fees of the current vehicle-scan service order and handles what the
 * user does with them: paying for selected items through a QR payment dialog, starting a scan for
 * an item, and ending the service. On resume it reads the stored order number and service code
 * from MMKVUtils and asks ScanPhoneTestListPresenter for that order, or for a free order when
 * there is no number. Results come back through the IScanPhoneTestListView callbacks implemented
 * here, which fill the list and the fee rows through fillOrderInfo. Tapping a row asks the
 * presenter to check the default VCI device, and defaultDeviceValid then routes on the tapped
 * item's state and check type. After the pay button creates a pay order, Handler message 101 polls
 * the pay result every two seconds. The order number, order info and cached scan results are
 * shared with other screens through MMKVUtils, ScanConfig statics and DataDb.
 */
package com.jallalor.mds.scanphone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.scanphone.adapter.CheckItemAdapter;
import com.jallalor.mds.scanphone.dialog.BrandUpdateDialog;
import com.jallalor.mds.scanphone.dialog.ChooseInfoDialog;
import com.jallalor.mds.scanphone.dialog.MessageDialog;
import com.jallalor.mds.scanphone.dialog.PayQrDialog;
import com.jallalor.mds.scanphone.dialog.PayDialogDismissListener;
import com.jallalor.mds.scanphone.dialog.BrandUpdateListener;
import com.jallalor.mds.scanphone.dialog.ConnectLaterDialog;
import com.jallalor.mds.scanphone.dialog.QrCodeDialog;
import com.jallalor.mds.scanphone.dialog.VinBrandUpdateDialog;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.bean.ValuationArea;
import com.jallalor.mds.sdk.scan.bean.ValuationLicenseDate;
import com.jallalor.mds.sdk.scan.bean.ValuationVehicle;
import com.jallalor.mds.sdk.scan.cache.db.DataDb;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.scan.config.ScanTypeDefaultInfo;
import com.jallalor.mds.sdk.scanPhone.bean.CheckItemInfo;
import com.jallalor.mds.sdk.scanPhone.bean.LoginInfo;
import com.jallalor.mds.sdk.scanPhone.bean.MergePayResultInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfoResult;
import com.jallalor.mds.sdk.scanPhone.bean.PayInfoResult;
import com.jallalor.mds.sdk.scanPhone.bean.ScanPhoneVciInfo;
import com.jallalor.mds.sdk.scanPhone.presenter.ScanPhoneTestListPresenter;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.sdk.scanPhone.utils.StringFormatUtils;
import com.jallalor.mds.sdk.scanPhone.view.IScanPhoneTestListView;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.util.PhoneMaskUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.vin.bean.RspOrderResultQr;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;
import com.jallalor.mds.sdk.vin.db.RouteDbManager;
import com.leaf.library.StatusBarUtil;
import com.ruffian.library.widget.RTextView;
import com.zackratos.ultimatebarx.ultimatebarx.java.Operator;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for ScanPhoneTestListPresenter and as the click listener for its own pay,
 * cancel and start-scan buttons and the back arrow, which all meet in onClick.
 */
public class ScanPhoneTestListFragment extends ScanPhoneBaseFragment implements IScanPhoneTestListView {
    private RTextView payButton,cancelButton,startScanButton;
    private TextView depositTitleText,totalMoneyText,needDepositText,needPayText;
    private TextView feeTitleText,phoneText,orderNumText,serverCodeText,paidNumText,freeMoneyText;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty list handed to the adapter. fillOrderInfo later replaces it with the
     * order's own list and passes that to the adapter, so after loading it is the same list object
     * as orderInfo.getCheckItemInfoList().
     */
    private List<CheckItemInfo> checkItems = new ArrayList<>();
    private CheckItemAdapter checkItemAdapter;
    /**
     * orderNum comes first from the arguments in restoreFromArguments and then from MMKV in
     * onResume or from the loaded order. When it is empty, onResume loads a free order instead of
     * a paid one.
     */
    private String orderNum,serviceCode, testListFromType;
    private OrderInfo orderInfo;
    private MessageDialog confirmDialog;
    private QrCodeDialog qrCodeDialog;
    private ChooseInfoDialog chooseInfoDialog;
    private ConnectLaterDialog connectLaterDialog;
    /**
     * Set when a row is tapped and read later in defaultDeviceValid, which runs after the device
     * check. The device result is therefore applied to the last row tapped.
     */
    private CheckItemInfo currentCheckItem;
    /**
     * Rebuilt by calculateSelectedFee and then trimmed by createPayOrder to the items that are not
     * covered by a coupon. Message 101 reads it to collect the report serials it sends with each
     * pay-status query.
     */
    private final List<CheckItemInfo> selectedItems = new ArrayList<>();
    private ScanPhoneTestListPresenter presenter;
    PayQrDialog payDialog;
    /**
     * Set by fillOrderInfo once any item carries a non-empty report serial. Nothing in this class
     * sets it back to false, so it stays true for later order reloads.
     */
    private boolean hasReportSn = false;//判断已生成报告
    /**
     * A Handler built with no Looper argument uses the Looper of the thread that creates the
     * fragment, normally the main thread, so message 101 and the view updates it leads to run
     * there. Message 101 is the pay-status poll. getCreatePayResult sends it at once, and
     * orderPaySuccess sends it again two seconds later while the pay result is neither completed
     * nor part-paid.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Each selected item contributes its report serial, in list order, to the JSON
                    // array passed with the order number.
                    List<String> reportSnList = new ArrayList<>();
                    if (selectedItems.size()>0){
                        for (int k = 0; k < selectedItems.size(); k++) {
                            String reportSn = selectedItems.get(k).getReportSn();
                            reportSnList.add(reportSn);
                        }
                    }
                    String data = GsonUtils.toJsonStr(reportSnList);
                    presenter.queryOrderResult(orderNum,data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Common failure path for presenter errors. getCreatePayResult and getOrderInfoResult also
     * route their failure messages here.
     */
    @Override
    public void serverErr(String errMsg) {
        clearWidgetState();
        ToastUtils.show(activity, errMsg);
    }

    @Override
    public void orderPayFailed(String errMsg) {

    }

    @Override
    protected void initHostViews() {}

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The view is inflated without attaching it to the container because the fragment returns
        // it for the framework to attach.
        rootView = layoutInflater.inflate(R.layout.fragment_scan_phone_test_list_1, viewGroup, false);
        hideBottomBar();
        hideNavBar();
        initTitleBar();
        bindViews();
        return rootView;
    }

    /**
     * The order of steps matters here. The adapter must exist before setListeners registers the
     * row listener on it. restoreFromArguments must run before onResume reads the stored order
     * number, because it saves the argument order number to MMKV.
     */
    private void bindViews() {
        presenter = new ScanPhoneTestListPresenter(activity,this, this);
        payButton = rootView.findViewById(R.id.btnWeiXinPay);
        cancelButton = rootView.findViewById(R.id.btnCancelOrder);
        startScanButton = rootView.findViewById(R.id.btnStartScan);
        depositTitleText = rootView.findViewById(R.id.textView9);
        totalMoneyText = rootView.findViewById(R.id.tv_all_money);
        feeTitleText = rootView.findViewById(R.id.textView8);
        needDepositText = rootView.findViewById(R.id.tv_need_deposit_num);
        needPayText = rootView.findViewById(R.id.tv_need_pay_num);
        phoneText = rootView.findViewById(R.id.tv_phone);
        orderNumText = rootView.findViewById(R.id.tv_order);
        serverCodeText = rootView.findViewById(R.id.tv_server_code);
        paidNumText = rootView.findViewById(R.id.tv_paid_num);
        freeMoneyText = rootView.findViewById(R.id.free_money_tv);
        recyclerView = rootView.findViewById(R.id.recycler_view_setting);
        // The list never scrolls by itself, because its layout manager reports that it cannot
        // scroll vertically. Every row is laid out at full height.
        recyclerView.setEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        checkItemAdapter = new CheckItemAdapter(activity, checkItems);
        recyclerView.setAdapter(checkItemAdapter);
        checkItemAdapter.notifyDataSetChanged();
        setListeners();
        restoreFromArguments();
        presenter.checkBrandFromVinUpdate();
    }

    private void initTitleBar() {
        setHeaderTitle(rootView, "汽车检测清单");
        setBackClickListener(rootView, this);
        setHeaderColor(rootView, R.color.color_FFAC0F);
        setTitleColor(rootView, R.color.white);
        setBackIcon(rootView, R.drawable.sp_white_back);
        setBackClickListener(rootView, this);
    }

    private void setListeners() {
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startScanButton.setOnClickListener(this);

        // A row tap does not act at once. It asks the presenter to check the default device, and
        // the real action happens later in defaultDeviceValid, based on currentCheckItem.
        checkItemAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // Ignores a tap that comes within 1000 ms of the last accepted one, so one double
                // tap cannot start two device checks.
                if (ClickUtils.isFastClick(1000L))
                    return;
                ScanPhoneVciInfo deviceInfo = MMKVUtils.INSTANCE.getSpDefaultDevice();
                // Starts a connection if Bluetooth is not connected but does not wait for it.
                // Connect and disconnect notices arrive through onEvent.
                if (!BluetoothConnectManager.getInstance().isConnected()) {
                    presenter.connectDefaultDevice(C90Application.getInstance().getDataTransferService(), deviceInfo);
                }
                // A pending pay poll is cancelled whenever the user taps a row.
                handler.removeMessages(101);
                //检测项点击事件
                currentCheckItem = checkItems.get(position);
                // A row opens its take-away report QR when it is in state 3, or when it is in
                // state 2 and either uses a coupon or belongs to an order with source type 1. For
                // example, a state-2 item with no coupon on a source-type-0 order falls through to
                // the device check below.
                if (((currentCheckItem.isUseCoupon() || orderInfo.getSourceType() == 1) && (currentCheckItem.getState() == 2)) || (currentCheckItem.getState() == 3)) {
                    QrCodeInfo qrInfo = currentCheckItem.getQrCode();
                    if (qrInfo != null && !TextUtils.isEmpty(qrInfo.getData())) {
                        qrCodeDialog = new QrCodeDialog();
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("qr_code", qrInfo);
                        qrCodeDialog.setArguments(arguments);
                        qrCodeDialog.show(getParentFragmentManager(), "qr_code_dialog");
                    } else {
                        showToast("暂无带走报告数据");
                        showMessageDialog("检查默认设备");
                        presenter.checkDefaultDeviceVic();
                    }
                    return;
                }
                showMessageDialog("检查默认设备");
                presenter.checkDefaultDeviceVic();
            }

            @Override
            public boolean onItemLongClick(final View view, final int position) {
                return false;
            }
        });
    }

    @Override
    public void orderPaySuccess(final MergePayResultInfo mergePayResultInfo) {
        // A result that arrives while the fragment is not visible, or a null result, is dropped
        // and no new poll is scheduled, so polling stops there.
        if (!isVisible() || mergePayResultInfo == null) {
            return;
        }
        // A part-paid result is treated the same as a completed one.
        if (RspOrderResultQr.TAG_COMPLETED.equals(mergePayResultInfo.getPayResult()) || RspOrderResultQr.TAG_PARTPAY.equals(mergePayResultInfo.getPayResult())) {
            ToastUtils.show(getContext(), "订单已完成");
            handler.removeMessages(101);
            if (payDialog != null) {
                payDialog.dismiss();
            }
            List<QrCodeInfo> qrCodeInfoList = mergePayResultInfo.getQrCodes();
            if (qrCodeInfoList != null && qrCodeInfoList.size()>0) {
                // The loop variable hides the field of the same name. Each returned report QR is
                // stored by check type: 1 for the one-key scan, 4 for the special scan, 2 for the
                // OBD scan and 3 for the second-hand scan. Any other type is not stored.
                for (QrCodeInfo currentCheckItem : qrCodeInfoList) {
                    switch (currentCheckItem.getCheckType()) {
                        case 1:
                            //一键检测，直接保存反馈的报告内容
                            MMKVUtils.INSTANCE.saveAllScanReportQr(currentCheckItem);
                            break;
                        case 4:
                            //专项检测，直接保存反馈的报告内容
                            MMKVUtils.INSTANCE.saveSpecialScanReportQr(currentCheckItem);
                            break;
                        case 2:
                            //OBD检测，直接保存反馈的报告内容
                            MMKVUtils.INSTANCE.saveObdScanReportQr(currentCheckItem);
                            break;
                        case 3:
                            //二手车检测，直接保存反馈的报告内容
                            MMKVUtils.INSTANCE.saveSecondHandScanReportQr(currentCheckItem);
                            break;
                        default:
                            break;
                    }
                }

            }
            // The full merge result is handed to the pay result screen, which replaces this
            // fragment.
            Bundle bundle = new Bundle();
            bundle.putParcelable("pay_result", mergePayResultInfo);
            replaceFragment(newFragmentWithArgs(PayResultActivity.class, bundle));
        } else {
            // Schedules the next poll two seconds after this result.
            handler.sendEmptyMessageDelayed(101, 2000L);
        }
    }

    @Override
    public void getCreatePayResult(final boolean isSuccess, final PayInfoResult payResultInfo) {
        // Any open pay dialog is dismissed before a new one is made, so only the latest price and
        // payment URL are shown. Dismissing the dialog cancels the pay poll and calls
        // presenter.setDisposable.
        if (isSuccess) {
            if (payDialog != null) {
                payDialog.dismiss();
            }
            payDialog = new PayQrDialog(activity, "" + payResultInfo.getData().getPrice(), payResultInfo.getData().getUrl());
            payDialog.setOnDismissListener(new PayDialogDismissListener() {
                @Override
                public void dismiss() {
                    handler.removeMessages(101);
                    presenter.setDisposable();
                }
            });
            payDialog.show();
            // The first status query is sent right away. Later ones come from orderPaySuccess
            // every two seconds.
            handler.sendEmptyMessage(101);
        } else {
            serverErr(payResultInfo.getMessage());
        }
    }


    /**
     * Replaces the confirmation dialog with a progress message and then asks the presenter to
     * finish the order for orderNum.
     */
    private void finishUserOrder(View view) {
        showMessageDialog("操作中");
        confirmDialog.dismiss();
        presenter.userOrderFinish(orderNum);
    }

    /**
     * With no order info loaded, the screen shows a notice and goes back. Otherwise it removes
     * itself and opens the service-finished screen.
     */
    @Override
    public void setUserOrderFinishSuccess() {
        clearWidgetState();
        if (orderInfo == null) {
            showToast("本次服务已完成");
            goBack();
        } else {
            removeFromActivity();
            showFragmentNoArgs(ServiceFinishActivity.class);
        }
    }

    /**
     * The VIN library entity is passed to the dialog as a parcelable argument under
     * "vin_lib_entity".
     */
    @Override
    public void showUpdateBrandFromVin(VinLibDownloadEntity vinLibDownloadEntity) {
        VinBrandUpdateDialog vinBrandUpdateDialog = new VinBrandUpdateDialog();
        Bundle args = new Bundle();
        args.putParcelable("vin_lib_entity", vinLibDownloadEntity);
        vinBrandUpdateDialog.setArguments(args);
        vinBrandUpdateDialog.show(getParentFragmentManager(), "brand_from_vin_update");

    }

    /**
     * The clear-code screen opens, with scan type 5, only when both a cached normal scan result
     * and a clear-code report are stored in MMKV. If either one is missing, the item goes to a
     * regular scan.
     */
    private void startClearCodeFlow() {
        MMKVUtils utils = MMKVUtils.INSTANCE;
        if (utils.getNormalScanResult() != null && utils.getScanPhoneClearCodeReport() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("scan_type", 5);
            bundle.putParcelable("ds_clear_code_dialog", utils.getNormalScanResult());
            bundle.putParcelable("ds_report_info", utils.getScanPhoneClearCodeReport());
            replaceFragment(newFragmentWithArgs(ClearCodeActivity.class, bundle));
        } else {
            startScanActivity(currentCheckItem);
        }
    }

    /**
     * isConnected reports whether a valid default VCI device exists. If it is false, the no-VCI
     * dialog is shown. If it is true, the action depends on the tapped item's state. State 1
     * starts a scan. State 3 acts only for check type 5. Any other state toggles the item into or
     * out of the selection to pay.
     */
    @Override
    public void defaultDeviceValid(final boolean isConnected) {
        clearWidgetState();
        if (isConnected) {
            // Before any state-1 scan starts, Bluetooth must actually be connected, and the item's
            // check type becomes the global ScanConfig.mScanType read by later scan screens.
            if (currentCheckItem.getState() == 1) {
                if (BluetoothConnectManager.getInstance().isConnected()) {
                    ScanConfig.mScanType = currentCheckItem.getCheckType();
                    if (currentCheckItem.getCheckType() == 2) {
                        // routeDbValid stays true when the scan type has no default info, so the
                        // vehicle chooser opens without any route-database check.
                        boolean routeDbValid = true;
                        ScanTypeDefaultInfo scanTypeDefInfo = ScanTypeDefaultInfo.parseScanType(ScanConfig.mScanType);
                        if (scanTypeDefInfo != null) {
                            routeDbValid = RouteDbManager.checkLocalRouteDbValid(scanTypeDefInfo.getDiagnoseType(), scanTypeDefInfo.getFunctionType(), scanTypeDefInfo.getCountry(), scanTypeDefInfo.getBrand());
                        }
                        if (routeDbValid) {
                            //车型路径库有效，选择车辆信息后开始检测
                            showChooseInfoDialog();
                        } else {
                            //下载车型路径库
                            showBrandUpdateDialog(scanTypeDefInfo.getBrand());
                        }
                    } else {
                        //开始扫描
                        startScanActivity(currentCheckItem);
                    }
                } else {
                    showConnectLaterDialog();
                }
            } else if (currentCheckItem.getState() == 3) {
                switch (currentCheckItem.getCheckType()) {
                    case 5:
                        if (BluetoothConnectManager.getInstance().isConnected()) {
                            startClearCodeFlow();
                        } else {
                            showConnectLaterDialog();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A clear-code item is never left selected for payment. A coupon item goes to the
                // clear-code flow, and an item without a coupon goes to a regular scan.
                if (currentCheckItem.getCheckType() == 5) {
                    currentCheckItem.setSelect(false);
                    if (currentCheckItem.isUseCoupon()) {
                        if (BluetoothConnectManager.getInstance().isConnected()) {
                            startClearCodeFlow();
                        } else {
                            showConnectLaterDialog();
                        }
                    } else {
                        startScanActivity(currentCheckItem);
                    }
                } else {
                    boolean isCurrentSelect = currentCheckItem.isSelect();
                    currentCheckItem.setSelect(!isCurrentSelect);
                }
                // Totals are recomputed and the list redrawn after every toggle, so the payable
                // amount always matches the current selection.
                calculateSelectedFee();
                checkItemAdapter.notifyDataSetChanged();
            }
        } else {
            showNoDefaultVciDialog();
        }
    }

    /**
     * An item counts as selected when its select flag is set or when it uses a coupon and is in
     * state 2. The total row shows the sum of original fees. The payable row shows the sum of fees
     * minus the appointment fee, with a floor of zero. For example, fees 30 and 20, original fees
     * 40 and 25, and an appointment fee of 10 give "￥65.00元" and "￥40.00元". An appointment fee of
     * 60 gives a payable of "￥0.00元".
     */
    private void calculateSelectedFee() {
        selectedItems.clear();
        double totalPayFee;
        double totalOriginalPayFee;
        double appointmentFee;
        for (int i = 0; i < checkItems.size(); i++) {
            CheckItemInfo checkItemInfo = checkItems.get(i);
            if (checkItemInfo.isSelect() || (checkItemInfo.isUseCoupon() && checkItemInfo.getState() == 2)) {
                selectedItems.add(checkItemInfo);
            }
        }
        totalPayFee = 0.00;
        totalOriginalPayFee = 0.00;
        appointmentFee = 0.00;
        for (int m = 0; m < selectedItems.size(); m++) {
            // Fees are parsed from strings, so a null or non-numeric fee raises
            // NumberFormatException.
            totalPayFee += Double.parseDouble(selectedItems.get(m).getFee());
            totalOriginalPayFee += Double.parseDouble(selectedItems.get(m).getOriginalFee());
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        if (totalPayFee <= 0) {
            totalPayFee = 0.00;
        }
        if (totalOriginalPayFee <= 0) {
            totalOriginalPayFee = 0.00;
        }
        String totalMoney = df.format(totalOriginalPayFee);
        totalMoneyText.setText(String.format("￥%s元",totalMoney));
        if (orderInfo != null) {
            // A missing appointment fee is read as "0" and rounded to two decimals through divide2
            // before it is subtracted.
            appointmentFee = divide2(Double.parseDouble(StringFormatUtils.defaultValueFormat(orderInfo.getAppointmentFee(), "0")), 1);
        }
        totalPayFee = totalPayFee - appointmentFee;
        if (totalPayFee <= 0) {
            totalPayFee = 0.00;
        }
        String payFee = df.format(totalPayFee);
        needPayText.setText(String.format("￥%s元",payFee));
    }

    /**
     * Coupon items are removed from selectedItems in place, so the items sent for payment and the
     * serials later polled by message 101 are only the ones the user pays for.
     */
    private void createPayOrder() {
        Iterator<CheckItemInfo> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            CheckItemInfo item = iterator.next();
            if (item.isUseCoupon()) {
                iterator.remove();
            }
        }

        if (selectedItems.size() == 0) {
            ToastUtils.show(activity, "请选择要支付的项目");
            return;
        }
        // A result of 0 from the network check means no connection, and nothing is sent.
        if (NetWorkUtils.isNetworkAvailable(getContext()) == 0) {
            ToastUtils.show(activity, "请检测网络是否连接");
            return;
        }
        // The order sent for payment carries only the payable items in place of its full list;
        // the order itself keeps its list.
        List<CheckItemInfo> orderItems = orderInfo.getCheckItemInfoList();
        // Serialization happens inside this call, so restoring the list right afterwards does not
        // change the JSON already built.
        orderInfo.setCheckItemInfoList(selectedItems);
        presenter.createPay(GsonUtils.toJsonStr(orderInfo));
        orderInfo.setCheckItemInfoList(orderItems);
    }

    /**
     * Both values go through Double.toString before BigDecimal, so the decimal shown is rounded
     * rather than its binary expansion. The quotient is rounded half-up to two places, and the
     * rounding is applied again to the result. For example, divide2(12.345, 1) becomes "12.345" /
     * "1", which gives 12.35.
     */
    private double divide2(double dividend, double divisor) {
        BigDecimal dividendDecimal = new BigDecimal(Double.toString(dividend));
        BigDecimal divisorDecimal = new BigDecimal(Double.toString(divisor));
        double quotient = dividendDecimal.divide(divisorDecimal, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        BigDecimal quotientDecimal = new BigDecimal(quotient);
        return quotientDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void getOrderInfoResult(boolean isSuccess, OrderInfoResult result) {
        if (isSuccess) {
            // The current list is emptied first. If the response has no data, the list stays empty
            // and the order info is unchanged.
            checkItems.clear();
            if (result != null && result.getData() != null) {
                fillOrderInfo(result.getData());
            }
        } else {
            serverErr(result.getMessage());
        }
    }

    @Override
    public void showFreeOrder(final OrderInfo order) {
        fillOrderInfo(order);
    }

    @Override
    public void loginOut(final String msg) {
        ToastUtils.show(getHostActivity(), msg);
        clearLoginData();
    }

    @Override
    public void onClick(final View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.linearBack:
                handler.removeMessages(101);
                goBack();
                break;
            case R.id.btnWeiXinPay:
                if (orderInfo != null) {
                    calculateSelectedFee();
                    createPayOrder();
                } else {
                    ToastUtils.show(getContext(), "订单信息获取失败");
                }
                break;
            case R.id.btnCancelOrder:
                // The order can be ended once any item has left state 1. For example, states 1, 1,
                // 2 allow it, while an empty list or all items in state 1 only show a notice.
                boolean anyItemTested = false;
                if (checkItems != null && checkItems.size() > 0) {
                    for (CheckItemInfo checkItem : checkItems) {
                        if (!anyItemTested) {
                            if (checkItem.getState() != 1) {
                                anyItemTested = true;
                            }
                        }
                    }
                }
                if (anyItemTested) {
                    showEndTestDialog();
                } else {
                    showToast("您尚未检测或该订单无需执行完成检测！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one confirmation dialog is kept. Any earlier one is dismissed before the end-test
     * prompt replaces it.
     */
    private void showEndTestDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        Bundle arguments = new Bundle();
        arguments.putString("content", "是否确定结束本次检测？");
        arguments.putString("button_text", "确定");
        arguments.putString("cancel_button_text", "再想想");
        confirmDialog = new MessageDialog();
        confirmDialog.setArguments(arguments);
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishUserOrder(v);
            }
        });
        confirmDialog.show(getParentFragmentManager(), "connect_dialog");
    }

    /**
     * After the brand download is confirmed, the vehicle chooser opens only if Bluetooth is still
     * connected. Otherwise the connect-later dialog is shown. Cancelling does nothing.
     */
    private void showBrandUpdateDialog(String brand) {
        BrandUpdateDialog brandUpdateDialog = new BrandUpdateDialog();
        Bundle arguments = new Bundle();
        arguments.putString("brand", brand);
        brandUpdateDialog.setArguments(arguments);
        brandUpdateDialog.setBrandUpdateListener(new BrandUpdateListener() {
            @Override
            public void onBrandConfirm() {
                if (BluetoothConnectManager.getInstance().isConnected()) {
                    showChooseInfoDialog();
                } else {
                    showConnectLaterDialog();
                }
            }

            @Override
            public void onBrandCancel() {
            }
        });
        brandUpdateDialog.show(getParentFragmentManager(), "brand_update_dlg");
    }

    /**
     * Reuses the confirmDialog field, so this prompt and the end-test prompt never show together.
     * Its button opens the settings screen.
     */
    private void showNoDefaultVciDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        Bundle arguments = new Bundle();
        arguments.putString("content", "检查到您未设定默认VCI设备，\n请前往设置页设置或添加");
        arguments.putString("button_text", "去设置");
        confirmDialog = new MessageDialog();
        confirmDialog.setArguments(arguments);
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmDialog.dismiss();
                showFragmentNew(SettingActivity.class, true);
            }
        });
        confirmDialog.show(getParentFragmentManager(), "connect_dialog");
    }

    @Override
    public void onActivityResultData(final int requestCode, final int resultCode, final @Nullable Bundle data) {
        super.onActivityResultData(requestCode, resultCode, data);
    }

    /**
     * One chooser instance is reused across taps. It is dismissed and shown again, and its confirm
     * listener is set again each time.
     */
    private void showChooseInfoDialog() {
        if (chooseInfoDialog != null) {
            chooseInfoDialog.dismiss();
        }
        if (chooseInfoDialog == null) {
            chooseInfoDialog = new ChooseInfoDialog();
        }
        chooseInfoDialog.setOnConfirmListener(data -> onChooseInfoConfirm(data));
        chooseInfoDialog.show(getParentFragmentManager(), "choose_info");
    }

    /**
     * Nothing is shown while the fragment is not visible. Any earlier connect-later dialog is
     * dismissed first, so at most one is open.
     */
    private void showConnectLaterDialog() {
        if (!isVisible()) {
            return;
        }
        if (connectLaterDialog != null) {
            connectLaterDialog.dismiss();
        }
        connectLaterDialog = new ConnectLaterDialog();
        connectLaterDialog.setOnLaterConnectListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onLaterConnectClick(v);
            }
        });
        connectLaterDialog.show(getParentFragmentManager(), "connect_dialog");
    }

    private void onLaterConnectClick(View v) {
        connectLaterDialog.dismiss();
    }

    /**
     * The chosen vehicle data is passed on to the scan screen with the tapped item's check-type
     * title added. A null result is replaced by an empty Bundle.
     */
    private void onChooseInfoConfirm(Bundle data) {
        chooseInfoDialog.dismiss();
        if (data == null) {
            data = new Bundle();
        }
        if (currentCheckItem != null) {
            data.putString("title", currentCheckItem.getCheckTypeStr());
        }
        // 开始扫描
        replaceFragment(newFragmentWithArgs(ScanTestActivity.class, data));
    }

    /**
     * Saving "start" as the list-from type makes onResume show the default pay layout when the
     * user returns from the scan. The order info is both passed in the arguments and saved to MMKV
     * for the scan screen.
     */
    private void startScanActivity(final CheckItemInfo currentCheckItem) {
        final Bundle args = new Bundle();
        args.putInt("scan_type", currentCheckItem.getCheckType());
        args.putString("orderNum", MMKVUtils.INSTANCE.getSpOrderNum());
        args.putSerializable("OrderInfo", orderInfo);
        args.putString("title",currentCheckItem.getCheckTypeStr());
        MMKVUtils.INSTANCE.saveSpTestListFromType("start");
        MMKVUtils.INSTANCE.saveSpOrderInfo(orderInfo);
        MMKVUtils.INSTANCE.getReserveOrderVoiceState();
        replaceFragment(newFragmentWithArgs(ScanTestActivity.class, args));
    }


    /**
     * A sticky event with priority 1000 is received on the main thread. what 1 means Bluetooth
     * connected and closes the device dialogs. what 2 means disconnected. The sticky event is
     * removed only while the fragment is visible, so an event that arrives while it is hidden is
     * delivered again later.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1000)
    public void onEvent(Message msg) {
        if (msg.what == 1 && isVisible()) {
            EventBus.getDefault().removeStickyEvent(msg);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            if (connectLaterDialog != null) {
                connectLaterDialog.dismiss();
            }
            ToastUtils.show(activity, "蓝牙连接");//已经连接
        } else if (msg.what == 2 && isVisible()) {
            EventBus.getDefault().removeStickyEvent(msg);
            ToastUtils.show(activity, "蓝牙断开");//蓝牙已经断开
        }
    }

    /**
     * Stores the order in this fragment and in MMKV, binds its item list to the adapter, and fills
     * the fee rows. Every item is deselected here, so reloading an order clears any earlier
     * selection.
     */
    private void fillOrderInfo(OrderInfo orderInfo) {
        if (orderInfo != null) {
            DecimalFormat df = new DecimalFormat("#0.00");
            this.orderInfo = orderInfo;
            orderNum = orderInfo.getOrderNum();
            int sourceType = this.orderInfo.getSourceType();
            MMKVUtils.INSTANCE.saveSpOrderNum(orderNum);
            MMKVUtils.INSTANCE.saveSpOrderInfo(orderInfo);
            MMKVUtils.INSTANCE.saveSpServiceCode(this.orderInfo.getServiceCode());
            checkItems = this.orderInfo.getCheckItemInfoList();
            checkItemAdapter.setData(checkItems);
            if (this.orderInfo.getFreeOrder()) {
                payButton.setVisibility(View.GONE);
            } else {
                payButton.setVisibility(View.VISIBLE);
            }
            phoneText.setText(PhoneMaskUtils.maskPhone(this.orderInfo.getPhone()));
            orderNumText.setText(orderNum);
            serverCodeText.setText(this.orderInfo.getServiceCode());
            // Appointment and unpaid fees are rounded to two decimals and have a floor of zero.
            // The paid fee has a floor of zero and is formatted to two decimals, for example
            // "12.5" becomes "12.50".
            double appointmentFee = divide2(Double.parseDouble(StringFormatUtils.defaultValueFormat(this.orderInfo.getAppointmentFee(), "0")), 1);
            String parseAppointmentFee = df.format(appointmentFee > 0 ? appointmentFee : 0.00);
            double unpaidFee = divide2(Double.parseDouble(StringFormatUtils.defaultValueFormat(this.orderInfo.getUnpaidFee(), "0")), 1);
            unpaidFee = unpaidFee > 0 ? unpaidFee : 0.00;
            double paidFee = Double.parseDouble(StringFormatUtils.defaultValueFormat(this.orderInfo.getPaidFee(), "0"));
            paidFee = paidFee > 0 ? paidFee : 0.00;

            double freeMoney = Double.parseDouble(StringFormatUtils.defaultValueFormat(this.orderInfo.getCouponOffsetFee(), "0"));
            paidFee = paidFee > 0 ? paidFee : 0.00;
            // Each item is given the order's source type, and the scan also detects whether any
            // item already has a report serial.
            for (int i = 0; i < checkItems.size(); i++) {
                CheckItemInfo checkItem = checkItems.get(i);
                checkItem.setSelect(false);
                if (!hasReportSn) {
                    if (!TextUtils.isEmpty(checkItem.getReportSn())) { hasReportSn = true; }
                }
                checkItem.setSourceType(sourceType);
            }
            LoginInfo loginInfo = MMKVUtils.INSTANCE.getSpLoginInfo();
            // The layout is chosen in order of priority: a whitelisted login first, then an order
            // with source type 1, then whether any report already exists.
            if (loginInfo != null && loginInfo.isWhiteUser()) {//白名单显示
                showWhiteUserLayout();
            } else if (this.orderInfo.getSourceType() == 1) {
                showNoPayLayout();
            } else {
                if (hasReportSn) {//已检测
                    showPayButtons();
                } else {//未检测
                    showDefaultPayLayout();
                }
            }
            df.format(unpaidFee);
            String paidFeeText = df.format(paidFee);
            String freeFee = df.format(freeMoney);

            // The deposit, paid and coupon rows are shown as deductions. The payable row is reset
            // to "￥0元" until calculateSelectedFee runs again.
            needDepositText.setText(String.format("-￥%s元",parseAppointmentFee));
            paidNumText.setText(String.format("-￥%s元",paidFeeText));
            freeMoneyText.setText(String.format("-￥%s元",freeFee));
            needPayText.setText(String.format("￥%s元",0));
        }
    }

    /**
     * Polling stops whenever the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(101);
    }

    /**
     * On every resume the screen reconnects the default device, picks a layout from the stored
     * login and list-from type, and reloads the order. Because of this, returning from a scan
     * refreshes the items and fees.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionBarVisibility(View.VISIBLE);
        ScanPhoneVciInfo deviceInfo = MMKVUtils.INSTANCE.getSpDefaultDevice();
        presenter.connectDefaultDevice(C90Application.getInstance().getDataTransferService(), deviceInfo);
        String orderNumber = MMKVUtils.INSTANCE.getSpOrderNum();
        String type = MMKVUtils.INSTANCE.getSpTestListFromType();
        testListFromType = type;
        if (orderNumber != null) {
            orderNum = orderNumber;
        }
        serviceCode = MMKVUtils.INSTANCE.getSpServiceCode();
        LoginInfo info = MMKVUtils.INSTANCE.getSpLoginInfo();
        // A whitelisted user always gets the layout without fees. Otherwise an already loaded
        // source-type-1 order gets the layout without the pay button, a return from a started scan
        // gets the default layout, and anything else gets the pay buttons.
        if (info != null && info.isWhiteUser()) {
            showWhiteUserLayout();
        } else {
            if (orderInfo != null && orderInfo.getSourceType() == 1) {
                showNoPayLayout();
            } else if (TextUtils.equals(testListFromType, "start")) {
                showDefaultPayLayout();
            } else {
                showPayButtons();
            }
        }

        // A stored order number reloads that order with the stored service code. Without one, the
        // list is emptied and a free order is requested.
        if (!TextUtils.isEmpty(orderNum)) {
            presenter.getPayOrder(orderNum,serviceCode);
            orderNumText.setText(orderNum);
        } else {
            checkItems.clear();
            presenter.loadFreeOrder();
        }
        // Missing login info logs the user out. Otherwise the login's default device is stored as
        // the default device and connected.
        if (info == null) {
            loginOut("信息已更改，请重新登录");
        } else {
            MMKVUtils.INSTANCE.saveSpDefaultDevice(info.getDefaultDevice());
            presenter.connectDefaultDevice(C90Application.getInstance().getDataTransferService(), info.getDefaultDevice());
        }

    }

    /**
     * Removes every pending message, including the pay poll, and closes the dialogs this fragment
     * still holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (qrCodeDialog != null) {
            qrCodeDialog.dismiss();
        }
    }

    /**
     * Whitelisted users see no deposit or total rows and no pay button, but they can still start a
     * scan or end the order.
     */
    private void showWhiteUserLayout() {
        depositTitleText.setVisibility(View.GONE);
        totalMoneyText.setVisibility(View.GONE);
        feeTitleText.setVisibility(View.GONE);
        needDepositText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        startScanButton.setVisibility(View.VISIBLE);

    }

    /**
     * Used after returning from a started scan. The fee rows are shown, but there is no pay
     * button.
     */
    private void showDefaultPayLayout() {
        depositTitleText.setVisibility(View.VISIBLE);
        totalMoneyText.setVisibility(View.VISIBLE);
        feeTitleText.setVisibility(View.VISIBLE);
        needDepositText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        startScanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used once reports exist. The start-scan button is hidden, and the pay button shows only for
     * a loaded order that is neither free nor fully covered by coupons.
     */
    private void showPayButtons() {
        depositTitleText.setVisibility(View.VISIBLE);
        totalMoneyText.setVisibility(View.VISIBLE);
        feeTitleText.setVisibility(View.VISIBLE);
        needDepositText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        if (orderInfo == null || orderInfo.getFreeOrder() || orderInfo.isCouponAllFree()) {
            payButton.setVisibility(View.GONE);
        } else { payButton.setVisibility(View.VISIBLE); }
        startScanButton.setVisibility(View.GONE);
    }

    /**
     * Used for orders with source type 1, which are not paid on this screen. The visibility is the
     * same as in the default layout.
     */
    private void showNoPayLayout() {
        depositTitleText.setVisibility(View.VISIBLE);
        totalMoneyText.setVisibility(View.VISIBLE);
        feeTitleText.setVisibility(View.VISIBLE);
        needDepositText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        startScanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Colors the status bar in the header color through both status bar helpers. If Bluetooth is
     * switched off, it also offers the connect-later dialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Operator statusBarOperator = UltimateBarX.statusBar(this);
        statusBarOperator.fitWindow(true);
        statusBarOperator.light(false);
        statusBarOperator.colorRes(R.color.color_FFAC0F);
        statusBarOperator.apply();
        if (getHostActivity() != null){
            StatusBarUtil.setColor(requireActivity(), getResources().getColor(R.color.color_FFAC0F));

            StatusBarUtil.setLightMode(requireActivity());
        }
        if (!BluetoothConnectManager.getInstance().isBluetoothEnabled()) {
            showConnectLaterDialog();
        }
    }

    /**
     * The stored cache belongs to the order number saved in MMKV. Opening a different order, or
     * none, wipes the stored scan results, report QRs, VIN, DataDb cache and ScanConfig maps.
     * Reopening the same order instead reloads missing values from DataDb.
     */
    private void restoreFromArguments() {
        if (getArguments() != null) {
            testListFromType = MMKVUtils.INSTANCE.getSpTestListFromType();
           orderNum = StringFormatUtils.defaultValueFormat(getArguments().getString("orderNum"), "");
           serviceCode = StringFormatUtils.defaultValueFormat(getArguments().getString("serverCode"), "");
        }
        // An empty order number counts as a new order, so the caches are always wiped when there
        // is no order.
        if (TextUtils.isEmpty(orderNum) || !TextUtils.equals(orderNum, MMKVUtils.INSTANCE.getSpOrderNum())) {
            MMKVUtils.INSTANCE.removeNormalScanResult();
            MMKVUtils.INSTANCE.removeObdScanResult();
            clearCache(DataDb.getInstance());
            MMKVUtils.INSTANCE.removeAllScanReportQr();
            MMKVUtils.INSTANCE.removeSecondHandScanReportQr();
            MMKVUtils.INSTANCE.removeObdScanReportQr();
            MMKVUtils.INSTANCE.removeSpecialScanReportQr();
            MMKVUtils.INSTANCE.saveVIN(null);
            ScanConfig.mReportInfoMap.clear();
            ScanConfig.mRspDiagnoseUploadMap.clear();
            ScanConfig.mRspDsPayCreateInfoMap.clear();
            MMKVUtils.INSTANCE.saveSpOrderNum(orderNum);
            return;
        }
        // Scan results are cached in DataDb under keys that end with the order number. They are
        // loaded only when MMKV no longer holds them.
        if (MMKVUtils.INSTANCE.getNormalScanResult() == null) {
            MMKVUtils.INSTANCE.saveNormalScanResult(readCache(DataDb.getInstance(), "reportNormalScanResult" + orderNum, ScanResult.class, null));
        }
        if (MMKVUtils.INSTANCE.getObdScanResult() == null) {
            MMKVUtils.INSTANCE.saveObdScanResult(readCache(DataDb.getInstance(), "reportObdScanResult" + orderNum, ScanResult.class, null));
        }
        // Valuation selections are cached under fixed keys and are filled only into ScanConfig
        // fields that are still null.
        if (ScanConfig.mValuationBrand == null) {
            ScanConfig.mValuationBrand = readCache(DataDb.getInstance(), "ValuationBrand", ValuationVehicle.class, null);
        }
        if (ScanConfig.mValuationSeries == null) {
            ScanConfig.mValuationSeries = readCache(DataDb.getInstance(), "ValuationSeries", ValuationVehicle.class, null);
        }
        if (ScanConfig.mValuationVehicle == null) {
            ScanConfig.mValuationVehicle = readCache(DataDb.getInstance(), "ValuationVehicle", ValuationVehicle.class, null);
        }
        if (ScanConfig.mValuationProvince == null) {
            ScanConfig.mValuationProvince = readCache(DataDb.getInstance(), "ValuationProvince", ValuationArea.class, null);
        }
        if (ScanConfig.mValuationCity == null) {
            ScanConfig.mValuationCity = readCache(DataDb.getInstance(), "ValuationCity", ValuationArea.class, null);
        }
        if (ScanConfig.mValuationLicenseDate == null) {
            ScanConfig.mValuationLicenseDate = readCache(DataDb.getInstance(), "ValuationLicenseDate", ValuationLicenseDate.class, null);
        }
        if (ScanConfig.mValuationMileage == null) {
            ScanConfig.mValuationMileage = readCache(DataDb.getInstance(), "ValuationMileage", String.class, null);
        }
        // The order number is saved on both paths, so MMKV always names the order whose cache is
        // now loaded.
        MMKVUtils.INSTANCE.saveSpOrderNum(orderNum);
    }
}
