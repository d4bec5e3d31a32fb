/*
 * Opens the camera in onResume with its preview on the surface and this activity as the frame
 * callback, and releases it in onPause, so the camera is held only while the page is in the
 * foreground. Each preview frame is handed to zxing, and the first frame that decodes sets the
 * result and closes the page.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

import java.io.IOException;

/**
 * 扫描序列号条码: 相机预览的每一帧交给 zxing 识别, 识别出后以结果码 207 返回 "result"
 */
public class ScanSnBarCodeActivity extends BaseActivity implements Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    @Override
    public void initData() {
        mTitleView.setTitle(getString(R.string.str_scan_sn), 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_sn_bar_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open with no id opens the first back-facing camera; each onResume opens a new
        // instance to match the release in onPause.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.sv_preview)).getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before stop and release, so no further frame is delivered for
        // the released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame, so the luminance source matches the dimensions
        // of the buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop covers the whole frame, with no mirroring; for a 640x480 preview, the first
            // 640x480 luma bytes are decoded.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            Intent intent = new Intent();
            intent.putExtra("result", code);
            setResult(207, intent);
            finish();
        } catch (NotFoundException e) {
            // 这一帧没有条码, 等下一帧
        }
    }
}
