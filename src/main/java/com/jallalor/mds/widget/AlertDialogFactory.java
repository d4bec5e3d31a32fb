/*
 * Extends DialogHelper with builders that add an optional third, neutral button to the dialog that
 * DialogHelper's builder fills in. Builder is only a second name for AlertDialogBuilder.
 */
package com.jallalor.mds.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;

/**
 * 提示对话框 DialogHelper 的另一个名字: 一段信息, 确定与取消两个按钮
 */
public class AlertDialogFactory extends DialogHelper {

    public AlertDialogFactory(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder extends DialogBuilder {
        private String neutralText;
        private OnClickListener neutralListener;

        public AlertDialogBuilder(Context context) {
            super(context);
        }

        /**
         * 第三个按钮, 文字为空时不显示
         */
        public AlertDialogBuilder setNeutralButton(String text, OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        @Override
        public AlertDialogFactory create() {
            // The cast requires fill to return the same dialog it is given.
            final AlertDialogFactory dialog = (AlertDialogFactory) fill(new AlertDialogFactory(context));
            Button neutral = dialog.findViewById(R.id.dialog_neutral);
            // Visibility is recomputed from the text on each create, and the dialog_neutral button
            // must be in the layout that fill applies.
            neutral.setVisibility(TextUtils.isEmpty(neutralText) ? View.GONE : View.VISIBLE);
            neutral.setText(neutralText);
            // A listener must be set whenever the text is non-empty, since a click calls it
            // directly.
            neutral.setOnClickListener(v -> neutralListener.onClick(dialog, BUTTON_NEUTRAL));
            return dialog;
        }
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
