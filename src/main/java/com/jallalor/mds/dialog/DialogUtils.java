package com.jallalor.mds.dialog;

import android.content.Context;

/**
 * DialogHelper 的提示框, 供以 DialogUtils 及其 Builder, DialogBuilder, ConfirmDialogBuilder 为名的调用者
 */
public class DialogUtils extends DialogHelper {
    public DialogUtils(Context context) {
        super(context);
    }

    public void show(Context context) {
        show();
    }

    public void setOnDismissListener(final com.jallalor.mds.callback.OnDismissListener listener) {
        setOnDismissListener(dialog -> listener.onDismiss());
    }

    public static class Builder extends DialogHelper.DialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public DialogUtils create() {
            return (DialogUtils) fill(new DialogUtils(context));
        }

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
