/*
 * Serializable holder for menu level titles passed to the next screen. Since the map field is
 * typed only as Map, serializing it also needs the map implementation itself to be serializable.
 */
package com.jallalor.mds.sdk.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 传给下一页的菜单层级标题
 */
public class IntentTitleLeader implements Serializable {
    private Map<Integer, String> mapLeader;
    private String titleString;

    public Map<Integer, String> getMapLeader() {
        return mapLeader;
    }

    public void setMapLeader(Map<Integer, String> mapLeader) {
        this.mapLeader = mapLeader;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }
}
