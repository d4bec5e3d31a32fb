/*
 * Shows a list of vehicle resource files, lets the user download or pause each one, and runs or
 * stops a download of the whole list when a matching one-key operation event arrives. The file
 * list comes from the fragment arguments. It is sorted, fed to the side bar index, and wrapped
 * into DownloadVehicleData entries. These are kept in a list for the adapter and in a map keyed by
 * vehicle number for progress callbacks. Progress restored from OkHttpDownloadDB and from tasks
 * held by ResourceUpdateManager sets each entry's progress and the shared update state. A
 * whole-list download walks the list through UpdateHandler, where each step posts the next index
 * and the step past the end closes the loading dialog.
 */
package com.jallalor.mds.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.adapter.DownloadFileAdapter;
import com.jallalor.mds.handler.BaseHandler;
import com.jallalor.mds.base.ui.fragment.BaseFragment;
import com.jallalor.mds.dialog.DialogUtils;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.config.storage.VersionUtils;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.sort.SideBarIndexHelper;
import com.jallalor.mds.sdk.sort.VehicleComparator;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.util.StorageUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.vin.bean.DsResourceFromFunction;
import com.jallalor.mds.sdk.vin.bean.OneKeyOperationConfig;
import com.jallalor.mds.sdk.vin.update.okhttp.ResourceUpdateManager;
import com.jallalor.mds.sdk.vin.update.okhttp.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.vin.update.okhttp.ResourceUpdateTask;
import com.jallalor.mds.sdk.xml.model.SelectVehicleMenuCach;
import com.jallalor.mds.sort.WaveSideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资源管理下载、升级Fragment
 */

public class ResourceDownloadFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemEventListener, ProgressListener  {

    private RecyclerView recyclerView;
    private DownloadFileAdapter adapter;
    private WaveSideBar sideBar;
    /**
     * Parsed from the arguments; a one-key event is handled only when its function equals this
     * object's diagnose function.
     */
    private DsResourceFromFunction resourceFromFunction;
    /**
     * Kept sorted by VehicleComparator; the side bar index and findPositionByInitial both read it
     * in that order.
     */
    private List<VehicleData> vehicleList;
    private DialogUtils alertDialog = null;
    /**
     * Adapter data, built in the order vehicleList had when loaded; index-based calls such as
     * startUpdateAt and onItemClick rely on this order.
     */
    private final List<DownloadVehicleData> downloadList = new ArrayList<>();
    /**
     * Same entries as downloadList keyed by vehicle number, so onProgress finds the entry for a
     * progress tag without scanning; with duplicate vehicle numbers only the last entry stays in
     * the map.
     */
    private final ConcurrentHashMap<String, DownloadVehicleData> downloadMap = new ConcurrentHashMap<>();
    /**
     * Created in readArguments and replaced on each item download click; unregisterAllListeners
     * works through whichever instance is current.
     */
    private ResourceUpdatePresenter updatePresenter;
    private String settingName;
    /**
     * Read and written only through the synchronized accessors; refreshDownloadState derives 0, 1
     * or 2 from task statuses, and starting a whole-list download sets 2.
     */
    private int updateState = 1;
    /**
     * Drives the whole-list download chain with what 0 and arg1 holding the next index, and closes
     * the loading dialog with what 2.
     */
    private final Handler handler = new UpdateHandler(this);

