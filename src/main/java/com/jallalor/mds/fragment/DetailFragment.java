/*
 * Lists the downloaded files of each diagnostic function with their versions, as text in a scroll
 * view under the setting_name heading. The functions come either from the resource list argument
 * or from the path list argument.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.sdk.vin.bean.DsFunctionFiles;
import com.jallalor.mds.sdk.vin.bean.DsResourceVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的诊断资源或诊断基础库: 各功能及其文件的版本
 */
public class DetailFragment extends BaseScanFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle args = getArguments();
        List<DsFunctionFiles<?, ? extends DsResourceVersion>> functions = new ArrayList<>();
        // The resource list wins when its key is present, and the path list is read only
        // otherwise. One of them must be present, or addAll receives null.
        if (args.containsKey("resource_from_function_list")) {
            functions.addAll(args.getParcelableArrayList("resource_from_function_list"));
        } else {
            functions.addAll(args.getParcelableArrayList("path_from_function_list"));
        }
        // setting_name starts the text. Each function then adds a blank line and a "menu /
        // function" heading.
        StringBuilder text = new StringBuilder(args.getString("setting_name"));
        for (DsFunctionFiles<?, ? extends DsResourceVersion> function : functions) {
            // For example a function "Engine / Read codes" with one file "ecu.bin" at "V2" appends
            // "\n\nEngine / Read codes\n  ecu.bin  V2".
            text.append("\n\n").append(function.getDiagnoseMenuCn()).append(" / ").append(function.getDiagnoseFunctionCn());
            for (DsResourceVersion version : function.getAlreadyDownload()) {
                text.append("\n  ").append(version.getName()).append("  ").append(version.getVersion());
            }
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    protected void initHostViews() {
    }
}
