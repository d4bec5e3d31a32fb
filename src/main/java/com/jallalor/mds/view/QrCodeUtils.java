/*
 * Encodes a string as a 400 by 400 black-and-white QR bitmap with ZXing and optionally draws a
 * logo over its center.
 */
package com.jallalor.mds.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {
    /**
     * 内容的二维码 (400 像素), 中间放 logo (五分之一宽); 编码失败为 null
     */
    public static Bitmap createQrCode(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Level H tolerates the most damaged modules, which leaves room for the logo covering the
        // center.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // BitMatrix is read as (x, y) while the array is row-major, so pixel (x, y) sits
                // at y * 400 + x.
                pixels[y * 400 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // A bitmap made from a pixel array is immutable; the mutable copy is needed for the Canvas
        // drawing below.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            // With a null source rect the whole logo is scaled into the 80 by 80 box from 160 to
            // 240, centered on 200.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(160, 160, 240, 240), null);
        }
        return bitmap;
    }
}
