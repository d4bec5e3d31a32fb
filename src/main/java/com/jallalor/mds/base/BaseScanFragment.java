/*
 * Serves as the base for fragments hosted in a ScanBaseActivity, sharing that host's chrome views,
 * dialogs, caches and navigation. onAttach caches the host, onCreate loads the "shared_file" prefs
 * into the global AppConfig flags, and onCreateView builds the layout once and reuses it
 * afterwards. Each onResume registers with EventBus, re-runs initHostViews, dismisses the host's
 * dialogs and makes this fragment the host's result listener; onDestroy unregisters. On a
 * Bluetooth drop, showDisconnectDialog clears protocol data and shows a five-second countdown
 * dialog with this fragment as its callback, and timingDlgDismiss then posts a state, refreshes
 * the host and runs logoutAndReset, which wipes session and vehicle state before moving to another
 * screen.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.jallalor.mds.activity.ScanMainActivity;
import com.jallalor.mds.dialog.TimingDialogListener;
import com.jallalor.mds.fragment.AutoMatchFragment;
import com.jallalor.mds.fragment.SecureScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.scanphone.ScanPhoneLoginActivity;
import com.jallalor.mds.sdk.verify.contract.ActivateInfoStore;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.protocol.ProtocolManager;
import com.jallalor.mds.sdk.scan.cache.db.CacheBaseDb;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.ruffian.library.widget.RTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply their own layout and host-chrome setup; push, replace and new-fragment calls
 * all end in the host's addFragment through the private showFragment.
 */
public abstract class BaseScanFragment extends Fragment implements ActivateInfoStore.LoginCallback, TimingDialogListener.Builder.Callback, View.OnClickListener, ScanBaseActivity.ActivityResultListener {
    protected ScanBaseActivity activity;
    /**
     * Written only by setCallback; setCallbackData dereferences it, so setCallback must run before
     * any call to setCallbackData.
     */
    private ScanBaseActivity.FragmentOptions activityCallback;
    /**
     * Kept for the whole life of the fragment instance, so initView runs once even when the view
     * is torn down and rebuilt, for example when returning from the back stack.
     */
    public View rootView;
    /**
     * shared文件
     */
    protected SharedPrefsStore sharedPrefs;
    /**
     * 提示框
     */
    protected static Dialog loadingDialog;

