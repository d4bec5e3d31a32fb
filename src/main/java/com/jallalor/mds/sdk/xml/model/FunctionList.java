/*
 * Loads a system's function file into static tables that are shared process-wide: function units
 * by id, data stream groups by id, string tables by id, and the id of the menu that reads data
 * streams. load replaces all of them at once, and the getters return the live maps.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.task.dialog.FunctionUnit;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 所进入系统的功能文件 (Function.xml) 中的定义: 功能 (FunctionUnit), 数据流分组 (DataStreamGroup)
 * 与数值的文字表 (StrTable)
 */
public class FunctionList {
    private static final Map<String, FunctionUnit> functionUnits = new HashMap<>();
    /**
     * LinkedHashMap keeps groups in file order for anyone iterating them.
     */
    private static final Map<String, DataStreamGroup> mapDataStreamGroup = new LinkedHashMap<>();
    private static final Map<String, StrTable> mapStrTable = new HashMap<>();
    /**
     * 读数据流的菜单 (含 ReadDataStream 的 Menu) 的编号, 没有时为 null
     */
    private static String dataStreamMenu;

    /**
     * 读入系统目录下的功能文件; 没有或读不出时定义为空
     */
    public static synchronized void load(File functionFile) {
        // Clearing before parsing means a missing or unreadable file leaves empty tables and a
        // null menu id, not the previous system's data.
        functionUnits.clear();
        mapDataStreamGroup.clear();
        mapStrTable.clear();
        dataStreamMenu = null;
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(functionFile).getDocumentElement();
        } catch (Exception e) {
            return;
        }
        NodeList list = root.getElementsByTagName("FunctionUnit");
        for (int i = 0; i < list.getLength(); i++) {
            String id = ((Element) list.item(i)).getAttribute("id");
            // A FunctionUnit is built from its id alone. With a duplicate id, the later element
            // replaces the earlier one.
            functionUnits.put(id, new FunctionUnit(id));
        }
        list = root.getElementsByTagName("DataStreamGroup");
        for (int i = 0; i < list.getLength(); i++) {
            DataStreamGroup group = new DataStreamGroup((Element) list.item(i));
            mapDataStreamGroup.put(group.getId(), group);
        }
        list = root.getElementsByTagName("StrTable");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            // Each StrTable element supplies its Chinese and English text from its cn and en
            // attributes.
            mapStrTable.put(element.getAttribute("id"), new StrTable(element.getAttribute("cn"), element.getAttribute("en")));
        }
        list = root.getElementsByTagName("ReadDataStream");
        if (list.getLength() > 0) {
            // Only the first ReadDataStream counts. Its parent element's id is taken as the menu
            // id.
            dataStreamMenu = ((Element) list.item(0).getParentNode()).getAttribute("id");
        }
    }

    public static FunctionUnit GetFunctionUnitById(String id) {
        return functionUnits.get(id);
    }

    public static Map<String, DataStreamGroup> getMapDataStreamGroup() {
        return mapDataStreamGroup;
    }

    public static String getDataStreamMenu() {
        return dataStreamMenu;
    }

    public static Map<String, StrTable> getMapStrTable() {
        return mapStrTable;
    }
}
