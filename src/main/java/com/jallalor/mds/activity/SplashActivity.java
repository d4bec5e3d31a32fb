/*
 * Runs the app's launch screen: it gets privacy consent and runtime permissions, shows a start
 * image, fetches one advert, shows it with a skip countdown and then hands off to the lead or home
 * screen. Control moves through interface callbacks (permission result, storage check, assets
 * load, advert result) and through a main-thread Handler whose three message codes order the
 * steps: 2 shows the advert and starts the countdown, 1 leaves the splash, and 3 is a fallback
 * that forces leaving when no advert outcome arrives in time. A stored app version code below 258
 * marks a first run, and 258 is written only when the lead screen is opened. Shared state lives in
 * mSharedFileUtils and in the static AppConfig fields this class writes.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SdkInitHelper;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.listener.AdListener;
import com.jallalor.mds.sdk.advert.AdvertiseNames;
import com.jallalor.mds.sdk.callback.DeviceCallback;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.language.settings.LocaleConfig;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionHelper;
import com.jallalor.mds.sdk.account.service.DeviceBinder;
import com.jallalor.mds.sdk.account.service.LoginTokenHelper;
import com.jallalor.mds.sdk.service.device.DeviceUtils;
import com.jallalor.mds.sdk.splash.FileHelper.AdvertPresenter;
import com.jallalor.mds.sdk.splash.SplashContract.SplashView;
import com.jallalor.mds.sdk.task.CheckUploadTask;
import com.jallalor.mds.sdk.task.SplashCallback;
import com.jallalor.mds.sdk.util.BitmapUtils;
import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.widget.PrivacyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity implements SplashView,PermissionCallback,SplashCallback,AdListener,DeviceCallback {
    private LoginUser loginUser;
    private String userToken;
    private ImageView splashImage;
    private ImageView adImage;
    private AdvertPresenter advertPresenter;
    /**
     * Advert query parameters; loadAssetsFileResult overwrites all three before the only
     * requestAdvert call, so these initial values are not what gets sent.
     */
    private String advertPositionId= "JBT-M-002";
    private String advertSlotId= "JBT-S005";
    private String advertSizeCode= "HJG_L_1280_768";
    private Drawable startDrawable;
    private DialogHelper alertDialog = null;
    private TextView skipButton;
    private AdvertiseOrderInfo adInfo;
    /**
     * Static, so a duration set by onAdvertiseLoaded carries over to later instances in the same
     * process; startCountdown reads it, e.g. a 5-second advert gives 5000 ms.
     */
    private static int countdownMillis=30000;
    private CountDownTimer countDownTimer;
    private DeviceBinder devicePresenter;
    private LoginTokenHelper tokenHelper;
    /**
     * Glide options built in initView(), using the start image as placeholder, error and fallback
     * image for the advert download.
     */
    private RequestOptions requestBuilder;
    private PrivacyDialog privacyDialog=null;
    private List<String> permissions=new ArrayList<>();


    /**
     * Created while the activity is constructed, so it runs on the main looper and its cases may
     * touch views. Message 3 is the no-advert fallback; cases 1 and 2 remove it so it cannot fire
     * once the splash is leaving or an advert is on screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Leave the splash: the target screen is chosen from the stored version and login
                // data.
                case 1:
                    handler.removeMessages(3);
                    checkLoginAndEnter();
                    break;
                // An advert image is now in adImage: swap it in for the start image and start the
                // visible countdown, which from here on decides when to leave instead of message
                // 3.
                case 2:
                    splashImage.setVisibility(View.GONE);
                    adImage.setVisibility(View.VISIBLE);
                    handler.removeMessages(3);
                    startCountdown();
                    skipButton.setVisibility(View.VISIBLE);
                    break;
                // Fallback armed by loadAssetsFileResult 20 seconds earlier: leave immediately.
                case 3:
                    handler.removeMessages(3);
                    scheduleNavigation(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queues message 1 after delay ms and drops any pending fallback message 3; even with delay 0
     * the navigation runs on a later loop pass, not inside this call.
     */
    private void scheduleNavigation(int delay) {
        handler.sendEmptyMessageDelayed(1,delay);
        handler.removeMessages(3);
    }


    /**
     * 连接默认设备
     */
    private void connectDefaultDevice(){
        // Reads the stored VCI device list as JSON; an empty value or an empty array "[]" means
        // nothing is bound, and without network the list is not parsed either.
        String json=mSharedFileUtils.getUserVci();
        if(!TextUtils.isEmpty(json)
                && !json.equals("[]")){
            /**
             * 判断是否有网络
             */
            boolean connect=NetWorkUtils.isNetworkAvailable(this) != 0;
            if(connect) {
                List<VciDevice> listDevice = GsonUtils.fromJson(json, new TypeToken<List<VciDevice>>() {
                }.getType());
                VciDevice device;
                // Each device flagged isdefault == 1 gets its own bind request, so two flagged
                // devices give two requests.
                for (int i = 0; i < listDevice.size(); i++) {
                    device = listDevice.get(i);
                    if (device.getIsdefault() == 1) {
                        devicePresenter.bindDevice(AppConfig.apiV1Url, "0180298", device.getVcisn());
                    }
                }
            }
        }
    }

    /**
     * Storing 258 before leaving marks the current version as seen, so on the next launch the
     * checks getAppVersionCode() < 258 take the normal path. finish() removes the splash so the
     * back key cannot return to it.
     */
    private void openActivityAndFinish(Class<?> target) {
        mSharedFileUtils.setAppVersionCode(258);
        Intent intent = new Intent();
        intent.setClass(this, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Permissions this activity asks for at launch in its PermissionCallback role;
     * getPermissionsRequestCode supplies the request code 10000.
     */
    @Override
    public String[] getPermissions() {
        if(TextUtils.equals("IMS_HJG_C100","IMS_SCAN_PHONE")){
            return new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
        }else{
            return new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
    }

    @Override
    public SharedPrefsStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fullscreen plus hidden navigation with the immersive flag keeps the bars hidden while
        // the splash is up, instead of any touch bringing the navigation bar back.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 全屏并隐藏导航栏
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(attributes);
        setContentView(R.layout.mds_splash);
        splashImage = findViewById(R.id.splashimage);
        adImage=findViewById(R.id.advertisingimage);
        skipButton=findViewById(R.id.btn_jump_over);
        // The language is reset to getLanguageId() on a first run (stored version below 258) or
        // when none is stored (-1); a stored language with version 258 is kept.
        AppConfig.appLanguage=mSharedFileUtils.getAppLanguage();
        if(mSharedFileUtils.getAppVersionCode()<258
                || AppConfig.appLanguage==-1){
            int id=getLanguageId();
            mSharedFileUtils.setAppLanguage(id);
            AppConfig.appLanguage=id;
        }
        // Privacy consent comes first: when it is needed, permissions are requested only from the
        // dialog's agree button; otherwise they are requested straight away.
        mPermissionHelper = new PermissionHelper(this, this);
        if(SdkInitHelper.isPrivacyAuthNeeded(this)){
            showPrivacyDialog();
        }else {
            mPermissionHelper.requestPermissions();
        }
    }

    @Override
    public void loadAssetsFileResult(boolean result) {
        // On success the 20-second fallback (message 3) is armed before the request, so an advert
        // request that never answers still leads on; the portrait-size slot values replace the
        // field defaults. On failure the error dialog ends the activity on confirm.
        if (result) {
            handler.sendEmptyMessageDelayed(3, 20000);
            advertPositionId = "JBT-M-012";
            advertSlotId = "JBT-S0016";
            advertSizeCode = "HJG_P_1080_1920";
            advertPresenter.requestAdvert("/advert/platform/queryForHJG", advertPositionId,
                    advertSlotId,advertSizeCode);
        } else {
            showErrorDialog("加载菜单文件失败!");
        }
    }


    @Override
    public void showAssetsFileLoading() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1100 is the advert web page opened from adImage; returning from it leads on at once,
        // since the countdown was cancelled on the click.
        if(requestCode==1100) {
            scheduleNavigation(0);
        }else if(requestCode==5000){
            if(TextUtils.equals("IMS_HJG_C100","IMS_SCAN_PHONE")){
                mPermissionHelper.requestPermissions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish, and dropping the handler's messages stops the fallback
        // and a scheduled navigation, from navigating after the activity is gone.
        cancelCountdown();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        // Reached once permissions are granted: initView() sets up the images, device serial,
        // helpers and listeners, then the advert presenter is started with this activity as its
        // view and callbacks.
        initView();
        if (advertPresenter == null) {
            advertPresenter = new AdvertPresenter(this,this,this);
        }
        advertPresenter.start(false, "HJG_C100", "IMS_HJG_C100", "IMS_HJG_C100");
    }

    @Override
    public void requestPermissionsFail() {
        // Offers to request again or to quit, with the message formatted around the app name.
        String appName = context.getString(R.string.app_name);
        if (TextUtils.equals("IMS_HJG_C100", "IMS_SCAN_PHONE")) {
            spQuestionDlg(context.getString(R.string.permission_msg_tip, appName),
                    context.getString(R.string.permission_msg_get), context.getString(R.string.permission_msg_quit));
        } else {
            questionDlg(context.getString(R.string.permission_msg_tip, appName),
                    context.getString(R.string.permission_msg_get), context.getString(R.string.permission_msg_quit));
        }
    }

    public void showAgreementDialog(String message, String checkInfo, String tips, String[] agreements, String confirm, String cancel) {
        // Builds a privacy dialog that cannot be cancelled, so back and outside taps do not close
        // it and the user must pick one of the two buttons.
        final PrivacyDialog.Builder builder = new PrivacyDialog.Builder(context);
        builder.setTitle(tips);
        builder.setLinks(agreements);
        builder.setAlign("left");
        builder.setActivity(this);
        builder.setCheckText(checkInfo);
        builder.setMessage(message);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Agreeing persists consent, initialises the SDKs and the map SDK with the
                // application, then continues to the permission request that initView(Bundle) held
                // back.
                mSharedFileUtils.setAgreePrivacy(true);
                SdkInitHelper.initAppSdks(getApplication());
                SdkInitHelper.initBaiduMap(getApplication());
                mPermissionHelper.requestPermissions();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining ends the whole process.
                System.exit(0);
                dialog.dismiss();
            }
        });
        privacyDialog = builder.create();
        privacyDialog.setOwnerActivity(this);
        privacyDialog.setCancelable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
    }

    private void showPrivacyDialog(){
        // The dialog message gets the app name twice, and the two link labels are the user
        // agreement and the privacy policy. The start drawable loaded here is always
        // R.drawable.start, whatever the locale check in initView() would pick.
        String appName = getString(R.string.app_name);
        startDrawable = getResources().getDrawable(R.drawable.start);
        String tips=getString(R.string.str_privacy_info,appName,appName);
        String checkInfo = getString(R.string.str_privacy_info_read_check);
        String[] agreements = { getString(R.string.str_privacy_user_agreement),getString(R.string.str_privacy_info_policy)};
        showAgreementDialog(tips, checkInfo, getString(R.string.str_privacy_info_title), agreements, getString(R.string.str_privacy_info_agree), getString(R.string.permission_msg_quit));
    }


    private void startCountdown(){
        // Ticks once a second down from countdownMillis and schedules navigation when it ends;
        // cancelCountdown() stops it before onFinish, which is how skip and the advert click keep
        // it from navigating.
        countDownTimer=new CountDownTimer(countdownMillis,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //millisUntilFinished 剩余的毫秒数
                String text=String.format("%2d", millisUntilFinished / 1000);
                // text is the whole seconds left, padded to width 2: 29999 ms gives "29" and 4500
                // ms gives " 4", followed by the localized skip label.
                String skip=text+" "+getString(R.string.login_skip);
                skipButton.setText(skip);
            }
            @Override
            public void onFinish() {
                String text= " 0 "+getString(R.string.login_skip);
                skipButton.setText(text);
                scheduleNavigation(0);
            }
        }.start();
    }

    /**
     * @description 得到APP显示的语言
     */
    private int getLanguageId() {
        // Returns the Simplified Chinese language id in every case.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getDefault().getLanguage();
        return AppLanguage.CHINESE_SIMPLE.getLanguageId();
    }

    private void cancelCountdown(){
        // The null check lets this run when no countdown was ever started; clearing the field
        // makes a second call do nothing.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer=null;
    }


    /**
     * Wires the advert image and skip button; called from initView(), before any advert is shown.
     */
    private void setListeners(){
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a loaded advert with a hyperlink reacts. The page opens for result 1100,
                // and the countdown plus pending messages 1 and 3 are dropped, so the splash waits
                // until onActivityResult leads on.
                if(adInfo!=null && !TextUtils.isEmpty(adInfo.getHyperlink())){
                    Intent intent = new Intent(SplashActivity.this, ExternalWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL",adInfo.getHyperlink());
                    bundle.putString("TITLE",adInfo.getName());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1100);
                    cancelCountdown();
                    handler.removeMessages(1);
                    handler.removeMessages(3);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip stops the timer first so its onFinish cannot schedule a second navigation,
                // then leaves now.
                cancelCountdown();
                scheduleNavigation(0);
            }
        });

    }

    private void checkLoginAndEnter() {
        // A stored version below 258 sends the user to LeadMainActivity, which also records 258;
        // otherwise the stored login user and guid decide the application's login user before
        // gotoHomeActivity().
        boolean isNewVersion=mSharedFileUtils.getAppVersionCode()<258;
        boolean isConnected=NetWorkUtils.isNetworkAvailable(this) != 0;
        // The token helper's API URL is set only when a network is available; tokenHelper is
        // created in initView(), which must have run first.
        if(isConnected){
            tokenHelper.setApiUrl(AppConfig.apiV1Url);
        }
        if(isNewVersion) {
            openActivityAndFinish(LeadMainActivity.class);
            return;
        }else{
            String userStr = mSharedFileUtils.getLoginUser();
            if(!TextUtils.isEmpty(userStr)){
                loginUser=GsonUtils.fromJson(userStr,LoginUser.class);
            }else{
                loginUser=null;
            }
            userToken=mSharedFileUtils.getGuid();
            // Both a non-empty guid and a parsed user are needed; a stored user with an empty guid
            // still starts logged out.
            if(TextUtils.isEmpty(userToken)
                    || loginUser==null){
                C90Application.getInstance().setLoginUser(null);
            }else {
                C90Application.getInstance().setLoginUser(loginUser);
            }
        }
        gotoHomeActivity();
    }

    @Override
    public void onStorageChecked(boolean result) {
        // With usable storage the language is loaded; a first run (version below 258) fills in a
        // missing language and makes sure checkRecords.db exists under rootDir, while later
        // launches try to bind the default device instead. In both cases the upload check task
        // then runs with version 258. A false result shows the no-storage error, which finishes
        // the activity on confirm.
        if (result) {
            AppConfig.appLanguage=mSharedFileUtils.getAppLanguage();
            if(mSharedFileUtils.getAppVersionCode()<258){
                if(AppConfig.appLanguage==-1){
                    mSharedFileUtils.setAppLanguage(getLanguageId());
                    AppConfig.appLanguage=getLanguageId();
                }
                BitmapUtils.ensureFile(AppDirectories.rootDir + "checkRecords.db");
            }else{
                connectDefaultDevice();
            }
            CheckUploadTask checkTask = new CheckUploadTask(this,258,mSharedFileUtils);
            checkTask.start();
        } else {
            showErrorDialog(getString(R.string.str_sd_nopath));
        }
    }


    @Override
    public void onAgreementRequired(String result, int error_code) {
        // Shows the message, then opens AgreeMentActivity with ExplainInfo 1001 when error_code is
        // 0 and 1004 for any other code; the splash itself stays open.
        ToastUtils.show(getActivity(),result,0);
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        if(error_code==0) {
            bundle.putInt("ExplainInfo", 1001);
        }else{
            bundle.putInt("ExplainInfo", 1004);
        }
        intent.putExtras(bundle);
        intent.setClass(this, AgreeMentActivity.class);
        startActivity(intent);
    }



    @Override
    public void onAdvertiseLoaded(ArrayList<AdvertiseOrderInfo> ads) {
        // Only the first advert is used, and its duration in seconds sets countdownMillis, e.g. 5
        // becomes 5000 ms for the skip countdown.
        if(ads!=null && ads.size()>0){
            adInfo = ads.get(0);
            countdownMillis = adInfo.getDuration() * 1000;
            String from = AppDirectories.rootDir + File.separator + "hjg-start-advertise.png";
            File f = new File(from);
            // The cached hjg-start-advertise.png is reused only when the stored advert key matches
            // this advert's content key and the file exists; both Glide caches are bypassed so the
            // file's current bytes are shown rather than an older image cached under the same
            // path.
            if(mSharedFileUtils.getHjgAdvertise().equals(AdvertiseNames.keyOf(adInfo.getContent())) && f.exists()){
                Glide.with(this).load(f)
                        .apply(new RequestOptions().skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(adImage);
                //无论图像是否已加载，确保该操作都能立即触发
                handler.sendEmptyMessageDelayed(2, 0);
            }else{
                // Stale or missing cache: the old file is removed, then the content is downloaded
                // with the start-image placeholder options.
                try {
                    BitmapUtils.deleteFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Glide.with(this).load(adInfo.getContent())
                        .apply(requestBuilder)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed download leaves the splash at once instead of waiting
                                // for the fallback.
                                scheduleNavigation(0);
                            }
                            @Override
                            public void onResourceReady(final @NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // The downloaded image is saved to the cache file and its key
                                // stored, so the next launch with the same advert takes the cached
                                // branch above.
                                Bitmap source = BitmapUtils.drawableToBitmap(resource);
                                BitmapUtils.saveBitmap(f, source);
                                adImage.setImageDrawable(resource);
                                mSharedFileUtils.setHjgAdvertise(AdvertiseNames.keyOf(adInfo.getContent()));
                                //无论图像是否已加载，确保该操作都能立即触发
                                handler.sendEmptyMessageDelayed(2, 0);
                            }
                        });
            }
        }else{
            // A null or empty list leads on immediately, while onAdvertiseEmpty waits one second.
            adInfo=null;
            scheduleNavigation(0);
        }
    }

    @Override
    public void onAdvertiseEmpty() {
        // Clearing adInfo makes a later adImage click do nothing.
        adInfo=null;
        scheduleNavigation(1000);
    }

    public void showErrorDialog(String error) {
        // The dialog cannot be cancelled, so confirm is the only way out, and confirm finishes the
        // activity; alertDialog is assigned before show(), which the click listener relies on.
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setMessage(error);
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    private void initView() {
        // A drawable already loaded by showPrivacyDialog is reused, also as the placeholder of the
        // advert download. Otherwise the start image is picked for the locale, together with the
        // placeholder options used for the advert download.
        if (startDrawable != null) {
            splashImage.setImageDrawable(startDrawable);
            requestBuilder = new RequestOptions().placeholder(startDrawable).error(startDrawable).fallback(startDrawable);
        } else {
            if (LocaleConfig.ZH_CN.equals("zh_CN")) {
                startDrawable = getResources().getDrawable(R.drawable.start);
                requestBuilder=new RequestOptions()
                        .placeholder(R.drawable.start)
                        .error(R.drawable.start)
                        .fallback(R.drawable.start);
            }else {
                startDrawable = getResources().getDrawable(R.drawable.start_en);
                requestBuilder=new RequestOptions()
                        .placeholder(R.drawable.start_en)
                        .error(R.drawable.start_en)
                        .fallback(R.drawable.start_en);
            }
            splashImage.setImageDrawable(startDrawable);
        }
        // Resolves the VCI serial for AppConfig: a stored scan SN wins; otherwise the default
        // device from the stored VCI list, or, when there is no list, the device
        // DeviceUtils.loadDevice returns, is stored as the scan SN for the next launch. If no
        // device is found, vciSerial is left as it was.
        if(mSharedFileUtils!=null){
            if (TextUtils.isEmpty(mSharedFileUtils.getScanDeviceSn())) {
                String userVciJson = mSharedFileUtils.getUserVci();
                if(!TextUtils.isEmpty(userVciJson)){
                    ArrayList<VciDevice> devices = GsonUtils.jsonToArrayList(userVciJson, VciDevice.class);
                    VciDevice vciDevice = DeviceUtils.selectDefault(devices);
                    if (vciDevice != null) {
                        mSharedFileUtils.setScanDeviceSn(vciDevice.getVcisn());
                        AppConfig.vciSerial = vciDevice.getVcisn();
                    }
                }else{
                    VciDevice vciDevice = DeviceUtils.loadDevice(mSharedFileUtils);
                    if (vciDevice != null) {
                        mSharedFileUtils.setScanDeviceSn(vciDevice.getVcisn());
                        AppConfig.vciSerial = vciDevice.getVcisn();
                    }
                }
            } else {
                AppConfig.vciSerial = mSharedFileUtils.getScanDeviceSn();
            }
        }
        // devicePresenter, tokenHelper and advertPresenter are created here; connectDefaultDevice
        // and checkLoginAndEnter dereference the first two, so both depend on this method having
        // run.
        devicePresenter = new DeviceBinder(this);
        tokenHelper=new LoginTokenHelper(this);
        setListeners();
        advertPresenter = new AdvertPresenter(this, this,this);
        devicePresenter = new DeviceBinder(this);
        tokenHelper = new LoginTokenHelper(this);
    }
}
