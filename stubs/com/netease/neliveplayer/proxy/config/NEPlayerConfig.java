package com.netease.neliveplayer.proxy.config;

/**
 * Stand-in for the NetEase live player SDK's configuration (no registry serves the SDK, and its
 * player is native code): the player options the app hands over.
 */
public class NEPlayerConfig {
}
