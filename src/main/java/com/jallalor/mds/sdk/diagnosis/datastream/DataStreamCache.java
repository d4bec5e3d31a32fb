/*
 * A static hand-off slot between screens, shared by the whole process.
 */
package com.jallalor.mds.sdk.diagnosis.datastream;

import com.jallalor.mds.sdk.model.TreeNode;

import java.util.List;

/**
 * 打开数据流页面前放入所选的数据流, 页面取用一次后清空
 */
public class DataStreamCache {
    public static List<TreeNode> streamInfos;
}
