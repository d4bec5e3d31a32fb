/*
 * Reuses the message dialog layout with its input field shown and a single start button with no
 * cancel button. On a click it reads the typed plate number into a Bundle under car_num and passes
 * it to the OnConfirmListener. The dialog does not close itself on confirm.
 */
package com.jallalor.mds.scanphone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jallalor.mds.hjgc100.R;

/**
 * OBD 检测前填写车牌: 确认交出车牌 (car_num)
 */
public class ChooseInfoDialog extends MessageDialog {
    public interface OnConfirmListener {
        void onConfirm(Bundle data);
    }

    public ChooseInfoDialog() {
        // Passing null as the cancel text makes MessageDialog hide the cancel button.
        setArguments(arguments("请填写车牌后开始检测", "开始检测", null));
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        setOnClickListener(v -> {
            Bundle data = new Bundle();
            // The text is read from the live view when the button is clicked and passed on as
            // typed, with no trimming or check; an empty field gives an empty string.
            data.putString("car_num", ((EditText) getView().findViewById(R.id.etInput)).getText().toString());
            listener.onConfirm(data);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The shared layout's etInput field is switched to visible here, after the base class has
        // filled in the content and buttons.
        view.findViewById(R.id.etInput).setVisibility(View.VISIBLE);
        return view;
    }
}
