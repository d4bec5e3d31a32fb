/*
 * Holds one vehicle from a menu file, with its sub-vehicles read recursively from child Vehicle
 * elements, which gives a tree. Fields read from the element are fixed when it is parsed. The
 * update, download, permission, lifecycle, index letter and padding fields are set later through
 * setters.
 */
package com.jallalor.mds.sdk.xml.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单文件 Menu.xml 中的车型, 子车型为其下的 Vehicle 节点
 */
public class VehicleMenu extends Vehicle {
    /**
     * Read from the caption attribute, separate from the inherited cn and en captions that
     * getCaption(boolean) returns.
     */
    private String caption;
    private String version;
    private String vehicleNum;
    private String flag;
    /**
     * Not read from the element; it starts at 0 until setIsupdate.
     */
    private int isupdate;
    private boolean newDownLoad;
    /**
     * Not read from XML; false until set.
     */
    private boolean havePermission;
    private List<VehicleMenu> childs = new ArrayList<>();
    /**
     * 整车检测: 读 VIN 的系统目录, 与自动扫描的组号
     */
    private String readVinPath;
    private String groupNum;
    /**
     * "false": 只在 "全部" 中显示
     */
    private String display = "";
    /**
     * 0: 测试版程序 (有 life_cycle.txt), 1: 正式版
     */
    private int lifeCycle = 1;
    /**
     * 按字母索引时所在的字母
     */
    private String sortLetter;
    /**
     * 补齐一行的空位
     */
    private boolean empty;

    /**
     * The implicit super() gives empty captions and null path, icon, version and numbers.
     */
    public VehicleMenu() {
    }

    public VehicleMenu(Element element) {
        super(element);
        caption = element.getAttribute("caption");
        display = element.getAttribute("display");
        version = element.getAttribute("version");
        // The attribute name is all lowercase, "vehiclenum", unlike readVinPath and groupNum.
        vehicleNum = element.getAttribute("vehiclenum");
        readVinPath = element.getAttribute("readVinPath");
        groupNum = element.getAttribute("groupNum");
        // Only direct children are walked; deeper Vehicle elements are picked up by the child's
        // own constructor, so each one is added exactly once.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "Vehicle".equals(node.getNodeName())) {
                childs.add(new VehicleMenu((Element) node));
            }
        }
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Chooses the language from the argument, not from the application language that getDisplayStr
     * uses.
     */
    public String getCaption(boolean english) {
        return english ? getCaptionStrTable().getStrEnglish() : getCaptionStrTable().getStrChinese();
    }

    public String getReadVinPath() {
        return readVinPath;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public boolean isNewDownLoad() {
        return newDownLoad;
    }

    public void setNewDownLoad(boolean newDownLoad) {
        this.newDownLoad = newDownLoad;
    }

    public boolean isHavePermission() {
        return havePermission;
    }

    public void setHavePermission(boolean havePermission) {
        this.havePermission = havePermission;
    }

    /**
     * The live list, so changes made by callers alter this menu's tree.
     */
    public List<VehicleMenu> getChilds() {
        return childs;
    }

    public String getDisplay() {
        return display;
    }

    public int getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
