/*
 * Parses Menu.xml in a menu directory into VehicleMenu objects and hands them to the view on the
 * main thread. download, setupMenu and loadMenuXml do the same work. Parsing runs on the caller's
 * thread; only delivery of the result is posted through a Handler on the main looper.
 */
package com.jallalor.mds.sdk.eol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取目录下的菜单文件 Menu.xml, 结果在下一次主线程循环交给界面
 */
public class BleConnectPresenter {
    private final VehicleMenuView view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BleConnectPresenter(Context context, VehicleMenuView view) {
        this.view = view;
    }

    /**
     * @param menuPath    菜单目录
     * @param programPath 诊断程序目录
     * @param isLocal     读取已下载的程序目录时为 true, 不显示加载框
     */
    public void download(String menuPath, String programPath, boolean isLocal) {
        // The loading indicator is shown on the calling thread before parsing starts.
        if (!isLocal) {
            view.showMenuLoading();
        }
        // Blocks until the whole file has been parsed.
        final List<VehicleMenu> menus = readMenu(new File(menuPath, "Menu.xml"));
        // Posting defers delivery to a later main-loop pass even when called on the main thread;
        // the view receives null when the file is missing or cannot be parsed.
        handler.post(() -> view.onLoadMenuXmlDataResult(menus));
    }

    public void setupMenu(String menuPath, String programPath, boolean isLocal, boolean isBrand) {
        download(menuPath, programPath, isLocal);
    }

    public void loadMenuXml(String menuPath, String programPath, boolean isLocal, boolean isBrand) {
        download(menuPath, programPath, isLocal);
    }

    /**
     * 菜单文件不存在或无法解析时为 null
     */
    public static ArrayList<VehicleMenu> readMenu(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            ArrayList<VehicleMenu> menus = new ArrayList<>();
            // Only direct children of the root that are elements named Vehicle are kept; text
            // nodes, comments and other elements are skipped, and deeper levels are not visited
            // here.
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && "Vehicle".equals(node.getNodeName())) {
                    menus.add(new VehicleMenu((Element) node));
                }
            }
            // A root with no Vehicle children yields an empty list, not null.
            return menus;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
