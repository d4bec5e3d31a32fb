/*
 * Message dialog built through the nested DialogBuilder: setters collect text and listeners,
 * create makes the dialog, and fill lays it out with dialog_helper. Each of the two buttons is
 * hidden when it has no text. A clicked button calls its listener with the matching
 * DialogInterface button code, or dismisses the dialog when no listener was given.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;

/**
 * 提示对话框: 一段信息, 确定与取消两个按钮
 */
public class DialogHelper extends Dialog {

    public DialogHelper(Context context) {
        super(context);
    }

    /**
     * Setters return the builder so calls can be chained, and nothing is applied until create or
     * fill runs.
     */
    public static class DialogBuilder {
        protected final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null listener with non-null text gives a button that just dismisses the dialog.
         */
        public DialogBuilder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogHelper create() {
            return fill(new DialogHelper(context));
        }

        /**
         * Separate from create so subclasses can fill a DialogHelper subtype they construct
         * themselves. It returns the same instance it was given.
         */
        protected DialogHelper fill(DialogHelper dialog) {
            dialog.setContentView(R.layout.dialog_helper);
            // The title goes to the window's own title through Dialog.setTitle, not to a view in
            // the layout.
            dialog.setTitle(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener, BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final DialogHelper dialog, Button button, String text, final OnClickListener listener, final int which) {
            // A null text hides the button entirely and leaves it without any click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that wants the dialog closed must call dismiss itself, since the
                    // dialog is only dismissed automatically when there is no listener.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
