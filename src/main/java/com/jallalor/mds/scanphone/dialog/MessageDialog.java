/*
 * A DialogFragment driven entirely by its arguments bundle: content text, confirm button text and
 * optional cancel button text. Subclasses fill that bundle through arguments(), either in their
 * constructor or just before calling onCreateView. Confirm clicks go to the current listener.
 * Cancel clicks go to onCancel, which subclasses may override.
 */
package com.jallalor.mds.scanphone.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jallalor.mds.hjgc100.R;

/**
 * 提示框: 内容与确认按钮 (参数 content, button_text), 有 cancel_button_text 时另有取消按钮;
 * 确认交给 setOnClickListener 所给的监听, 没有时关闭
 */
public class MessageDialog extends DialogFragment {
    /**
     * Default confirm action, in use until setOnClickListener replaces it.
     */
    private View.OnClickListener listener = v -> dismiss();

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sp_message, container, false);
        // Arguments must have been set; without them args is null and the next line throws.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tvContent)).setText(args.getString("content"));
        TextView confirm = view.findViewById(R.id.btnConfirm);
        confirm.setText(args.getString("button_text"));
        // The lambda reads the listener field at click time, so a listener set after the view was
        // created still takes effect.
        confirm.setOnClickListener(v -> listener.onClick(v));
        TextView cancel = view.findViewById(R.id.btnCancel);
        // A null or empty cancel text hides the cancel button, so a dialog built with
        // arguments(content, button, null) shows only the confirm button.
        cancel.setVisibility(TextUtils.isEmpty(args.getString("cancel_button_text")) ? View.GONE : View.VISIBLE);
        cancel.setText(args.getString("cancel_button_text"));
        cancel.setOnClickListener(v -> onCancel());
        return view;
    }

    protected void onCancel() {
        dismiss();
    }

    /**
     * Packs the three values under the keys that onCreateView reads; a null value is stored as
     * null.
     */
    protected static Bundle arguments(String content, String button, String cancel) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("button_text", button);
        args.putString("cancel_button_text", cancel);
        return args;
    }
}
