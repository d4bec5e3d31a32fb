/*
 * Lookups over the data stream groups of the parsed function file: find one stream by id, or
 * flatten groups into tree nodes for the page list.
 */
package com.jallalor.mds.sdk.diagnosis.datastream;

import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataStreamLookup {
    /**
     * 各分组中编号为 id 的数据流项, 没有时为 null
     */
    public static DataStream findStream(Map<String, DataStreamGroup> groups, String id) {
        // Scans groups in the map's iteration order and returns the first id that matches, so if
        // groups share an id, which one is returned depends on the map type.
        for (DataStreamGroup group : groups.values()) {
            for (DataStream stream : group.getStreams()) {
                if (stream.getId().equals(id)) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * 所列分组 (功能文件中的编号) 与其各项的树节点, 数据流页面以此建立列表
     */
    public static ArrayList<TreeNode> treeNodes(List<String> groupIds) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        for (String groupId : groupIds) {
            // Every id must be in the map; an unknown id gives a null group, and getStreams then
            // throws NullPointerException.
            DataStreamGroup group = FunctionList.getMapDataStreamGroup().get(groupId);
            TreeNode groupNode = new TreeNode(group);
            nodes.add(groupNode);
            for (DataStream stream : group.getStreams()) {
                // Each group node is followed by its streams. Groups A with a1 and a2, and B with
                // b1, give A, a1, a2, B, b1, with each stream node linked to its group node.
                nodes.add(new TreeNode(groupNode, stream.getId()));
            }
        }
        return nodes;
    }
}
