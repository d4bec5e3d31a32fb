/*
 * Shows resources with updates as one ResourceDownloadFragment per diagnostic function, each with
 * a text tab above the content area. All pages are added in one transaction and all but the first
 * are hidden. A tab click swaps the visible page and recolours the tabs. The two buttons post a
 * sticky EventBus message naming the current function and the operation.
 */
package com.jallalor.mds.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.vin.bean.DsResourceFromFunction;
import com.jallalor.mds.sdk.vin.bean.OneKeyOperationConfig;
import com.jallalor.mds.sdk.vin.bean.PathFromFunction;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 有更新的资源: 每个诊断功能一页 (ResourceDownloadFragment), 上方为功能的标签; 全部下载与全部暂停
 * 以一键操作的消息交给当前页. 路径库 (诊断基础库) 的文件同样列出
 */
public class ResourceUpgradeFragment extends BaseScanFragment {
    /**
     * pages and functions are parallel lists: index i in one matches tab i and index i in the
     * other.
     */
    private final List<ResourceDownloadFragment> pages = new ArrayList<>();
    private final List<DsResourceFromFunction> functions = new ArrayList<>();
    private LinearLayout tabs;
    /**
     * Index of the visible page, starting at 0 because the first page is the one left unhidden.
     */
    private int current;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_resource_upgrade, container, false);
        tabs = view.findViewById(R.id.llUpgradeTabs);
        Bundle args = getArguments();
        List<DsResourceFromFunction> resources = args.getParcelableArrayList("resource_from_function_list");
        List<PathFromFunction> paths = args.getParcelableArrayList("path_from_function_list");
        // The resource list wins when present. Otherwise the path list is required and each path
        // is converted into a resource function.
        if (resources != null) {
            functions.addAll(resources);
        } else {
            for (PathFromFunction path : paths) {
                DsResourceFromFunction function = new DsResourceFromFunction();
                function.setDiagnoseMenu(path.getDiagnoseMenu());
                function.setDiagnoseFunction(path.getDiagnoseFunction());
                function.setDiagnoseFunctionCn(path.getDiagnoseFunctionCn());
                // The path's files are copied into a new list of VehicleData, so later changes to
                // the page's list do not touch the path's list.
                function.setFiles(new ArrayList<VehicleData>(path.getFiles()));
                functions.add(function);
            }
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < functions.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("setting_name", args.getString("setting_name"));
            bundle.putParcelable("resource_from_function", functions.get(i));
            ResourceDownloadFragment page = new ResourceDownloadFragment();
            page.setArguments(bundle);
            pages.add(page);
            transaction.add(R.id.flUpgradeContent, page);
            // Every page after the first is added hidden, so only page 0 shows at first, matching
            // current.
            if (i > 0) {
                transaction.hide(page);
            }
            TextView tab = new TextView(getContext());
            tab.setText(functions.get(i).getDiagnoseFunctionCn());
            tab.setPadding(24, 16, 24, 16);
            // The loop index is copied into a final local so each tab's click handler keeps its
            // own page number.
            final int index = i;
            tab.setOnClickListener(v -> showPage(index));
            tabs.addView(tab);
        }
        transaction.commit();
        // Runs after all tabs exist, so the first tab gets the highlight colour.
        markTab();
        view.findViewById(R.id.btnUpgradeAll).setOnClickListener(v -> postOneKeyOperation(1, args));
        view.findViewById(R.id.btnUpgradePauseAll).setOnClickListener(v -> postOneKeyOperation(2, args));
        return view;
    }

    @Override
    protected void initHostViews() {
    }

    private void showPage(int index) {
        // The current page is hidden and the chosen one shown, then current is updated. Clicking
        // the current tab hides and shows the same page.
        getChildFragmentManager().beginTransaction().hide(pages.get(current)).show(pages.get(index)).commit();
        current = index;
        markTab();
    }

    /**
     * Highlights the tab at current in blue and greys out the rest.
     */
    private void markTab() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == current ? Color.rgb(0x15, 0x65, 0xC0) : Color.GRAY);
        }
    }

    /**
     * Type 1 means download all and type 2 means pause all, scoped to the setting name and the
     * current page's function. Posting sticky keeps the message for subscribers that register
     * later. A list with no functions would fail on functions.get(current).
     */
    private void postOneKeyOperation(int type, Bundle args) {
        Bundle data = new Bundle();
        data.putParcelable("one_key_operation_config", new OneKeyOperationConfig(type, args.getString("setting_name"),
                functions.get(current).getDiagnoseFunction()));
        Message message = new Message();
        message.setData(data);
        EventBus.getDefault().postSticky(message);
    }
}
