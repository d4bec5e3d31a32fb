/*
 * Holds a data stream group read from a function file element, together with every DataStream
 * element beneath it, in document order.
 */
package com.jallalor.mds.sdk.xml.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能文件中的数据流分组: label 为 max_min 的分组统计最大最小值, type 为 sum 的还求和 (note 为其名称)
 */
public class DataStreamGroup {
    private final String id;
    private final String caption;
    private final String label;
    private final String type;
    private final String note;
    /**
     * Returned as is from getStreams, so callers share this list.
     */
    private final List<DataStream> streams = new ArrayList<>();

    public DataStreamGroup(Element element) {
        id = element.getAttribute("id");
        caption = new Vehicle(element).getDisplayStr();
        label = element.getAttribute("label");
        type = element.getAttribute("type");
        note = element.getAttribute("note");
        // getElementsByTagName searches all descendants, not only direct children, so DataStream
        // elements nested deeper are included too.
        NodeList list = element.getElementsByTagName("DataStream");
        for (int i = 0; i < list.getLength(); i++) {
            streams.add(new DataStream((Element) list.item(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public List<DataStream> getStreams() {
        return streams;
    }
}
