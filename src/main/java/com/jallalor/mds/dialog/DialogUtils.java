/*
 * Extends DialogHelper with a Builder that can move the confirm button to the left, plus an
 * adapter for the app's own dismiss callback. DialogBuilder and ConfirmDialogBuilder add nothing
 * to Builder. Builder.create fills a DialogUtils through the inherited fill and may then reorder
 * the buttons.
 */
package com.jallalor.mds.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jallalor.mds.hjgc100.R;

/**
 * DialogHelper 的提示框, 供以 DialogUtils 及其 Builder, DialogBuilder, ConfirmDialogBuilder 为名的调用者
 */
public class DialogUtils extends DialogHelper {
    public DialogUtils(Context context) {
        super(context);
    }

    /**
     * The context argument is ignored; this simply shows the dialog.
     */
    public void show(Context context) {
        show();
    }

    public void setOnDismissListener(final com.jallalor.mds.callback.OnDismissListener listener) {
        // Wraps the app's no-argument callback in the platform DialogInterface listener, replacing
        // any dismiss listener set before.
        setOnDismissListener(dialog -> listener.onDismiss());
    }

    public static class Builder extends DialogHelper.DialogBuilder {
        private String buttonPosition;

        public Builder(Context context) {
            super(context);
        }

        /**
         * "left": 确定按钮在左
         */
        public Builder setButtonPosition(String buttonPosition) {
            this.buttonPosition = buttonPosition;
            return this;
        }

        @Override
        public DialogUtils create() {
            // The cast holds because fill returns the same DialogUtils instance it was given.
            DialogUtils dialog = (DialogUtils) fill(new DialogUtils(context));
            if ("left".equals(buttonPosition)) {
                View positive = dialog.findViewById(R.id.dialog_positive);
                // The positive button is moved to index 0 of its parent, placing it before the
                // negative one. Any value other than "left", including null, keeps the layout
                // order.
                ViewGroup buttons = (ViewGroup) positive.getParent();
                buttons.removeView(positive);
                buttons.addView(positive, 0);
            }
            return dialog;
        }

        /**
         * Same result as create, under another name.
         */
        public DialogUtils build() {
            return create();
        }
    }

    public static class DialogBuilder extends Builder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }

    public static class ConfirmDialogBuilder extends Builder {
        public ConfirmDialogBuilder(Context context) {
            super(context);
        }
    }
}
