package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's layout type (1.x is not served; 2.x has another package).
 */
public interface RefreshLayout {
}
