/*
 * Node of a two-level tree: group nodes copied from a DataStreamGroup, and item nodes that point
 * back to their group and carry only an id. hasChild tells the kinds apart; a group node leaves
 * childInfo and parentNode null, and an item node leaves groupInfo, title, type, note and label
 * null. Nodes hold no list of their children, so the tree can only be walked upward.
 */
package com.jallalor.mds.sdk.model;

import com.jallalor.mds.sdk.xml.model.DataStreamGroup;

/**
 * 所选数据流的树: 分组节点 (有子项, 带分组信息) 与其下的数据流项 (带其编号)
 */
public class TreeNode {
    private boolean hasChild;
    private GroupInfo groupInfo;
    private DataStreamInfo childInfo;
    private TreeNode parentNode;
    private String title;
    private String type;
    private String note;
    private String label;

    /**
     * 分组节点
     */
    public TreeNode(DataStreamGroup group) {
        hasChild = true;
        groupInfo = new GroupInfo();
        groupInfo.setStrID(group.getId());
        groupInfo.setStrCaption(group.getCaption());
        title = group.getCaption();
        type = group.getType();
        note = group.getNote();
        label = group.getLabel();
    }

    /**
     * 分组 parent 下编号为 id 的数据流项
     */
    public TreeNode(TreeNode parent, String id) {
        parentNode = parent;
        childInfo = new DataStreamInfo();
        childInfo.setStrID(id);
    }

    public boolean getHasChild() {
        return hasChild;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public DataStreamInfo getChildInfo() {
        return childInfo;
    }

    public TreeNode getParentNode() {
        return parentNode;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }
}
