/*
 * Shows a diagnosis function's brand menus as pager tabs and routes a tapped vehicle to the next
 * screen. initData reads the intent extras, shows a loading dialog and asks BleConnectPresenter to
 * load the menu XML; the list comes back in onLoadMenuXmlDataResult, which builds the pager
 * through ProgramPagerAdapter. A tapped vehicle arrives in showOnclickVehicle, which builds a
 * Bundle on a worker thread and posts it to MessageHandler by code. That handler opens
 * VehicleRightActivity, or, for ANCHE entries, checks the network and VIN before opening
 * ScanProgressActivity. Each search edit is posted on EventBus as a Message with what 11.
 */
package com.jallalor.mds.novel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.adapter.ProgramPagerAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.contract.DiagnosisView;
import com.jallalor.mds.dialog.DialogUtils;
import com.jallalor.mds.handler.BaseHandler;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.verify.contract.ActivateInfoStore;
import com.jallalor.mds.sdk.verify.contract.VinCheckView;
import com.jallalor.mds.sdk.verify.presenter.NetworkChecker;
import com.jallalor.mds.sdk.verify.presenter.VinChecker;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.utils.TabUtils;
import com.jallalor.mds.view.CustomViewPager;
import com.ruffian.library.widget.RLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiagnosisActivity extends AnalyseActivity implements VehicleMenuView, DiagnosisView, VinCheckView, ActivateInfoStore {
    private TabPageIndicator tabIndicator;
    private LinearLayout indicatorLayout;
    private CustomViewPager viewPager;
    private ProgramPagerAdapter pagerAdapter;
    private BleConnectPresenter menuLoader;
    protected String functionName;
    /**
     * Receives the messages built in showOnclickVehicle; their what value selects the case in
     * MessageHandler.handleMessage.
     */
    private Handler messageHandler = new MessageHandler(this);
    private DialogUtils alertDialog = null;
    private String loadMenuXmlPath;
    private NetworkChecker networkChecker;
    /**
     * Read from the match_path_info extra and only handed on to the pager adapter.
     */
    private MatchPathInfo matchPathInfo = null;
    private VinChecker vinChecker;
    /**
     * Defaults to "" when the extra is absent, and is forwarded unchanged in each vehicle bundle.
     */
    private String vin = null;
    private RLinearLayout searchLayout;
    private EditText searchEdit;
    private String scanType;
    private ImageView searchIcon;

    private static class MessageHandler extends BaseHandler<DiagnosisActivity> {
        // Taken from the base handler's reference once it has been set up
        private final DiagnosisActivity activity = getOwner();

        MessageHandler(DiagnosisActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.peekData();
            VehicleMenu vehicleMenu = null;
            // Codes come from showOnclickVehicle: 0 opens VehicleRightActivity, 2 is an ANCHE
            // entry with a route table, 3 is an ANCHE entry without one. Any other code does
            // nothing.
            switch (msg.what) {
                case 0:
                    activity.launchVehicleRight(bundle);
                    break;
                case 2:
                    if (bundle != null) {
                        vehicleMenu = (VehicleMenu) bundle.getSerializable("vehicle_menu");
                    }
                    // Each early return closes the loading dialog that showOnclickVehicle opened,
                    // since startScanProgress, which would close it, is not reached.
                    if (!activity.networkChecker.isConnected()) {
                        LoadingDialog.dismissLoading();
                        return;
                    }
                    // A bundle without a menu skips the VIN check and goes straight to
                    // startScanProgress.
                    if (vehicleMenu != null) {
                        String vehicleNum = vehicleMenu.getVehicleNum();
                        String serialNo = BluetoothConnectManager.getInstance().getConnectSn();
                        // The check takes the menu's vehicle number and the serial number of the
                        // current Bluetooth connection; false stops here.
                        if (!activity.vinChecker.checkVin(vehicleNum, serialNo)) {
                            LoadingDialog.dismissLoading();
                            return;
                        }
                    }

                    activity.startScanProgress(bundle);
                    break;
                case 3:
                    LoadingDialog.dismissLoading();
                    // Reached when findRouteMenu found no route table for an ANCHE entry.
                    ToastUtils.showToast(activity.getActivity(), "请下载 OBD年检预检 诊断基础库");
                    break;
            }
        }
    }

    @Override
    public void initData() {
        // Must run first, because the paths, functionName, vin and scanType it fills are used
        // below and later by the pager and click handling.
        readIntentExtras();
        showMenuLoading();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit posts the whole current text, so clearing the field posts an empty
                // string. The Message goes only to EventBus, never to a Handler.
                String value = s.toString();
                Message message = new Message();
                message.what = 11;
                message.obj = value;
                EventBus.getDefault().post(message);
            }
        });
        menuLoader = new BleConnectPresenter(getActivity(), this);
        // Relies on mDiagnosisProgramPath and loadMenuXmlPath set by readIntentExtras; results
        // return through this activity's VehicleMenuView callbacks.
        menuLoader.setupMenu(loadMenuXmlPath, mDiagnosisProgramPath, false, false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diagnosis_brand_new);
        tabIndicator = findViewById(R.id.indicator);
        indicatorLayout = findViewById(R.id.indicatorView);
        viewPager = findViewById(R.id.pager);
        searchEdit = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.iv_search);
        searchLayout = findViewById(R.id.rl_search);
        searchIcon.setVisibility(View.VISIBLE);
        // The search icon only reveals the search bar; it does not post any text itself.
        searchIcon.setOnClickListener(view -> showSearchBar(view));
        findViewById(R.id.iv_clear_search).setOnClickListener(this);
        // Both checkers report back to this activity; MessageHandler uses them in case 2.
        networkChecker = new NetworkChecker(this);
        vinChecker = new VinChecker(this);
        TabUtils.styleIndicator(tabIndicator);
    }

    /**
     * 搜索
     */
    private void showSearchBar(View view) {
        searchLayout.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_clear_search) {
            // Setting empty text triggers afterTextChanged, which posts an empty search string on
            // EventBus.
            searchEdit.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> vehicleMenus) {
        setupTabs(vehicleMenus);
    }

    private void setupTabs(List<VehicleMenu> vehicleMenus) {
        // A null list leaves the indicator and pager untouched.
        if (vehicleMenus == null) {
            return;
        }
        tabIndicator.setVisibility(View.VISIBLE);
        pagerAdapter = new ProgramPagerAdapter<>(getSupportFragmentManager(),
                loadMenuXmlPath, mDiagnosisProgramPath, vehicleMenus,
                functionName, matchPathInfo, this);
        // A failure while setting the adapter is only printed, so the indicator is still bound to
        // the pager below.
        try {
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);
        // With one or two menus the whole indicator row is hidden, e.g. 2 menus hide it while 3
        // keep it; the background is set in both cases.
        if (vehicleMenus.size() <= 2) {
            indicatorLayout.setVisibility(View.GONE);
        }
        indicatorLayout.setBackgroundResource(R.drawable.tabpage_background_color);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs clears the search field, which through afterTextChanged posts an
                // empty string.
                searchEdit.setText("");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two fixed function names take their title from string resources; any other name, null
        // included, is shown as it is.
        if (TextUtils.equals("安车检测", functionName)) {
            mTitleView.setTitle(getString(R.string.str_obd_check_scan_menu_title), View.VISIBLE);
        } else if (TextUtils.equals("ANCHE", functionName)) {
            mTitleView.setTitle(getString(R.string.str_obd_check_scan_menu_title_en), View.VISIBLE);
        } else {
            mTitleView.setTitle(functionName, View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setCancleApp() {
        // Logs the process kill with the analytics agent, closes every activity the application
        // tracks and this one, then ends the process with System.exit(0).
        C90Application app = C90Application.getInstance();
        MobclickAgent.onKillProcess(getActivity());
        app.finishAllActivities();
        getActivity().finish();
        System.exit(0);
    }

    @Override
    public void showMenuLoading() {
        // Skipped when context is null.
        if (context != null) {
            LoadingDialog.show(context, getString(R.string.wait_hint), false, false, null);
        }
    }

    @Override
    public void showOnclickVehicle(VehicleMenu vehicleMenu, IntentTitleLeader titleLeader, String dPath) {
        showMenuLoading();
        // A new single-thread executor runs each click; shutdown right after execute still lets
        // the queued task finish before the thread ends.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("vehicle_menu", vehicleMenu);
                bundle.putString("DiagnosisProgramPath", dPath);
                bundle.putSerializable("titleLeader", titleLeader);
                bundle.putString("activeName", functionName);
                bundle.putString("BrandName", vehicleMenu.getPath());
                bundle.putSerializable("BaseDiagnosisProgramPath",
                        mDiagnosisProgramPath);
                bundle.putString(AppDirectories.vinKey, vin);
                bundle.putString("scantype", scanType);
                bundle.putInt("VEHICLE_IDENTIFY", 1001);
                // obtainMessage binds the message to messageHandler. setData stores this bundle,
                // so keys added after it, such as scan_type, still reach the handler.
                Message msg = messageHandler.obtainMessage();
                msg.setData(bundle);
                //安车检测有特殊处理
                if (vehicleMenu.getPath() != null
                        && vehicleMenu.getPath().contains("ANCHE")) {
                    // Only paths containing ANCHE get here; a found table sends code 2 with
                    // scan_type 1, none sends code 3. A null or other path sends code 0.
                    RouteMenuTable table = findRouteMenu(vehicleMenu);
                    if (table != null) {
                        bundle.putInt("scan_type", 1);
                        msg.what = 2;
                    } else {//检测不到安车检测数据库
                        msg.what = 3;
                    }
                } else {
                    msg.what = 0;
                }
                messageHandler.sendMessage(msg);
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * Returns the first route table whose English brand equals the last path segment or whose
     * image name equals the last icon segment, both ignoring case; e.g. path "cars/ANCHE" matches
     * a table with enBrand "anche". Returns null for a null or empty table list or no match.
     */
    private RouteMenuTable findRouteMenu(VehicleMenu menu) {
        List<RouteMenuTable> menuTables = VinUtils.getRouteMenus();
        String brandName = menu.getPath();
        String iconName = menu.getIcon();
        // The cut drops the slash itself, so "cars/ANCHE" becomes "ANCHE". A value without a
        // slash is compared whole.
        if (brandName.lastIndexOf("/") != -1) {
            brandName = brandName.substring(brandName.lastIndexOf("/") + 1, brandName.length());
        }

        // The icon is cut the same way, so "img/anche.png" is compared as "anche.png".
        if (iconName.lastIndexOf("/") != -1) {
            iconName = iconName.substring(iconName.lastIndexOf("/") + 1, iconName.length());
        }

        if (menuTables != null && menuTables.size() > 0) {
            for (RouteMenuTable table : menuTables) {
                if (table.getEnBrand().equalsIgnoreCase(brandName)
                        || table.getImgName().equalsIgnoreCase(iconName)) {
                    return table;
                }
            }
        }
        return null;
    }

    @Override
    public void showUnloginDialog() {
        LoadingDialog.dismissLoading();
        // Opens LoginActivity for result with request code 100 and LOGIN_FROM 5; context is cast
        // to Activity, so it must be one here.
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_FROM", 5);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    @Override
    public void showVciNotAuthorized() {
        LoadingDialog.dismissLoading();
        // Closes the loading dialog, then shows the VCI authorization message in a dialog that
        // only its button can close.
        showAlertDialog(context.getString(R.string.str_vehicle_not_author_for_vci));
    }

    @Override
    public void updateTitleLeader(Map<Integer, String> resourcesMap) {
    }

    private void startScanProgress(Bundle bundle) {
        // Closes the loading dialog opened by showOnclickVehicle and passes every bundle key on to
        // ScanProgressActivity; nothing starts if getActivity() returns null.
        LoadingDialog.dismissLoading();
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), ScanProgressActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The dialog is kept in alertDialog so the button can dismiss it. It cannot be cancelled, so
     * the button is the only way to close it.
     */
    private void showAlertDialog(String msg) {
        DialogUtils.Builder builder = new DialogUtils.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.bn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        // Stored before show so the button listener can dismiss it; a later call replaces the
        // field.
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void readIntentExtras() {
        // Assumes the intent carries extras. vin and scanType fall back to "", while functionName
        // and the paths stay null when absent.
        Bundle bundle = getIntent().getExtras();
        functionName = bundle.getString("FunctionName");
        loadMenuXmlPath = bundle.getString("LoadMenuXmlPath");
        mDiagnosisProgramPath = bundle.getString("DiagnosisProgramPath");
        matchPathInfo = bundle.getParcelable("match_path_info");
        vin = bundle.getString(AppDirectories.vinKey, "");
        scanType = bundle.getString("scantype", "");
    }

    private void launchVehicleRight(Bundle bundle) {
        // Passes the whole bundle from showOnclickVehicle on to VehicleRightActivity.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        startActivity(intent, VehicleRightActivity.class);
    }
}
