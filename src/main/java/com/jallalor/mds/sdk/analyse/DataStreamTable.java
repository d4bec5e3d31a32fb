/*
 * Wraps one engine result for the diagnosis pages. Message 0 carries a menu list and a title,
 * built by the second constructor. Other messages carry a DataStreamResult together with their
 * message number. Fields the constructor did not set stay null.
 */
package com.jallalor.mds.sdk.analyse;

import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.result.DataStreamResult;

import java.util.List;

/**
 * 诊断引擎的一个结果, 按消息: 0 菜单, 1 提示框, 4 列表
 */
public class DataStreamTable {
    private final int what;
    private DataStreamResult result;
    private List<TreeElement> menuItems;
    private String title;

    public DataStreamTable(int what, DataStreamResult result) {
        this.what = what;
        this.result = result;
    }

    public DataStreamTable(List<TreeElement> menuItems, String title) {
        // Menu tables always get message number 0, the case AnalysePresenter casts directly
        // instead of wrapping.
        this.what = 0;
        this.menuItems = menuItems;
        this.title = title;
    }

    public int getWhat() {
        return what;
    }

    public DataStreamResult getResult() {
        return result;
    }

    public List<TreeElement> getMenuItems() {
        return menuItems;
    }

    public String getTitle() {
        return title;
    }

    public IntentTitleLeader getTitleLeader() {
        // Menu tables have no result, so this returns null for them instead of throwing.
        return result == null ? null : result.getTitleLeader();
    }
}
