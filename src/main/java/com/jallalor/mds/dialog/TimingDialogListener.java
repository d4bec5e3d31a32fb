/*
 * Countdown dialog with no buttons that shows the message and the seconds left, once a second on
 * the main thread. The countdown starts as soon as build constructs the dialog, not when it is
 * shown. At zero it calls the builder's callback with null and, unless autoDismiss was turned off,
 * dismisses itself.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;

/**
 * 倒计时提示框: 显示信息与剩余秒数, 到 0 时回调 timingDlgDismiss (autoDismiss 时同时关闭)
 */
public class TimingDialogListener extends Dialog {
    /**
     * Bound to the main looper so each tick updates the views on the UI thread, whichever thread
     * built the dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder builder;
    private int seconds;

    private TimingDialogListener(Builder builder) {
        super(builder.context);
        this.builder = builder;
        seconds = builder.countDownSeconds;
        setContentView(R.layout.dialog_helper);
        setTitle(builder.caption);
        findViewById(R.id.dialog_positive).setVisibility(View.GONE);
        findViewById(R.id.dialog_negative).setVisibility(View.GONE);
        // The first tick runs inside the constructor, so the first value is displayed immediately.
        tick();
    }

    /**
     * With countDownSeconds 3 the text goes 3s, 2s, 1s, 0s at one-second steps, and the callback
     * fires at 0, about three seconds after construction. A count of 0 fires the callback at once,
     * and a negative count never reaches 0, so it keeps counting down.
     */
    private void tick() {
        ((TextView) findViewById(R.id.dialog_message)).setText(builder.message + "\n" + seconds + "s");
        if (seconds == 0) {
            // A callback must be set before build, because it is called without a null check.
            builder.callback.timingDlgDismiss(null);
            if (builder.autoDismiss) {
                dismiss();
            }
            return;
        }
        seconds--;
        handler.postDelayed(this::tick, 1000);
    }

    /**
     * Setters return nothing, so they cannot be chained. build reads the values as they are at
     * that moment.
     */
    public static class Builder {
        private Context context;
        private String caption;
        private String message;
        private int countDownSeconds;
        private Callback callback;
        /**
         * Defaults to true, so the dialog closes itself at zero unless told otherwise.
         */
        private boolean autoDismiss = true;

        public interface Callback {
            void timingDlgDismiss(DataStreamRequest request);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCountDownSeconds(int countDownSeconds) {
            this.countDownSeconds = countDownSeconds;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        public Dialog build() {
            return new TimingDialogListener(this);
        }
    }
}
