/*
 * Builds the local folder list for the data page. parseDataSaveMenuForPath fills dataMenuList for
 * one folder and tells the view how many files it holds, while the other methods read or set the
 * root state. setRootPath must be called before a non-root folder is parsed.
 */
package com.jallalor.mds.sdk.datasave.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;
import com.jallalor.mds.sdk.datasave.views.IDataSaveShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取本地目录: 根目录以下的目录列表的第一项为上层目录 (返回时回到它)
 */
public class DataSaveShowPresenter implements IDataSaveShowPresenter {
    private final IDataSaveShowView view;
    private final List<DataSaveMenu> dataMenuList = new ArrayList<>();
    private String rootPath;
    private boolean bRootPath;

    public DataSaveShowPresenter(Context context, IDataSaveShowView view) {
        this.view = view;
    }

    @Override
    public List<DataSaveMenu> getDataMenuList() {
        return dataMenuList;
    }

    /**
     * 列出后已被删除的项不能打开
     */
    @Override
    public boolean ifCanClickOn(DataSaveMenu menu) {
        return new File(menu.getMenuPath()).exists();
    }

    @Override
    public boolean isbRootPath() {
        return bRootPath;
    }

    @Override
    public void setbRootPath(boolean bRootPath) {
        this.bRootPath = bRootPath;
    }

    @Override
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void parseDataSaveMenuForPath(DataSaveMenu menu, boolean isLocal) {
        File dir = new File(menu.getMenuPath());
        // An entry without a parent is the root, so no up entry is added for it.
        bRootPath = !menu.isHasParent();
        dataMenuList.clear();
        if (!bRootPath) {
            File parent = dir.getParentFile();
            DataSaveMenu up = new DataSaveMenu(parent.getName(), parent.getPath(), 0);
            // The up entry leads the list and has a parent unless it is rootPath itself, so going
            // back from a first-level folder lands on the root.
            up.setHasParent(!parent.equals(new File(rootPath)));
            dataMenuList.add(up);
        }
        // listFiles returns null when the path is not a readable directory; the list then holds
        // only the up entry, and the count is 0.
        File[] files = dir.listFiles();
        int fileCount = 0;
        if (files != null) {
            // Files compare by path string, so names sort lexically, for example "10" before "9".
            Arrays.sort(files);
            for (File file : files) {
                DataSaveMenu item = new DataSaveMenu(file.getName(), file.getPath(), file.isDirectory() ? 0 : 1);
                item.setHasParent(true);
                dataMenuList.add(item);
                // Adds 1 per file and 0 per directory, so two folders and three files give 3; the
                // up entry is never counted.
                fileCount += item.getMenuType();
            }
        }
        view.updateAllNums(fileCount);
    }

    /**
     * 目录在系统路径下的位置, 如 "MDS/Records"
     */
    @Override
    public String getSecondTitle(String menuName) {
        // Cuts the system-path prefix off rootPath; rootPath must be at least as long as that
        // prefix.
        return rootPath.substring(view.getSystemPath().length()) + menuName;
    }
}
