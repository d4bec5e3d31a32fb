/*
 * A plain Dialog showing the amount, formatted through sp_pay_price, and a QR code generated from
 * the payment URL. Its listener overload turns any dismissal into a call on
 * PayDialogDismissListener.
 */
package com.jallalor.mds.scanphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.view.QrCodeUtils;

/**
 * 微信扫码支付: 应付金额与支付二维码; 关闭即放弃支付
 */
public class PayQrDialog extends Dialog {

    public PayQrDialog(Activity activity, String price, String url) {
        super(activity);
        setContentView(R.layout.dialog_pay_qr);
        ((TextView) findViewById(R.id.tvPayPrice)).setText(activity.getString(R.string.sp_pay_price, price));
        ((ImageView) findViewById(R.id.ivPayQr)).setImageBitmap(QrCodeUtils.createQrCode(url, null));
    }

    public void setOnDismissListener(PayDialogDismissListener listener) {
        // This calls Dialog's own setOnDismissListener, which keeps a single listener, so it
        // replaces any dismiss listener set earlier.
        setOnDismissListener(dialog -> listener.dismiss());
    }
}
