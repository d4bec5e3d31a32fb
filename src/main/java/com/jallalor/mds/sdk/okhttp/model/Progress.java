package com.jallalor.mds.sdk.okhttp.model;

/**
 * 下载进度: 已完成的比例, 完成时为 1
 */
public class Progress {
    public float fraction;

    public Progress(float fraction) {
        this.fraction = fraction;
    }
}
