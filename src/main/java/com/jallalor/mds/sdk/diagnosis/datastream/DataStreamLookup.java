package com.jallalor.mds.sdk.diagnosis.datastream;

import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;

import java.util.Map;

public class DataStreamLookup {
    /**
     * 各分组中编号为 id 的数据流项, 没有时为 null
     */
    public static DataStream findStream(Map<String, DataStreamGroup> groups, String id) {
        for (DataStreamGroup group : groups.values()) {
            for (DataStream stream : group.getStreams()) {
                if (stream.getId().equals(id)) {
                    return stream;
                }
            }
        }
        return null;
    }
}
