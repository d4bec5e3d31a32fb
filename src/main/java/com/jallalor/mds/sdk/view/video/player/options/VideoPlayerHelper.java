/*
 * Mutable holder for the player configuration used when playing video.
 */
package com.jallalor.mds.sdk.view.video.player.options;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

/**
 * 视频播放的选项
 */
public class VideoPlayerHelper {
    public NEPlayerConfig playerConfig;
}
