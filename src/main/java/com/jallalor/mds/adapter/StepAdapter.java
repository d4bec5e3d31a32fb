/*
 * Shows each test step's name and its recorded value in item_dfhs_step. StepItem carries the
 * step's fixed definition, plus a value and status set while the test runs.
 */
package com.jallalor.mds.adapter;

import android.content.Context;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;

import java.util.List;

/**
 * 整车功能测试的步骤: 名称与记下的数据流值
 */
public class StepAdapter extends BaseRecyclerAdapter<StepAdapter.StepItem> {

    public StepAdapter(Context context, List<StepItem> steps) {
        super(context, steps, R.layout.item_dfhs_step);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, StepItem item, int position) {
        holder.getTextView(R.id.tvStepTitle).setText(item.getTitle());
        holder.getTextView(R.id.tvStepValue).setText(item.getValue());
    }

    /**
     * 一个步骤: 名称, 提示, 上传时的元素名 (code), 所取数据流的名称 (caption) 与参考值; 记下的值与状态
     */
    public static class StepItem {
        private final String title;
        private final String tip;
        private final String code;
        private final String caption;
        private final String referVal;
        /**
         * Starts empty, so a step with no recorded value shows a blank value.
         */
        private String value = "";
        private int status;

        public StepItem(String title, String tip, String code, String caption, String referVal) {
            this.title = title;
            this.tip = tip;
            this.code = code;
            this.caption = caption;
            this.referVal = referVal;
        }

        public String getTitle() {
            return title;
        }

        public String getTip() {
            return tip;
        }

        public String getCode() {
            return code;
        }

        public String getCaption() {
            return caption;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
