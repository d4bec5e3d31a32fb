/*
 * Keeps the given player options in a static field for later playback.
 */
package com.jallalor.mds.sdk.view.video.player;

import android.app.Activity;

import com.jallalor.mds.sdk.view.video.player.options.VideoPlayerHelper;

/**
 * 视频播放器 (网易播放器 SDK) 的准备: 记下选项, 之后的播放用它
 */
public class VideoPlayerLauncher {
    private static VideoPlayerHelper helper;

    /**
     * Each call replaces the options from the previous call.
     */
    public static void start(Activity activity, VideoPlayerHelper playerHelper) {
        helper = playerHelper;
    }
}