    /**
     * The loading dialog is shown before dispatch; type 1 starts the whole-list download and type
     * 2 stops it, and each of those paths closes the dialog on finish or on an early return.
     */
    private void handleOperationType(int operationType) {
        showMessage("正在执行操作");
        switch (operationType) {
            case 1:
                // 全部下载
                startFullUpdate();
                break;
            case 2:
                cancelUpdates();
                break;
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    /**
     * Pending what-0 messages are removed before pausing, which breaks the whole-list chain so no
     * further item is started after the pause; the state then falls back to 1.
     */
    private synchronized void cancelUpdates() {
        handler.removeMessages(0);
        pauseAllTasks();
        setUpdateState(1);
        onStateChanged(getUpdateState());
    }

    /**
     * Any entry with no task and no stored record, a task at status 0, or a status 5 task whose
     * unzip folder is missing counts as downloadable; status 3, 4 or 8 counts as stopped, and
     * either gives state 1. Otherwise any entry at status 1, 2 or 6 gives state 2, and none gives
     * 0. E.g. three entries at statuses 1, 2 and 5 with the unzip folder present give 2; change
     * the first to 3 and the result becomes 1.
     */
    private void refreshDownloadState(boolean isDisplayed) {
        ResourceUpdateManager updateManager = ResourceUpdateManager.getInstance();
        boolean updateEnabled = false;//可下载
        boolean downloadEnable = false;
        boolean stopDownloadEnable = false;
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadVehicleData downloadVehicle = downloadList.get(i);
            ResourceUpdateTask updateTask = updateManager.getUpdateTask(downloadVehicle.getVehiclenum());
            // A stored record with no live task is turned back into a task and registered with the
            // manager, so later lookups by vehicle number find it.
            if (updateTask == null) {
                Progress progress = OkHttpDownloadDB.getInstance().get(downloadVehicle.getVehiclenum());
                if (progress != null) {
                    updateTask = new ResourceUpdateTask(progress, downloadVehicle, this);
                    updateManager.addUpdateTask(downloadVehicle.getVehiclenum(), updateTask);
                }
            }
            if (updateTask != null) {
                downloadVehicle.setProgress(updateTask.progress);
                // Attaching this fragment routes the task's later progress into onProgress.
                updateTask.setProgressListener(this);
                switch (updateTask.progress.status) {
                    case 0:
                        updateEnabled = true;
                        break;
                    case 5:
                        if(!new File(updateTask.progress.unzipPath).exists()){
                            updateEnabled = true;
                        }
                        break;
                    case 3:
                    case 4:
                    case 8:
                        stopDownloadEnable = true;
                        break;
                    case 1:
                    case 2:
                    case 6:
                        downloadEnable = true;
                        break;
                }
            }else{
                updateEnabled = true;
            }
        }

        if (updateEnabled || stopDownloadEnable) {
            setUpdateState(1);
        } else if (downloadEnable) {
            setUpdateState(2);
        } else {
            setUpdateState(0);
        }
        onStateChanged(getUpdateState());
        // Without a file list (no arguments) no adapter was made.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both collections are cleared first, so calling this again rebuilds the entries instead of
     * adding duplicates.
     */
    private void loadDownloadList(List<VehicleData> vehicles) {
        downloadList.clear();
        downloadMap.clear();
        OkHttpDownloadDB downloadDB = OkHttpDownloadDB.getInstance();
        ResourceUpdateManager updateManager =
                ResourceUpdateManager.getInstance();
        for (VehicleData vehicle : vehicles) {
            DownloadVehicleData downloadVehicle = new DownloadVehicleData(vehicle);
            Progress progress = downloadDB.get(vehicle.getVehiclenum());
            if (progress != null) {
                // A record whose file version differs from the vehicle's max version is dropped
                // along with its task, so the entry starts with no progress and
                // refreshDownloadState treats it as downloadable.
                if (VersionUtils.isVersionChanged(progress.fileVersion, vehicle.getMaxver())) {
                    //版本变更，删除下载记录和任务
                    downloadDB.delete(vehicle.getVehiclenum());
                    updateManager.removeUpdateTask(vehicle.getVehiclenum());
                } else {
                    ResourceUpdateTask task = updateManager.getUpdateTask(vehicle.getVehiclenum());
                    if (task != null) {
                        // A task that already exists keeps reporting its progress to this
                        // fragment.
                        task.registerDownloadListner(this);
                    }
                    downloadVehicle.setProgress(progress);
                }
            }
            downloadList.add(downloadVehicle);
            downloadMap.put(vehicle.getVehiclenum(), downloadVehicle);
        }
        if(TextUtils.equals("IMS_SCAN_PHONE", "IMS_HJG_C100")) {
            adapter = new DownloadFileAdapter(getContext(), downloadList, R.layout.item_ds_update_common_old_layout_sp);
        }else{
            adapter = new DownloadFileAdapter(getContext(), downloadList, R.layout.item_ds_update_common_old_layout);
        }
        adapter.setItemEventListener(this);
        // The layout manager was set in initView before readArguments led here.
        recyclerView.setAdapter(adapter);
        refreshDownloadState(false);
    }

    /**
     * One step of the whole-list download. The message for index + 1 is posted 100 ms ahead before
     * the current item is handled, so the chain keeps moving whatever that item's status is. With
     * three entries, starting at 0 leads to steps 1, 2 and 3; index 3 is past the end and sends
     * what 2 to close the loading dialog.
     */
    private void startUpdateAt(int index) {
        ResourceUpdateManager updateManager = ResourceUpdateManager.getInstance();
        if (index < downloadList.size()) {
            Message message = new Message();
            message.what = 0;
            message.arg1 = index + 1;
            handler.sendMessageDelayed(message, 100L);
            VehicleData downloadVehicle = downloadList.get(index);
            ResourceUpdateTask updateTask = updateManager.getUpdateTask(
                    downloadVehicle.getVehiclenum());
            // With no task yet, the presenter is asked to create one for this vehicle.
            if (updateTask == null) {
                updatePresenter.updateResource(downloadVehicle, AppConfig.vehicleList, "0180298", true);
            } else {
                updateTask.setProgressListener(this);
                // Status 0 or 3 starts the task, 4 restarts it, and 5 restarts it only when the
                // unzip folder is gone; any other status leaves the task untouched.
                switch (updateTask.progress.status) {
                    case 0:
                    case 3:
                        updateTask.start();
                        break;
                    case 4:
                        updateTask.restart();
                        break;
                    case 5:
                        if(!new File(updateTask.progress.unzipPath).exists()){
                            updateTask.restart();
                        }
                        break;
                }
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Does nothing when the list is empty or readArguments never created a presenter.
     */
    private void unregisterAllListeners() {
        if (downloadList.size() > 0 && updatePresenter != null) {
            for (VehicleData vehicleData : downloadList) {
                updatePresenter.unRegisterDownloadListener(vehicleData.getVehiclenum(), this);
            }
        }
    }

    /**
     * A result of 0 is the same check that shows the no-network toast in onItemClick; losing the
     * network puts the state back to 1.
     */
    private void onNetworkChanged() {
        if (NetWorkUtils.isNetworkAvailable(getContext()) == 0) {
            setUpdateState(1);
            onStateChanged(1);
        }
    }

    /**
     * Skipped when there is no host activity. The dialog cannot be cancelled, so only its positive
     * button closes it; the field keeps the newest dialog so onDestroy can close it.
     */
    private void showAlert(String message) {
        if (getHostActivity() != null) {
            DialogUtils.Builder builder;
            builder = new DialogUtils.Builder(getHostActivity());
            builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.bn_yes), (dialog, which) -> onDialogConfirm(dialog, which));
            alertDialog = builder.create();
            alertDialog.setOwnerActivity(getHostActivity());
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * vehicleList is sorted again before the search so positions follow VehicleComparator order;
     * only the first character of the index is used, and with no match the list is not scrolled.
     */
    private void onIndexSelected(String index, boolean selected) {
        Collections.sort(vehicleList, new VehicleComparator());
        int position = findPositionByInitial(index.charAt(0));
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
    }

    private void onStateChanged(int state) {
    }

    /**
     * Broadcasts with any other action are ignored.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                ResourceDownloadFragment.this.onNetworkChanged();
            }
        }
    };

    /**
     * Paired with the unregister call in onPause, so each resume registers once and each pause
     * removes it.
     */
    private void registerNetworkReceiver() {
        if (getHostActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getHostActivity().registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * 设置侧边栏索引选择监听
     */
    private void setupSideBar() {
        sideBar.setOnSelectIndexItemListener((index, selected) -> onIndexSelected(index, selected));
    }

    /**
     * Checks run in order: network, free storage against the sum of all file sizes, then
     * Bluetooth. Free space equal to the total is refused here because the test is <=, so 500
     * bytes free against a 500-byte total shows the alert. On success the chain starts at index 0
     * and the state becomes 2.
     */
    private void startFullUpdate() {
        // Every early return closes the loading dialog.
        if (NetWorkUtils.isNetworkAvailable(getHostActivity()) == 0) {
            ToastUtils.show(getHostActivity(), R.string.no_network, 0);
            LoadingDialog.dismiss();
            return;
        } else {
            if (StorageUtils.getAvailableSize() <= getTotalFileSize()) {
                showAlert("检测到系统剩余的存储空间不足，无法进行全部下载，请注意清理存储空间。");
                LoadingDialog.dismiss();
                return;
            }
            if (BluetoothConnectManager.getInstance().isConnected()) {
                showAlert("检测到VCI蓝牙已连接，为保证检测扫描不受升级影响，请断开蓝牙后再进行升级操作！");
                LoadingDialog.dismiss();
                return;
            }
        }
        startUpdateAt(0);
        setUpdateState(2);
        onStateChanged(getUpdateState());
    }

    /**
     * Adds getFilesize of every entry; an empty list gives 0.
     */
    private long getTotalFileSize() {
        long totalSize = 0;
        if (downloadList != null && downloadList.size() != 0) {
            for (int i = 0; i < downloadList.size(); i++) {
                totalSize += downloadList.get(i).getFilesize();
            }
        }
        return totalSize;
    }

    /**
     * sideBar must already be found, since its index items are set here; with no arguments neither
     * the presenter nor the list is created.
     */
    private void readArguments() {
        if (getArguments() != null) {
            settingName = getArguments().getString("setting_name");
            updatePresenter = new ResourceUpdatePresenter(getHostActivity(), this);
            resourceFromFunction = getArguments().getParcelable("resource_from_function");
            if (resourceFromFunction != null) {
                vehicleList = resourceFromFunction.getFiles();
            }
            if (vehicleList != null) {
                Collections.sort(vehicleList, new VehicleComparator());
                ArrayList<String> initials = new ArrayList<>();
                for (VehicleData vehicleData : vehicleList) {
                    // Blank initials are left out of the side bar index.
                    if (!TextUtils.isEmpty(vehicleData.getInitial())) {
                        initials.add(vehicleData.getInitial());
                    }
                }
                String[] items = SideBarIndexHelper.getIndexItems(initials);
                sideBar.setIndexItems(items);
                loadDownloadList(vehicleList);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAllListeners();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        handler.removeMessages(0);
    }

    /**
     * 处理一键操作事件
     */
    @Subscribe(sticky = true, priority = 1000, threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        // Being sticky, an event posted before registration is still delivered once registered; it
        // is acted on only while the fragment is visible and when both the setting name and the
        // function match this fragment's arguments.
        if(message != null && isVisible() ){
            Bundle bundle = message.peekData();
            if(bundle != null){
                OneKeyOperationConfig operationConfig = bundle.getParcelable("one_key_operation_config");
                if (operationConfig != null) {
                    int operationType = operationConfig.getType();
                    String settingName = operationConfig.getSettingName();
                    String function = operationConfig.getFunction();
                    // The local settingName shadows the field; this.settingName is the value read
                    // from the arguments.
                    if(resourceFromFunction != null && TextUtils.equals(settingName,this.settingName) && TextUtils.equals(function, resourceFromFunction.getDiagnoseFunction())){
                        handleOperationType(operationType);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Statuses are refreshed each time the fragment is shown or hidden, picking up tasks that
        // changed meanwhile.
        super.onHiddenChanged(hidden);
        refreshDownloadState(hidden);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Fast repeat taps are ignored. Unlike startFullUpdate, free space equal to the file size
        // passes the storage check here.
        if (ClickUtils.isFastClick()) return;
        if (NetWorkUtils.isNetworkAvailable(getHostActivity()) == 0) {
            ToastUtils.show(getHostActivity(), R.string.no_network, 0);
            return;
        } else {
            DownloadVehicleData downloadVehicle = downloadList.get(position);
            Progress progress = downloadVehicle.getProgress();
            long availableSize = StorageUtils.getAvailableSize();
            if (availableSize < downloadVehicle.getFilesize()) {
                showAlert("检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。");
                return;
            } else if (BluetoothConnectManager.getInstance().isConnected()) {
                showAlert("检测到VCI蓝牙已连接，为保证检测扫描不受升级影响，请断开蓝牙后再进行升级操作！");
                return;
            }
            // An entry at status 1 or 2 is paused; any other entry, including one with no progress
            // yet, goes to a fresh presenter with the final flag false, where the whole-list path
            // passes true.
            if (progress != null && (progress.status == 1 || progress.status == 2)) {
                updatePresenter.pauseDownload(downloadVehicle);
            } else {
                // Replacing the field means unregisterAllListeners later works through this new
                // presenter.
                updatePresenter = new ResourceUpdatePresenter(getContext(), this);
                updatePresenter.updateResource(downloadVehicle, AppConfig.vehicleList,"0180298",false);
            }
            Log.e("TAG","mUpdatePresenter hashCode: "+updatePresenter.hashCode());

        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onProgress(Progress progress) {
        //下载进度
        DownloadVehicleData downloadVehicle = downloadMap.get(progress.tag);
        // The progress tag is the vehicle number used as the map key; an unknown tag only skips
        // the list update. The adapter exists whenever the map has entries, since loadDownloadList
        // sets up both.
        if (downloadVehicle != null) {
            downloadVehicle.setProgress(progress);
            adapter.notifyDataSetChanged();
        }
        // The select vehicle menu cache for this tag is cleared even when the tag has no entry in
        // this list.
        if (progress.status == 5) {
            //下载完成，清除选车菜单缓存
            SelectVehicleMenuCach.clearSelectVehicleMenuCach(progress.tag);
        }
    }
    /**
     * 设置更新状态
     * @param state 更新状态值
     */
    public synchronized void setUpdateState(int state) {
        updateState = state;
    }

    public void pauseAllTasks() {
        ResourceUpdateManager updateManager = ResourceUpdateManager.getInstance();
        // Walks the list from the end; entries without a task are skipped.
        for (int i = downloadList.size() - 1; i >= 0; i--) {
            ResourceUpdateTask downloadTask = updateManager.getUpdateTask(downloadList.get(i).getVehiclenum());
            if (downloadTask != null) {
                downloadTask.setProgressListener(this);
                switch (downloadTask.progress.status) {
                    // Status 4 tasks are removed with their files and dropped from the manager,
                    // status 1, 2 and 8 tasks are paused, and any other status is left as it is.
                    case 4:
                        //移除文件
                        downloadTask.remove(true);
                        updateManager.removeUpdateTask(downloadTask.progress.tag);
                        break;
                    case 1:
                    case 2:
                    case 8:
                        downloadTask.pause();
                        break;
                    default:
                        break;
                }
            }
        }
        // Closes the loading dialog that handleOperationType opened.
        handler.sendEmptyMessage(2);
    }

    protected void showMessage(String message) {
        // Does nothing once the fragment is detached or has no host activity, so a late handler
        // message cannot open a dialog.
        if (isAdded() && getHostActivity() != null) {
            LoadingDialog.show(getHostActivity(), message, false, false, true, null);
        }
    }
    /**
     * 获取更新状态
     * @return 升级状态值
     */
    public synchronized int getUpdateState() {
        return updateState;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Order matters: the layout must be set before views are found, and sideBar must be found
        // before readArguments fills its index and setupSideBar attaches the listener. The
        // EventBus registration here is undone in onDestroy.
        super.initView(savedInstanceState);
        EventBus.getDefault().register(this);
        if(TextUtils.equals("IMS_SCAN_PHONE","IMS_HJG_C100")){
            setContentView(R.layout.fragment_ds_update_common_layout_sp);
        }else {
            setContentView(R.layout.fragment_ds_update_common_layout);
        }
        recyclerView = (RecyclerView) findViewById(R.id.ds_update_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sideBar = (WaveSideBar) findViewById(R.id.sidrbar);
        readArguments();
        setupSideBar();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        registerNetworkReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered again at the next resume.
        if (getHostActivity() != null) {
            getHostActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Returns the first vehicleList position whose initial, upper-cased, starts with the given
     * character code, or -1 when none does; null initials are skipped. Only the vehicle's initial
     * is upper-cased before the comparison.
     */
    public int findPositionByInitial(int initial) {

        for (int i = 0; i < vehicleList.size(); i++) {
            String vehicleInitial = vehicleList.get(i).getInitial();
            if (vehicleInitial != null && vehicleInitial.toUpperCase().charAt(0) == initial) {
                return i;
            }
        }

        return -1;
    }

    protected void dismissLoading() {
        LoadingDialog.dismiss();
    }

    /**
     * Routes messages back to the fragment: what 0 runs startUpdateAt with arg1 as the index, 2
     * closes the loading dialog, and 1 shows arg1 as a completion percentage.
     */
    private static class UpdateHandler extends BaseHandler<ResourceDownloadFragment> {

        private final ResourceDownloadFragment fragment;

        public UpdateHandler(ResourceDownloadFragment reference) {
            super(reference);
            fragment = getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fragment.startUpdateAt(msg.arg1);
                    break;
                case 2:
                    fragment.dismissLoading();
                    break;
                case 1:
                    int progress = msg.arg1;
                    // E.g. arg1 = 40 shows text ending in 完成40%.
                    fragment.showMessage(String.format("正在执行操作,完成%s%s", progress, "%"));
                    break;
            }
        }
    }
}
