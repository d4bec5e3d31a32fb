/*
 * Browses saved data under a root path in two levels: level 1 shows top entries in a three-column
 * grid, and level 2 shows a folder's contents in a pull-to-refresh list where items can be
 * selected, opened, deleted, uploaded or downloaded. Both adapters draw from one shared menuList,
 * which is refilled from either the presenter's local list or the operate object's server list.
 * Long work runs on a new Thread over the shared operate object, whose success and error callbacks
 * only post message codes to FragmentHandler, which then does the view updates in send order.
 * initView must run before initData, because setPath needs the presenter that initView creates,
 * and setDataInterChange must be called before titles, counts or empty states are shown.
 */
package com.jallalor.mds.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.datasave.ShowFileContentAccordSuffix;
import com.jallalor.mds.datasave.adapter.DataSaveShowDirAdapter;
import com.jallalor.mds.datasave.adapter.DataSaveShowTitleAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;
import com.jallalor.mds.sdk.datasave.presenter.DataSaveShowOperate;
import com.jallalor.mds.sdk.datasave.presenter.DataSaveShowPresenter;
import com.jallalor.mds.sdk.datasave.presenter.IDataSaveShowOperate;
import com.jallalor.mds.sdk.datasave.presenter.IDataSaveShowPresenter;
import com.jallalor.mds.sdk.datasave.presenter.IDataSaveShowTitleAdapterCallback;
import com.jallalor.mds.sdk.datasave.presenter.IFragmentForDataInterChange;
import com.jallalor.mds.sdk.datasave.views.IDataSaveShowOperateResult;
import com.jallalor.mds.sdk.datasave.views.IDataSaveShowView;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.adapter.decoration.SpaceItemDecoration;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据资料
 */