    /**
     * Called only while rootView is still null; the View it returns is reused for every later
     * onCreateView.
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);
    protected abstract void initHostViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity is not a ScanBaseActivity, so
        // this fragment can only live inside one.
        this.activity = (ScanBaseActivity) context;
    }

    public ScanBaseActivity getScanActivity() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after onAttach; both AppConfig
        // flags are global and are overwritten from the stored prefs each time any subclass is
        // created.
        sharedPrefs = SharedPrefsStore.getInstance(getActivity(), "shared_file");
        AppConfig.hasLogin = sharedPrefs.isReadThrough();
        AppConfig.isDebugBuild = sharedPrefs.isLocalReadThrough();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initHostViews() runs here and again in every onResume(), so subclasses must tolerate
        // repeated calls.
        setLogoClickable(false);
        initHostViews();
        // Reusing rootView keeps whatever state its child views hold across view recreation
        // instead of inflating fresh ones.
        if(rootView==null){
            rootView= initView(inflater,container);
        }
        // A reused rootView can still be attached to the container of the previous view lifecycle;
        // returning it with a parent makes the FragmentManager's addView throw
        // IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts from the first onResume until onDestroy, so a fragment that is
        // stopped but still on the back stack keeps receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterEventBus();
    }


    @Override
    public void onResume() {
        super.onResume();

        // registerEventBus checks isRegistered first, so calling it on every resume is harmless.
        registerEventBus();

        initHostViews();

        refreshMainLayout();
        refreshMainMenu();

        // Whichever fragment resumed most recently is the one handed to the host here.
        activity.setResultListener(this);
    }

    @Override
    public void showUnloginDialog() {

    }

    @Override
    public void loginAgain() {

    }

    @Override
    public void timingDlgDismiss(DataStreamRequest request) {
        // The state is posted only when the heartbeat ds-state pref is on; the host's dialogs are
        // dismissed before logoutAndReset tears the session down and navigates away.
        postDsState(3, null);

        refreshMainLayout();
        refreshMainMenu();

        logoutAndReset();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Like every host-chrome helper below, this does nothing when the fragment is not attached or
     * the host layout lacks the id, so a host without that piece of chrome is tolerated.
     */
    protected void setMainLeftBackBtClOnClickListener(View.OnClickListener listener){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_back_cl) != null) {
                this.activity.findViewById(R.id.scan_main_left_back_cl).setOnClickListener(listener);
            }
        }
    }

    protected void setMainLeftJbtLogoOnClickListener(View.OnClickListener listener){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_jbt_logo_iv) != null) {
                this.activity.findViewById(R.id.scan_main_left_jbt_logo_iv).setOnClickListener(listener);
            }
        }
    }

    /**
     * This sets a click listener on ds_ttz_login_v and does not change its visibility;
     * setTtzLoginVisibility below is the one that toggles it.
     */
    protected void setTTZLoginVisibility(View.OnClickListener listener){
        if (activity != null) {
            if (activity.findViewById(R.id.ds_ttz_login_v) != null) {
                this.activity.findViewById(R.id.ds_ttz_login_v).setOnClickListener(listener);
            }
        }
    }

    protected void setAutoIntoScanVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.auto_into_scan_ll) != null) {
                this.activity.findViewById(R.id.auto_into_scan_ll).setVisibility(visibility);
            }
        }
    }

    protected void setTtzLoginVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.ds_ttz_login_v) != null) {
                this.activity.findViewById(R.id.ds_ttz_login_v).setVisibility(visibility);
            }
        }
    }

    protected void setSpaceLineVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.space_line) != null) {
                this.activity.findViewById(R.id.space_line).setVisibility(visibility);
            }
        }
    }

    protected void setLogoVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_jbt_logo_iv) != null) {
                this.activity.findViewById(R.id.scan_main_left_jbt_logo_iv).setVisibility(visibility);
            }
        }
    }

    /**
     * Clickable and focusable are switched together. onCreateView calls this with false, so the
     * logo stays inert after each view creation until a subclass turns it back on.
     */
    protected void setLogoClickable(boolean clickable){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_jbt_logo_iv) != null) {
                ImageView logoIv = this.activity.findViewById(R.id.scan_main_left_jbt_logo_iv);
                logoIv.setClickable(clickable);
                logoIv.setFocusable(clickable);
            }
        }
    }

    protected void setBackVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_back_cl) != null) {
                this.activity.findViewById(R.id.scan_main_left_back_cl).setVisibility(visibility);
            }
        }
    }

    protected void setExitVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_exit_iv) != null) {
                this.activity.findViewById(R.id.scan_exit_iv).setVisibility(visibility);
            }
        }
    }

    protected void setMainTitleVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.main_title) != null) {
                this.activity.findViewById(R.id.main_title).setVisibility(visibility);
            }
        }
    }

    protected void setActionBarVisibility(int visibility){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_top_action_bar_cl) != null) {
                this.activity.findViewById(R.id.scan_top_action_bar_cl).setVisibility(visibility);
            }
        }
    }

    /**
     * Has an effect only when the host is a ScanMainActivity; other hosts ignore it.
     */
    protected void setScanMainTab(int contactVisibility){
        if (activity != null) {
            if (activity instanceof ScanMainActivity){
                ((ScanMainActivity) activity).setContactVisibility(contactVisibility);
            }
        }
    }

    /**
     * color must be a color resource id, because it is resolved through getResources().getColor. A
     * raw ARGB int such as 0xFFFFFFFF is not a valid id and throws Resources.NotFoundException.
     */
    protected void setMainLayoutBackground(int color){
        if (activity != null) {
            if (activity.findViewById(R.id.main_layout_cl) != null) {
                this.activity.findViewById(R.id.main_layout_cl).setBackgroundColor(getResources().getColor(color));
            }
        }
    }

    /**
     * The getters in this group return null when the fragment is detached or the id is missing, so
     * callers must null-check the result.
     */
    protected View getMainLeftBackView(){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_back_cl) != null) {
                return this.activity.findViewById(R.id.scan_main_left_back_cl);
            }
        }
        return null;
    }

    protected View getLogoView(){
        if (activity != null) {
            if (activity.findViewById(R.id.scan_main_left_jbt_logo_iv) != null) {
                return this.activity.findViewById(R.id.scan_main_left_jbt_logo_iv);
            }
        }
        return null;
    }

    /**
     * The cast throws ClassCastException if the host layout binds img_count_down to a view that is
     * not an ImageView; the same holds for the other typed getters below.
     */
    protected ImageView getCountDownImage(){
        if (activity != null) {
            if (activity.findViewById(R.id.img_count_down) != null) {
                return (ImageView) this.activity.findViewById(R.id.img_count_down);
            }
        }
        return null;
    }

    protected LinearLayout getAutoIntoScanLayout(){
        if (activity != null) {
            if (activity.findViewById(R.id.auto_into_scan_ll) != null) {
                return (LinearLayout) this.activity.findViewById(R.id.auto_into_scan_ll);
            }
        }
        return null;
    }

    protected TextView getMainTitleView(){
        if (activity != null) {
            if (activity.findViewById(R.id.main_title) != null) {
                return (TextView) this.activity.findViewById(R.id.main_title);
            }
        }
        return null;
    }

    protected TextView getAutoIntoScanTextView(){
        if (activity != null) {
            if (activity.findViewById(R.id.auto_into_scan_tv) != null) {
                return (TextView) this.activity.findViewById(R.id.auto_into_scan_tv);
            }
        }
        return null;
    }

    protected void showMessageDialog(String message){
        // isAdded() keeps the dialog from being built against an activity that this fragment has
        // already left.
        if(isAdded() && getActivity() != null){
            LoadingDialog.show(getActivity(), message,
                    true,
                    false, false, null);
        }
    }

    /**
     * loadingDialog is static, so a single reference is shared by every BaseScanFragment;
     * dismissing it first closes any dialog that another fragment left open.
     */
    protected void showDisconnectDialog(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }

        if(getActivity()!=null){
            dismissLoadingDialog();

            // Protocol buffers are cleared before the dialog appears, so no stale stream data
            // survives the lost connection.
            clearProtocolData();
            TimingDialogListener.Builder builder = new TimingDialogListener
                    .Builder(getActivity());
            builder.setCaption(getString(R.string.str_alert_info_caption));
            builder.setMessage(getString(R.string.bluetooth_disconnected_will_return_home));
            builder.setCountDownSeconds(5);
            builder.setContext(getContext());

            // This fragment implements the builder's Callback, so its timingDlgDismiss override is
            // the handler the dialog receives.
            builder.setCallback(this);
            builder.setAutoDismiss(false);
            // Kept in the static field so a later dismissLoadingDialog or a second disconnect can
            // close it; setCancelable(false) stops the back key or an outside touch from closing
            // it early.
            loadingDialog = builder.build();
            loadingDialog.setOwnerActivity(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        }
    }

    @Override
    public SharedPrefsStore getSharedFileUtils() {
        return sharedPrefs;
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Message message) {
    }

    /**
     * 注册EventBus
     */
    protected void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(BaseScanFragment.this)) {
            EventBus.getDefault().register(BaseScanFragment.this);
        }
    }

    /**
     * 注销EventBus
     */
    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(BaseScanFragment.this)) {
            EventBus.getDefault().unregister(BaseScanFragment.this);
        }
    }

    /**
     * Strings are stored verbatim and any other object as Gson JSON, so saveCache(db, "k", "abc")
     * stores abc, not a quoted JSON string; a null value stores null.
     */
    protected void saveCache(CacheBaseDb db, String key, Object value) {
        String storedValue = null;

        if (value != null) {
            if (value instanceof String) {
                storedValue = (String) value;
            } else {
                storedValue = GsonUtils.toJsonStr(value);
            }
        }
        db.saveValue(key, storedValue);
    }

    /**
     * 读取缓存
     *
     * @param db           缓存数据库
     * @param key          关键词
     * @param returnBeanCl 返回对象
     * @param defaultValue 默认值，如果值为null，则返回该参数
     * @return 读取到的值
     */
    public <T> T readCache(CacheBaseDb db, String key, Class<T> returnBeanCl, T defaultValue) {
        // Returns defaultValue when the key is absent or the stored text is not valid JSON for
        // returnBeanCl. A String comes back as saveCache stored it. Exceptions other than
        // JsonSyntaxException propagate.
        T returnBean = defaultValue;
        String storedValue = db.readValue(key, null);
        if (storedValue != null) {
            try {
                // String.class bypasses Gson so that a string saved verbatim by saveCache comes
                // back exactly as stored; any other class is parsed from JSON.
                returnBean = returnBeanCl == String.class ? returnBeanCl.cast(storedValue) : GsonUtils.fromJson(storedValue, returnBeanCl);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return returnBean;
    }

    /**
     * clear the cache data
     *
     * @param db mCacheDb
     */
    public void clearCache(CacheBaseDb db) {
        // Clears every entry in the given db, not a single key.
        db.clearData();
    }

    /**
     * clear Activity state
     */
    protected void clearScanState() {
        activity.popToRoot();
    }

    /**
     * 清除数据缓存
     */
    protected void clearProtocolData() {
        // Both the static byte-level state and the ProtocolManager singleton are reset so a new
        // session starts empty.
        ByteUtils.reset();
        ProtocolManager.getInstance().clearData();
    }

    /**
     * 清除登录信息
     */
    protected void clearLoginData() {
        //清除登录信息
        MMKVUtils.INSTANCE.clearSpLoginInfo();
        //清除默认设备信息
        MMKVUtils.INSTANCE.removeSpDefaultDevice();

        MMKVUtils.INSTANCE.removeScanPhoneToken();

        // Resets the init-confirmation pref along with the MMKV login, device, menu and team
        // entries around it.
        sharedPrefs.setScanInitConfirm(false);

        MMKVUtils.INSTANCE.removeSpInitializeInfo();
        MMKVUtils.INSTANCE.removeGetOrderMenuGroup();
        MMKVUtils.INSTANCE.removeMainMenuGroup();
        MMKVUtils.INSTANCE.removeMeMenuGroup();
        MMKVUtils.INSTANCE.removeSpUserType();
        MMKVUtils.INSTANCE.removeTeamToken();
        MMKVUtils.INSTANCE.removeTeamEmpId();

        ScanConfig.mInitCheckCode = null;

        // 关闭设备连接
        if (BluetoothConnectManager.getInstance().isConnected()) {
            BluetoothConnectManager.getInstance().disconnect();
        }

        BluetoothConnectManager mBluetoothManager = BluetoothConnectManager.getInstance();

        // Clearing the stored serial and turning off both auto-connect and auto-reconnect leaves
        // the manager with no device to reconnect to.
        mBluetoothManager.setConnectSn("");
        mBluetoothManager.setAutoConnect(false);
        mBluetoothManager.setAutoReconnect(false);

        if (TextUtils.equals("IMS_SCAN_PHONE", "IMS_HJG_C100")) {
            startActivityAndFinish(ScanPhoneLoginActivity.class);
        }
    }

    public void showOrderSettingView(View view) {
        // Unlike the host helpers, the helpers from here on search the passed view without null
        // checks, so the view must contain the id or a NullPointerException follows.
        View getOrderJbtV = view.findViewById(R.id.sp_get_order_setting_jbt_v);
        getOrderJbtV.setVisibility(View.VISIBLE);
    }

    public void setOrderSettingClickListener(View view, View.OnClickListener listener) {
        View getOrderJbtV = view.findViewById(R.id.sp_get_order_setting_jbt_v);
        getOrderJbtV.setOnClickListener(listener);
    }

    public void setBackIcon(View view, int icBack) {
        ImageView imageView = view.findViewById(R.id.ivBack);
        imageView.setVisibility(View.VISIBLE);
        // Glide.with(this) ties the load to this fragment's lifecycle; icBack is a drawable
        // resource id.
        Glide.with(this).load(icBack).into(imageView);
    }

    public void setBackText(View view, String string) {
        TextView textView = view.findViewById(R.id.tvBack);
        textView.setVisibility(View.VISIBLE);
        textView.setText(string);
    }

    public void setBackClickListener(View view, View.OnClickListener listener) {
        LinearLayout layout = view.findViewById(R.id.linearBack);
        layout.setOnClickListener(listener);
    }

    /**
     * Hides the status and navigation bars. From KITKAT on it uses sticky immersive mode, which
     * puts the bars back hidden after a swipe; older versions fall back to low-profile flags.
     */
    public void setFullScreen() {

        int uiFlags;
        int currentApiVersion = Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        // Skipped when the fragment is detached or its activity has no window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiFlags);

            // The window attributes get only hide-navigation and immersive, while the decor view
            // above holds the full set of flags; FLAG_FULLSCREEN additionally hides the status bar
            // at window level.
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.systemUiVisibility = flag;

            getActivity().getWindow().setAttributes(params);

            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setMessageClickListener(View view, View.OnClickListener listener) {
        view.findViewById(R.id.message_fl).setOnClickListener(listener);
    }

    public void showMessageView(View view) {
        View messageFl = view.findViewById(R.id.message_fl);
        messageFl.setVisibility(View.VISIBLE);
        view.findViewById(R.id.message_fl).setVisibility(View.VISIBLE);
    }

    public void setWithdrawClick(View view, View.OnClickListener listener) {
        RTextView textView = view.findViewById(R.id.withdraw_rtv);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(listener);
    }

    public void setWithdrawPwdClick(View view, View.OnClickListener listener) {
        TextView textView = view.findViewById(R.id.set_withdraw_pwd_tv);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(listener);
    }

    /**
     * The header is made visible only here, so a title must be set for the header to appear.
     */
    public void setHeaderTitle(View view, String title) {
        TextView textView = view.findViewById(R.id.tvMainTitle);
        textView.setText(title);
        RelativeLayout relativeLayout = view.findViewById(R.id.relativelayout_header);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(View view, int color) {
        TextView textView = view.findViewById(R.id.tvMainTitle);
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * color is a resource id, applied to both the header background and its bottom line so the two
     * match.
     */
    public void setHeaderColor(View view, int color) {
        RelativeLayout relativeLayout = view.findViewById(R.id.relativelayout_header);
        view.findViewById(R.id.title_bottom_line).setBackgroundColor(getResources().getColor(color));
        relativeLayout.setBackgroundColor(getResources().getColor(color));
    }

    public void setRightIcon(View view, int icRight) {
        ImageView imageView = view.findViewById(R.id.ivRight);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(icRight).into(imageView);
    }

    public void setRightButtonText(View view, String title) {
        Button button = view.findViewById(R.id.bnRight);
        button.setVisibility(View.VISIBLE);
        button.setText(title);
    }

    public void setRightClickListener(View view, View.OnClickListener listener) {
        LinearLayout linearLayout = view.findViewById(R.id.linearRight);
        linearLayout.setOnClickListener(listener);
    }

    /**
     * Type 2 selects the OBD prefix and any other value the normal one: for example (2, "A1")
     * gives "reportObdScanResultA1" and (1, "A1") gives "reportNormalScanResultA1". A null value
     * is appended as the text "null".
     */
    protected String buildScanResultKey(int reportScanType, String value) {
        // 常规扫描和OBD扫描使用不同的key
        String key = "";
        if (reportScanType == 2) {
            key = "reportObdScanResult";
        } else {
            key = "reportNormalScanResult";
        }
        key += value;

        return key;
    }

    /**
     * 刷新全局布局
     */
    protected void refreshMainLayout() {
        // Outside a ScanMainActivity host this does nothing; refreshMainMenu below follows the
        // same rule for the contact dialog.
        if (activity != null) {
            if (activity instanceof ScanMainActivity){
                ((ScanMainActivity) activity).dismissExitDialog();
            }
        }
    }

    /**
     * 刷新主菜单
     */
    protected void refreshMainMenu() {
        if (activity != null) {
            if (activity instanceof ScanMainActivity){
                ((ScanMainActivity) activity).dismissContactDialog();
            }
        }
    }

    /**
     * 关闭提示框（仅在可见时），并刷新全局布局和主菜单
     */
    protected void dismissLoadingDialog() {
        // The static field still refers to the dialog after it is dismissed; the host refresh runs
        // even when the dialog stays open because the fragment is hidden.
        if (loadingDialog != null && isVisible()) {
            loadingDialog.dismiss();
        }
        refreshMainLayout();
        refreshMainMenu();
    }

    /**
     * 清除连接和车辆数据，并按版本返回对应页面
     */
    protected void logoutAndReset() {
        // The host's current-fragment reference is cleared first, so nothing points at a fragment
        // from the session being torn down.
        if (getActivity() instanceof ScanMainActivity){
            ((ScanMainActivity) getActivity()).setCurrentFragment(null);
        }
        LoadingDialog.dismiss();
        // 清除数据
        ProtocolManager.getInstance().clearData();
        // 关闭DS协议
        ProtocolJNI.unRegister();
        // Runs after the protocol shutdown, so host dialogs are dismissed only once the data is
        // already gone.
        dismissLoadingDialog();
        // 清除Activity状态
        if (!TextUtils.equals("IMS_SCAN_PHONE", "IMS_HJG_C100")) {
            clearScanState();
        }
        // 清除车辆信息
        MMKVUtils.INSTANCE.saveVIN(null);
        // Every piece of vehicle and valuation context is reset so the next session does not
        // inherit the previous vehicle.
        ScanConfig.mVehicleNum = null;
        ScanConfig.mValuationBrand = null;
        ScanConfig.mValuationSeries = null;
        ScanConfig.mValuationVehicle = null;
        ScanConfig.mValuationProvince = null;
        ScanConfig.mValuationCity = null;
        ScanConfig.mValuationLicenseDate = null;
        ScanConfig.mValuationMileage = null;
        ScanConfig.mPassportInfo = null;
        // 车系信息
        ScanConfig.mValuation = null;
        // These maps are emptied rather than nulled, so later code can keep using the same
        // instances; clear() requires that they are non-null.
        ScanConfig.mReportInfoMap.clear();
        // 清除应用诊断返回结果
        ScanConfig.mRspDiagnoseUploadMap.clear();
        ScanConfig.mRspDsPayCreateInfoMap.clear();

        ScanConfig.mWeiXinCodeBytes = null;
        // 清除部件扫描项对应的上报数据
        MMKVUtils.INSTANCE.removeScanPhoneClearCodeReport();
        MMKVUtils.INSTANCE.removeNormalScanResult();
        MMKVUtils.INSTANCE.removeObdScanResult();

        //清除业务ID
        MMKVUtils.INSTANCE.removeSpOrderNum();

        MMKVUtils.INSTANCE.removeSpTestListFromType();

        if(TextUtils.equals("IMS_SECURE", "IMS_HJG_C100")){
            activity.pushFragmentOfClass(SecureScanFragment.class,false);
        } else if(TextUtils.equals("IMS_SCAN", "IMS_HJG_C100")){
            MMKVUtils.INSTANCE.saveIsAutoMatch(true);
            activity.pushFragmentOfClass(AutoMatchFragment.class,false);
        } else if(TextUtils.equals("IMS_SCAN_PHONE", "IMS_HJG_C100")){
            openScanPhoneHome();
        } else{
            goBack();
        }
        if (TextUtils.equals("IMS_HJG_C100", "IMS_SCAN") || TextUtils.equals("IMS_SECURE", "IMS_HJG_C100")) {
            setFullScreen();
        }

    }

    protected void postDsState(int state, String content) {
        // Nothing is posted unless the heartbeat ds-state pref is enabled; otherwise the call is a
        // no-op.
        if (sharedPrefs.isHeartBeatDsState()) {
            Bundle bundle = new Bundle();
            bundle.putInt("ds_state", state);
            bundle.putString("ds_state_content", content);

            // The state is sent under "ds_state_message" with keys "ds_state" and
            // "ds_state_content"; a null content is stored as a null string in the bundle.
            cn.leo.messenger.MagicMessenger.post("ds_state_message", bundle);
        }
    }

    protected void clearWidgetState() {
        LoadingDialog.dismiss();
    }

    private <T extends BaseScanFragment> void showFragment(T fragment, boolean addToStack, int rootResId) {
        // Every push, replace and new-fragment variant below ends here, passing this fragment as
        // the source and a root container id, which most of them leave at -1.
        activity.addFragment(this,fragment, addToStack, rootResId);
    }

    public void setFragmentVisible(boolean isShow){
        // Uses the host's attachFragment with container -1 to show or hide this fragment.
        activity.attachFragment(this, isShow, -1);
    }

    public void showFragmentVisible(){
        setFragmentVisible(true);
    }

    public final <T extends BaseScanFragment> void pushFragment(T fragment, boolean addToStack){
        showFragment(fragment, addToStack, -1);
    }

    public final <T extends BaseScanFragment> void pushFragmentAt(T fragment, int rootResId){
        // Always adds to the back stack, unlike pushFragment, whose caller chooses.
        showFragment(fragment, true, rootResId);
    }

    public final <T extends BaseScanFragment> void replaceFragment(T fragment){
        // Makes the same call as pushFragment(fragment, true); it goes through addFragment as
        // well.
        showFragment(fragment, true, -1);
    }

    public final <T extends BaseScanFragment> void newFragmentAt(Class<T> instance, int rootResId){
        try {
            // Class.newInstance needs a public no-argument constructor; if creation fails the
            // exception is printed and nothing is shown.
            T fragment = instance.newInstance();
            showFragment(fragment, true, rootResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final <T extends BaseScanFragment> T newFragment(Class<T> instance){
        // Creates the fragment only and does not show it; the caller still has to push it. With
        // null args, getArguments() on the new fragment is null.
        return (T) Fragment.instantiate(getContext(), instance.getName(), null);
    }

    public final <T extends BaseScanFragment> T newFragmentWithArgs(Class<T> instance, Bundle args){
        return (T) Fragment.instantiate(getContext(), instance.getName(), args);
    }

    public final <T extends BaseScanFragment> void showFragmentNoArgs(Class<T> instance){
        try {
            T fragment = instance.newInstance();
            showFragment(fragment, true, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final <T extends BaseScanFragment> void showFragmentNew(Class<T> instance, boolean addToStack){
        try {
            T fragment = instance.newInstance();
            showFragment(fragment, addToStack, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final <T extends Activity> void startActivityAndFinish(Class<T> cls){
        // The new activity is started from the host before the host finishes, so the user cannot
        // go back to it.
        startActivity(new Intent(activity, cls));
        activity.finish();
    }

    /**
     * Empty default; subclasses override it to handle results the host passes to its registered
     * listener.
     */
    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent intent) {

    }

    public void onActivityResultData(int requestCode, int resultCode, @Nullable Bundle data){

    }

    /**
     * The result is written into the FragmentOptions that the host supplied through setCallback.
     */
    protected final void setCallbackData(int resultCode, @NonNull Bundle data){
        activityCallback.resultCode = resultCode;
        activityCallback.resultData = data;
    }

    public void removeFromActivity(){
        activity.removeFragment(this);
    }

    /**
     * Package-private and final, so only code in this package can attach the options object.
     */
    final void setCallback(@NonNull ScanBaseActivity.FragmentOptions callback){
        activityCallback = callback;
    }

    public void goBack(){
        // Going back is left to the host's back handling rather than done here directly.
        activity.onBackPressed();
    }

    public void openScanPhoneHome(){
        // Pops one fragment from the host's stack.
        activity.popFragment();
    }

}
