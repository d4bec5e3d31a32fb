/*
 * Shows the QrCodeInfo passed under qr_code as a QR image, using an ImageView created in code
 * rather than a layout. The argument must be present, or getData() throws on null.
 */
package com.jallalor.mds.scanphone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.view.QrCodeUtils;

/**
 * 带走报告的二维码 (参数 qr_code)
 */
public class QrCodeDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QrCodeInfo qrCode = getArguments().getParcelable("qr_code");
        ImageView image = new ImageView(getContext());
        // The QR bitmap is generated each time the view is created, for example again when the
        // fragment is recreated.
        image.setImageBitmap(QrCodeUtils.createQrCode(qrCode.getData(), null));
        return image;
    }
}
