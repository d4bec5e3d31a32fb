/*
 * End page of a check, which shows the success or failure text chosen by the is_success argument.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.base.BaseFragment2;
import com.jallalor.mds.hjgc100.R;

/**
 * 检测的结束页 (参数 is_success)
 */
public class ResultFragment extends BaseFragment2 {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_result;
    }

    /**
     * A missing is_success argument reads as false, so the page then shows the failure text.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvResult)).setText(getArguments().getBoolean("is_success")
                ? R.string.dfhs_result_success : R.string.dfhs_result_fail);
    }
}
