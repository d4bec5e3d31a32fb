/*
 * Builds a consent dialog from a fixed layout: title, message, one tappable line per link that
 * opens AgreeMentActivity with a code, a check box gating the agree button, and agree and quit
 * buttons that report to their listeners. Builder only stores values and create wires the views,
 * so every setter used by create must run before it.
 */
package com.jallalor.mds.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.hjgc100.R;

/**
 * 隐私政策对话框: 说明, 协议链接, 已阅读勾选, 同意与退出
 */
public class PrivacyDialog extends Dialog {
    /**
     * 链接依次打开的协议: 用户协议, 隐私政策
     */
    private static final int[] EXPLAIN_INFO = {1001, 1004};

    public PrivacyDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Read only when a link is tapped, to start the agreement screen, so it must be set
         * whenever links are shown.
         */
        private Activity activity;
        private String title;
        private String message;
        private String checkText;
        /**
         * Only "left" left-aligns the message; null or any other value centers it.
         */
        private String align;
        /**
         * Empty by default, so no link rows appear unless setLinks is called; at most two entries
         * fit, one per EXPLAIN_INFO code.
         */
        private String[] links = new String[0];
        private String positiveText;
        private String negativeText;
        /**
         * Both listeners are called directly on click, so each button needs one.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCheckText(String checkText) {
            this.checkText = checkText;
            return this;
        }

        public Builder setAlign(String align) {
            this.align = align;
            return this;
        }

        public Builder setLinks(String[] links) {
            this.links = links;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public PrivacyDialog create() {
            // A new dialog per call; setContentView comes first so every findViewById below finds
            // the layout's views.
            final PrivacyDialog dialog = new PrivacyDialog(context);
            dialog.setContentView(R.layout.dialog_privacy);
            ((TextView) dialog.findViewById(R.id.privacy_title)).setText(title);
            TextView messageView = dialog.findViewById(R.id.privacy_message);
            messageView.setText(message);
            messageView.setGravity("left".equals(align) ? Gravity.START : Gravity.CENTER);
            LinearLayout linkLayout = dialog.findViewById(R.id.privacy_links);
            // Link i gets code EXPLAIN_INFO[i]: the first link sends 1001, the second 1004.
            for (int i = 0; i < links.length; i++) {
                TextView link = new TextView(context);
                link.setText(links[i]);
                link.setTextColor(context.getResources().getColor(R.color.color_link));
                // Copied to a final local so each click listener keeps its own iteration's code.
                final int explainInfo = EXPLAIN_INFO[i];
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity field is read at click time, so the value current then is
                        // used, not the one at create.
                        Intent intent = new Intent(activity, AgreeMentActivity.class);
                        intent.putExtra("ExplainInfo", explainInfo);
                        activity.startActivity(intent);
                    }
                });
                linkLayout.addView(link);
            }
            final Button agree = dialog.findViewById(R.id.privacy_agree);
            agree.setText(positiveText);
            // Starts disabled; ticking the box enables it and unticking disables it again, so
            // agreeing requires the tick.
            agree.setEnabled(false);
            CheckBox check = dialog.findViewById(R.id.privacy_check);
            check.setText(checkText);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    agree.setEnabled(isChecked);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; closing it is left to the listener, as
                    // with quit.
                    positiveListener.onClick(dialog, BUTTON_POSITIVE);
                }
            });
            Button quit = dialog.findViewById(R.id.privacy_quit);
            quit.setText(negativeText);
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