public class DataSaveShowFragment
		extends BaseFragment
		implements
		IDataSaveShowView,
		IDataSaveShowTitleAdapterCallback,
		BaseRecyclerAdapter.OnItemEventListener, IDataSaveShowOperateResult {
	/**
	 * Message codes handled by FragmentHandler; callbacks that may arrive on the worker thread
	 * post these instead of touching views.
	 */
	private static final int UI_SHOW_LOADING = 0;       //显示加载框
	private static final int UI_HIDE_LOADING = 1;       //隐藏加载框
	private static final int UI_REFRESH_LOCAL_LIST = 10;  //刷新本地数据列表
	private static final int UI_SERVER_DATA = 11;        //加载服务器数据
	private static final int UI_DELETE_DATA_COMPLETE = 12;//删除数据成功
	private static final int UI_UPLOAD_DATA_COMPLETE = 13;  //上传本地数据成功
	private static final int UI_LOAD_SERVER_DATA_NO_STORE = 14;//刷新服务器数据列表
	private static final int UI_PULL_DOWN_ALL_STOP = 15;//停止刷新、更多操作
	private static final int UI_DOWN_DATA_COMPLETE = 16;//下载服务器数据成功
	private static final int SHOW_DIALOG = 100; //显示操作成功提示
	private static final int SHOW_FAIL_DIALOG = 101;//显示操作失败提示
	private ShowFileContentAccordSuffix contentShower;//显示文件内容
	public String tag = this.getClass().getSimpleName();
	private IDataSaveShowPresenter presenter;
	private List<DataSaveMenu> menuList;
	private String rootPath;
	/**
	 * 1 for the top grid, 2 for a folder list; updateVisibility, refreshDataList,
	 * refreshServiceList and updateEmptyState branch on it.
	 */
	private int level;//当前管理层级
	private DialogHelper dialog;
	private PullLoadMoreRecyclerView pullLoadRecycler;
	private DataSaveShowTitleAdapter titleAdapter;
	private DataSaveShowDirAdapter dirAdapter;
	private RecyclerView dirRecycler;
	private IDataSaveShowOperate operate;
	private String secondTitle;//二级标题
	/**
	 * When true, clicks, deletes and refreshes use operate's server list instead of the
	 * presenter's local list.
	 */
	private boolean isService;
	private IFragmentForDataInterChange dataInterChange;
	private FragmentHandler handler;
	private LinearLayout.LayoutParams layoutParams;
	private boolean isPullRefresh;
	/**
	 * startOperate reads this menu's path, so it must be non-null before any server refresh or
	 * load-more.
	 */
	private DataSaveMenu currentMenu;
	/**
	 * Stays -1 until the first result arrives, and showOperateResult has no message for -1.
	 */
	private int lastOperateCode = -1;
	/**
	 * Last empty state computed by updateEmptyState, sent again by refreshNoDataView.
	 */
	private boolean noData=false;

	@Override
	public void clearList() {
		level = 1;
		menuList.clear();
		if (presenter != null) {
			presenter.getDataMenuList().clear();
		}
		if (operate != null) {
			operate.getServiceMenuList().clear();
		}
		titleAdapter.notifyDataSetChanged();
	}

	// region 执行操作

	/**
	 * 删除文件
	 */
	@Override
	public void deleteDatasView() {
		// Type 1 deletes from the server list and type 0 from the local list, using the title
		// adapter's checkbox status to mark the chosen entries; on success both codes lead to
		// removeSelectedItems through the handler.
		ensureOperate();
		if (isService) {
			operate.dataOperate(titleAdapter.getbCheckBoxStatus(), operate.getServiceMenuList(), 1);//删除服务器数据
		} else {
			operate.dataOperate(titleAdapter.getbCheckBoxStatus(), presenter.getDataMenuList(), 0);//删除本地数据
		}
		new Thread(operate).start();
	}

	/**
	 * 查看内容
	 *
	 * @param view
	 * @param position
	 */
	@Override
	public void onItemClick(View view, int position) {
		// In selection mode a tap only toggles that item's check; otherwise it opens a file or
		// enters a folder.
		if (titleAdapter.getCheckBoxStatus()) {
			titleAdapter.choosePosition(position);
		} else {
			// While a file is open in the viewer, taps on the list are ignored.
			if (contentShower.isReplayShow()) {
				return;
			}
			List<DataSaveMenu> menus;//数据列表
			if (isService) {
				menus = operate.getServiceMenuList();
			} else {
				menus = presenter.getDataMenuList();
			}
			if (menus.size() == 0) {
				ToastUtils.showToast(getDataSaveShowFragmentActivity(), getString(R.string.data_save_function_fragment_manager_no_data));
				return;
			}
			// position indexes the source list, not menuList, so both must hold the same entries
			// in the same order, as refreshDataList and refreshServiceList copy them.
			DataSaveMenu menu = menus.get(position);//点击的项
			if (presenter.ifCanClickOn(menu)) {
				if (menu.isFile()) {//点到的为文件
					contentShower.showContent(getDataSaveShowFragmentActivity(), menu.getMenuPath(), -1);
				} else {
					// The level becomes 2 only when a folder's list is shown.
					level = 2;
					// Kept so back navigation, pull refresh and server loads reuse this folder.
					currentMenu = menu;
					updateDataLocal(menu, true);
				}
			}
		}
	}

	/**
	 * 下载服务器数据
	 */
	@Override
	public void downLoadServerDatasView() {
		ensureOperate();
		// Code 6 downloads the checked server entries; success posts UI_DOWN_DATA_COMPLETE, which
		// redraws the server list.
		operate.dataOperate(titleAdapter.getbCheckBoxStatus(), operate.getServiceMenuList(), 6);
		new Thread(operate).start();
	}

	/**
	 * 上传本地数据
	 */
	@Override
	public void upLoadLocalDatasView() {
		ensureOperate();
		// Code 2 uploads the checked local entries; success clears the selection but keeps the
		// items.
		operate.dataOperate(titleAdapter.getbCheckBoxStatus(), presenter.getDataMenuList(), 2);
		new Thread(operate).start();
	}

	@Override
	public ArrayList<String> getAttachmentList() {
		// Returns null rather than an empty list when nothing is chosen; otherwise only chosen
		// entries of menu type 1 add their paths, so two chosen entries of which one has type 1
		// yield a one-element list.
		List<DataSaveMenu> submitList = titleAdapter.getChooseList();
		if (submitList == null || submitList.size() == 0) {
			return null;
		}
		ArrayList<String> submitDatas = new ArrayList<>();
		for (int i = 0; i < submitList.size(); i++) {
			if (submitList.get(i).getMenuType() == 1) {
				submitDatas.add(submitList.get(i).getMenuPath());
			}
		}
		return submitDatas;
	}

	@Override
	public Activity getDataSaveShowFragmentActivity() {
		return getHostActivity();
	}

	@Override
	public String getSystemPath() {
		// Keeps everything before the first "MDS", so "/sdcard/MDS/data" gives "/sdcard/";
		// rootPath must contain "MDS", because indexOf then returns -1 and substring throws.
		return rootPath.substring(0, rootPath.indexOf("MDS"));//获取System路径
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes an open file viewer and reports it handled; every other back leaves
		// server mode and empties the server list before deciding.
		if (contentShower.isReplayShow()) {
			contentShower.closeReplayShow();
			return false;
		}
		if (pullLoadRecycler != null) {
			// Stops any pull spinner one second later.
			handler.sendEmptyMessageDelayed(UI_PULL_DOWN_ALL_STOP, 1000);
		}
		isService = false;
		titleAdapter.setDataService(isService);
		if (operate != null) {
			operate.getServiceMenuList().clear();
		}
		// Returning true at level 1 or at the root leaves the back press to the caller.
		if (level == 1) {
			return true;
		}
		if (presenter.isbRootPath()) {//到头了
			return true;
		}
		// Drops to level 1 and reloads using the first local entry, or the root when the list is
		// empty, with checkboxes hidden.
		level = 1;
		if (presenter.getDataMenuList().size() == 0) {
			currentMenu = null;
		} else {
			currentMenu = presenter.getDataMenuList().get(0);//返回上层
		}
		updateDataLocal(currentMenu, false);
		updateCheckBoxViewStatus(false);
		return false;
	}


	/**
	 * 操作失败
	 */
	@Override
	public void onErrorResult(String message, int code) {
		lastOperateCode = code;
		// A failed list load (code 3) still refreshes the server list and stops the spinner a
		// second later.
		if (code==3){
			handler.sendEmptyMessage(UI_LOAD_SERVER_DATA_NO_STORE);
			handler.sendEmptyMessageDelayed(UI_PULL_DOWN_ALL_STOP,1000);
		}
		// Posted last, so the failure text is chosen after any list refresh, from lastOperateCode.
		handler.sendEmptyMessage(SHOW_FAIL_DIALOG);
	}

	/**
	 * 操作成功
	 */
	@Override
	public void onSuccessResult(Object obj, int code) {
		LogUtils.d(tag, "---operate---" + code);
		// Stored before posting so the handler can pick the message text; the code-specific
		// message is queued before SHOW_DIALOG, so lists change before the dialog appears.
		lastOperateCode = code;//记录操作
		switch (code) {
			case 0:
			case 1:
				handler.sendEmptyMessage(UI_DELETE_DATA_COMPLETE); //移除已删除的项
				break;
			case 2:
				handler.sendEmptyMessage(UI_UPLOAD_DATA_COMPLETE);
				break;
			// No dialog text exists for code 3, so the SHOW_DIALOG that follows a list load shows
			// nothing.
			case 3:
				handler.sendEmptyMessage(UI_LOAD_SERVER_DATA_NO_STORE);//刷新加载服务器列表
				handler.sendEmptyMessageDelayed(UI_PULL_DOWN_ALL_STOP, 1000);
				break;
			case 6:
				handler.sendEmptyMessage(UI_DOWN_DATA_COMPLETE);
				break;
		}
		handler.sendEmptyMessage(SHOW_DIALOG);

	}

	// endregion

	@Override
	public void showLoading() {
		// Only posts a message, so it can be called from the worker thread; the same holds for
		// hideLoading.
		handler.sendEmptyMessage(UI_SHOW_LOADING);
	}

	@Override
	public void hideLoading() {
		handler.sendEmptyMessage(UI_HIDE_LOADING);
	}

	// region 初始化数据

	@Override
	public void initData(Bundle savedInstanceState) {
		// Created once and reused, so clicks and back presses see the same viewer state.
		if (contentShower == null) {
			contentShower = new ShowFileContentAccordSuffix();
		}
		Bundle bundle = getArguments();//获取根路径
		// The arguments must carry "path", and setPath needs the presenter that initView created.
		rootPath = bundle.getString("path");
		setPath(rootPath);//传入根路径
		// The Handler binds to the looper of the thread running initData and must exist before
		// updateDataLocal, which posts to it at once.
		handler = new FragmentHandler(this);
		level = 1;//最初级目录
		// A null menu makes updateDataLocal load the root path.
		updateDataLocal(null, true);

	}

	@Override
	public void setPath(String path) {
		// Marks the presenter as being at the root, which onBackPressed checks before climbing.
		presenter.setbRootPath(true);
		rootPath = path;
		presenter.setRootPath(path);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// This one list instance is given to both adapters, so refilling it feeds the grid and the
		// folder list alike.
		menuList = new ArrayList<>();
		View view = inflater.inflate(R.layout.fragment_data_save_show, null, false);
		if (presenter == null) {
			presenter = new DataSaveShowPresenter(getContext(), this);
		}
		dirAdapter = new DataSaveShowDirAdapter(getContext(), menuList);
		dirRecycler = view.findViewById(R.id.data_save_show_recycler_dir);
		dirRecycler.setAdapter(dirAdapter);
		dirRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));//显示为三列
		dirRecycler.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x36)));
		//Recycler显示详细资料
		titleAdapter = new DataSaveShowTitleAdapter(getDataSaveShowFragmentActivity(), menuList, this);
		pullLoadRecycler = view.findViewById(R.id.data_save_show_recycler);
		initRecyclerView();
		pullLoadRecycler.setAdapter(titleAdapter);
		titleAdapter.setOnItemClickListener(this);
		dirAdapter.setItemEventListener(this);
		return view;
	}

	/**
	 * 初始化RecyclerView
	 */
	private void initRecyclerView() {
		// Four-column staggered layout that fills the parent with no side margins.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setPullEnable(true);
		//上提、下拉刷新
		pullLoadRecycler.setOnPullLoadMoreListener(new PullRefreshListener());
		pullLoadRecycler.setFooterViewText(getText(R.string.function_pull_to_load_more_footer_text));
		pullLoadRecycler.setStaggeredGridLayout(4);
		layoutParams.setMarginStart(0);
		layoutParams.setMarginEnd(0);
		pullLoadRecycler.setLayoutParams(layoutParams);
	}

	@Override
	public void setListener() {

	}

	// endregion

	public void refreshNoDataView() {
		dataInterChange.noDataManagerShow(noData);
	}

	/**
	 * Clears checkbox mode, select-all and the counts, but keeps the items, as after an upload.
	 */
	private void resetSelection() {
		updateCheckBoxViewStatus(false);
		updateCheckBoxAllViewStatus(false);
		updateChooseAllNums(0, 0);
		titleAdapter.notifyDataChanged();
	}

	// region 子方法
	private void setPullEnable(boolean isEnable) {
		pullLoadRecycler.setPullRefreshEnable(isEnable);
		pullLoadRecycler.setPushRefreshEnable(isEnable);
	}

	private void refreshDataList() {
		// Copies the presenter's list into the shared list, then notifies the grid at level 1 or
		// the folder list at any other level.
		menuList.clear();
		if (presenter.getDataMenuList() != null) {
			menuList.addAll(presenter.getDataMenuList());
		}
		updateEmptyState();
		if (level == 1) {
			dirAdapter.notifyDataSetChanged();
		} else {
			titleAdapter.notifyDataChanged();
		}
	}

	private void refreshServiceList() {
		// Outside level 2 the shared list is just emptied, and no adapter is notified.
		menuList.clear();
		if (level == 2) {
			menuList.addAll(operate.getServiceMenuList());
			titleAdapter.notifyDataChanged();
			updateEmptyState();
		}
	}

	private void hideOperateView() {
		dataInterChange.hideMangerOperateView();
	}

	private void removeSelectedItems() {
		if (isService) {
			// The adapter's notifyItemRemoved returns the removed entries, which are then taken
			// out of whichever source list is active, keeping source and display lists in step.
			operate.getServiceMenuList().removeAll(titleAdapter.notifyItemRemoved());
		} else {
			presenter.getDataMenuList().removeAll(titleAdapter.notifyItemRemoved());
		}
		updateCheckBoxViewStatus(false);
		updateCheckBoxAllViewStatus(false);
		updateChooseAllNums(0, 0);
		titleAdapter.notifyDataChanged();
		updateEmptyState();
	}

	/**
	 * Only these codes produce a message. Any other code gives an empty string and no dialog.
	 */
	private void showOperateResult(boolean isSuccess) {
		String alertMsg = "";
		if (isSuccess) {
			if (lastOperateCode == 0 || lastOperateCode == 1) {//删除
				alertMsg = getString(R.string.data_save_function_operate_del_success);
			} else if (lastOperateCode == 2) {//上传
				alertMsg = getString(R.string.data_save_function_operate_upload_success);
			} else if (lastOperateCode == 6) {//下载
				alertMsg = getString(R.string.data_save_function_operate_download_success);
			}
		} else {
			if (lastOperateCode == 2) {
				alertMsg = getString(R.string.data_save_function_operate_upload_failed);
			} else if(lastOperateCode==6){
				alertMsg = getString(R.string.data_save_function_operate_download_failed);
			}else if (lastOperateCode == 0 || lastOperateCode == 1) {
				alertMsg = getString(R.string.data_save_function_operate_del_fail);
			}
		}
		if (!alertMsg.equals("")) {
			showDialog(getString(R.string.str_alert_info_caption), alertMsg);
		}
	}

	/**
	 * Levels other than 1 and 2 leave visibility unchanged.
	 */
	private void updateVisibility() {
		if (level == 1) {
			dirRecycler.setVisibility(View.VISIBLE);
			pullLoadRecycler.setVisibility(View.GONE);
		} else if (level == 2) {
			dirRecycler.setVisibility(View.GONE);
			pullLoadRecycler.setVisibility(View.VISIBLE);
			setPullEnable(true);
		}
	}

	private void updateTitle(boolean isService) {
		// Server data is always titled as level 2, whatever the current level.
		if (isService) {
			dataInterChange.updateManagerFragmentTitleView(2, secondTitle);
		} else {
			dataInterChange.updateManagerFragmentTitleView(level, secondTitle);
		}
	}

	private void loadServiceData() {
		// Same request as a pull refresh in server mode: code 5 with isPullRefresh true.
		isPullRefresh = true;
		startOperate(5);
	}

	private void ensureOperate() {
		// Created lazily and then reused; each dataOperate call sets up the next run before a new
		// Thread runs it.
		if (operate == null) {
			operate = new DataSaveShowOperate(this, "0180298", getSharedFileUtils());
		}
	}

	private void startOperate(int operateType) {
		ensureOperate();
		// The current folder's path and the refresh flag define what this server request fetches.
		operate.dataOperate(currentMenu.getMenuPath(), isPullRefresh, operateType);
		new Thread(operate).start();
	}

	private void updateEmptyState() {
		handler.sendEmptyMessage(UI_HIDE_LOADING);
		handler.sendEmptyMessage(UI_SHOW_LOADING);
		boolean isEmpty;
		// Empty at level 1 means no items; at level 2 it means no item of menu type 1, so a folder
		// holding only two entries of another type counts as empty; any other level counts as
		// empty.
		switch (level) {
			case 1:
				isEmpty = menuList.size() == 0;//无数据
				break;
			case 2:
				isEmpty = true;
				for (int i = 0; i < menuList.size(); i++) {
					if (menuList.get(i).getMenuType() == 1) {
						isEmpty = false;
						break;
					}
				}
				break;
			default:
				isEmpty = true;
				break;
		}
		//相当于成员变量 ，最后赋值。
		noData=isEmpty;
		dataInterChange.noDataManagerShow(isEmpty);
		handler.sendEmptyMessage(UI_HIDE_LOADING);
	}

	// endregion

	private static class FragmentHandler
			extends Handler {
		/**
		 * A weak reference, so queued messages do not keep the fragment from being collected.
		 */
		WeakReference<DataSaveShowFragment> fragmentRef;

		public FragmentHandler(DataSaveShowFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			DataSaveShowFragment fragment = fragmentRef.get();
			switch (msg.what) {
				case UI_SHOW_LOADING:
					LoadingDialog.show(fragment.getDataSaveShowFragmentActivity(), "", false, false, null);
					break;
				case UI_HIDE_LOADING:
					LoadingDialog.dismiss();
					break;
				case UI_REFRESH_LOCAL_LIST:
					fragment.refreshDataList();
					break;
				case UI_SERVER_DATA:
					fragment.loadServiceData();
					break;
				case SHOW_DIALOG:
					fragment.showOperateResult(true);
					break;
				case SHOW_FAIL_DIALOG:
					fragment.showOperateResult(false);
					break;
				case UI_DELETE_DATA_COMPLETE:
					fragment.removeSelectedItems();
					fragment.hideOperateView();
					break;
				case UI_UPLOAD_DATA_COMPLETE:
					fragment.resetSelection();
					fragment.hideOperateView();
					break;
				case UI_LOAD_SERVER_DATA_NO_STORE:
					fragment.refreshServiceList();
					break;
				case UI_PULL_DOWN_ALL_STOP:
					// Ends both the pull-refresh and load-more spinners of the list.
					fragment.pullLoadRecycler.setPullLoadMoreCompleted();
					LogUtils.d("completed", "---operate---" + "completed");
					break;
				case UI_DOWN_DATA_COMPLETE:
					fragment.refreshServiceList();
					break;
			}
		}
	}

	// region 外观方法
	//region 操作权限
	public void setService(boolean isService) {
		this.isService = isService;
	}

	/**
	 * 中控界面显示
	 *
	 * @param isService
	 */
	@Override
	public void updateDataLocalOrService(boolean isService) {
		// Server mode loads through UI_SERVER_DATA, so the request starts from the handler; local
		// mode reloads the current folder at once.
		this.isService = isService;
		titleAdapter.setDataService(isService);
		if (isService) {
			handler.sendEmptyMessage(UI_SERVER_DATA);
		} else {
			updateDataLocal(currentMenu, true);
		}
		updateTitle(isService);
	}

	/**
	 * 控制UI显示
	 *
	 * @param isCheckBoxShow
	 */
	@Override
	public void updateCheckBoxViewStatus(boolean isCheckBoxShow) {
		titleAdapter.setbCheckBoxShow(isCheckBoxShow);
	}

	/**
	 * 显示更新数据
	 *
	 * @param menu
	 * @param isLocal
	 */
	@Override
	public void updateDataLocal(DataSaveMenu menu, boolean isLocal) {
		handler.sendEmptyMessage(UI_SHOW_LOADING);//显示上面加载标志
		// Uses the level the caller has already set, which is why onItemClick sets level 2 before
		// calling here.
		updateVisibility();
		if (menu == null) {
			// At the root, pulling is off, and the loading box hides after 500 ms.
			setPullEnable(false);
			final DataSaveMenu rootMenu = new DataSaveMenu();
			rootMenu.setMenuPath(rootPath);//根路径
			rootMenu.setHasParent(false);
			presenter.parseDataSaveMenuForPath(rootMenu, isLocal);
			handler.sendEmptyMessageDelayed(UI_HIDE_LOADING, 500);
		} else {
			// Only a real folder sets the second title shown beside the level.
			secondTitle = presenter.getSecondTitle(menu.getMenuName());
			presenter.parseDataSaveMenuForPath(menu, isLocal);
			handler.sendEmptyMessage(UI_HIDE_LOADING);
		}
		// The copy into the shared list runs from the handler after this method has asked the
		// presenter to parse the path.
		handler.sendEmptyMessage(UI_REFRESH_LOCAL_LIST); //刷新列表
		// Always titled as local; updateDataLocalOrService retitles for server mode after its own
		// calls.
		updateTitle(false);
	}

	/**
	 * 全选、当前选中、总数的显示
	 *
	 * @param selectedNum
	 * @param totalSelected
	 */
	@Override
	public void updateChooseAllNums(int selectedNum, int totalSelected) {
		dataInterChange.updateChooseAllNums(selectedNum, totalSelected);
	}

	/**
	 * 显示总数量
	 *
	 * @param allNum
	 */
	@Override
	public void updateAllNums(int allNum) {
		dataInterChange.updateAllNums(allNum);
	}

	/**
	 * 控制全选的UI显示
	 *
	 * @param isCheckAllBox
	 */
	@Override
	public void updateCheckBoxAllViewStatus(boolean isCheckAllBox) {
		titleAdapter.setAllCheckBox(isCheckAllBox);
	}

	//endregion

	/**
	 * 显示对话框
	 *
	 * @param title
	 * @param msg
	 */
	public void showDialog(String title, String msg) {
		// Each call builds a new non-cancelable dialog from the inherited context and stores it in
		// the dialog field, which the confirm button reads when clicked.
		DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.setOwnerActivity(getDataSaveShowFragmentActivity());
		dialog.setCancelable(false);
		dialog.show();
	}

	public void setDataInterChange(IFragmentForDataInterChange dataInterChange) {
		this.dataInterChange = dataInterChange;
		// Registers this fragment back with the host, so calls can go both ways.
		dataInterChange.registerForDataSaveShowFragment(this);
	}

	// endregion

	// region 提供的操作

	class PullRefreshListener
			implements
			PullLoadMoreRecyclerView.PullLoadMoreListener {

		@Override
		public void onRefresh() {
			// Local refresh reloads the current folder and stops the spinner after a second;
			// server refresh starts code 5, and the handler stops the spinner when a code 3 result
			// arrives.
			if (!isService) {
				updateDataLocal(currentMenu, true);
				updateCheckBoxViewStatus(false);
				handler.sendEmptyMessageDelayed(UI_PULL_DOWN_ALL_STOP, 1000);
			} else {
				isPullRefresh = true;
				startOperate(5);
				updateCheckBoxViewStatus(false);
				updateTitle(true);
			}
		}

		@Override
		public void onLoadMore() {
			// Local load-more fetches nothing and only stops the spinner; server load-more starts
			// code 4 with isPullRefresh false.
			if (!isService) {
				handler.sendEmptyMessageDelayed(UI_PULL_DOWN_ALL_STOP, 1000);
			} else {
				isPullRefresh = false;
				startOperate(4);
				updateCheckBoxViewStatus(false);
				updateTitle(true);
			}
		}
	}

	// endregion
}
