/*
 * Base for home screens. Subclasses implement loadMenuData and call initView themselves, because
 * it takes no Bundle; initView caches the bound VCI and the current mode. This class also finds
 * vehicle groups on disk, shows the logged-in user on the Mine entry, and sends Mine clicks to the
 * profile or login page. It provides navigation helpers for upgrade, saved data, repair
 * information and the profile.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.DataSaveShowActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 首页: 车型组菜单与底部栏 (我的, 升级, 数据保存)
 */
public abstract class HomeActivity extends BaseActivity implements View.OnClickListener {
    protected RecyclerView recyclerView;
    /**
     * 绑定的默认VCI与当前模式, 为空时底部栏不显示
     */
    protected VciDevice deviceInfo;
    protected String modeInfo;
    protected String mDiagnosisProgramPath;

    /**
     * 按菜单根目录下的车型组载入菜单
     */
    protected abstract void loadMenuData();

    @Override
    public void initData() {
    }

    /**
     * Takes a snapshot: later changes to the stored VCI or mode are not seen until this runs
     * again.
     */
    protected void initView() {
        deviceInfo = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        modeInfo = AppConfig.currentMode;
    }

    /**
     * 重新载入菜单时清空菜单层级标题
     */
    protected void resetMenuState() {
        // MenuConfig.menuMap is static, so clearing it affects every screen that shares it, not
        // just this one.
        MenuConfig.menuMap.clear();
    }

    /**
     * 根目录下每个含 VehicleGroup.xml 的子目录为一个车型组
     */
    protected List<VehicleGroup> getVehicleGroups(String rootPath) {
        List<VehicleGroup> groups = new ArrayList<>();
        // listFiles returns null when the path is missing or is not a directory; that case yields
        // an empty list instead of an error.
        File[] dirs = new File(rootPath).listFiles();
        if (dirs == null) {
            return groups;
        }
        // Order follows listFiles, which is unspecified, so groups are not sorted; a plain file in
        // the root fails the exists check and is skipped.
        for (File dir : dirs) {
            File file = new File(dir, "VehicleGroup.xml");
            if (file.exists()) {
                try {
                    groups.add(new VehicleGroup(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return groups;
    }

    /**
     * 登录后 "我的" 显示用户名
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoginUser user = C90Application.getInstance().getLoginUser();
        ((TextView) findViewById(R.id.viewMine)).setText(user == null ? getString(R.string.str_home_mine) : user.getUsername());
    }

    @Override
    public void onClick(View v) {
        // Clicks on other view ids are ignored here.
        if (v.getId() == R.id.viewMine) {
            if (C90Application.getInstance().getLoginUser() != null) {
                gotoMineActivity();
            } else {
                gotoLoginActivity();
            }
        }
    }

    /**
     * 升级: 扫描进度页以升级设置页为根页面
     */
    protected void gotoUpgrade() {
        startActivity(new Intent().putExtra("special_setting", true), ScanProgressActivity.class);
    }

    /**
     * 保存的数据资料
     */
    protected void saveData() {
        startActivity(new Intent(), DataSaveShowActivity.class);
    }

    /**
     * 维修资料: 课程页
     */
    protected void openRepairInfo() {
        startActivity(new Intent(), ServiceActivity.class);
    }

    protected void gotoMineActivity() {
        startActivity(new Intent(), MineActivity.class);
    }
}
