/*
 * Mutable bean for one data stream group; TreeNode fills only its id and caption, so the row list
 * stays null until it is set.
 */
package com.jallalor.mds.sdk.model;

import java.util.List;

/**
 * 数据流分组: 编号, 名称与其各行
 */
public class GroupInfo {
    private String strID;
    private String strCaption;
    private List<DataStreamInfo> listDataStream;

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public List<DataStreamInfo> getListDataStream() {
        return listDataStream;
    }

    /**
     * The setter and getter names differ, but both use listDataStream, which is stored as given.
     */
    public void setListDataStreamInfo(List<DataStreamInfo> listDataStream) {
        this.listDataStream = listDataStream;
    }
}
