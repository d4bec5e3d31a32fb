/*
 * Tablet home screen showing vehicle groups in a grid. A subclass must call initPadViews before
 * the first resume, because that call creates the adapter used by loadMenuData. Each resume then
 * rescans the root directory and refreshes the grid. Tapping a group builds its menu and program
 * paths and opens diagnosis.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 平板首页: 车型组网格, 点击打开该组的车型菜单
 */
public abstract class PadHomeActivity extends HomeActivity {
    /**
     * 网格的列数; 每格所占列数见 getSpanCount
     */
    protected int spanSize = 3;
    /**
     * 菜单根目录下的车型组
     */
    protected List<VehicleGroup> vehicleGroups = new ArrayList<>();
    private BaseRecyclerAdapter<VehicleGroup> groupAdapter;

    protected void initPadViews() {
        initView();
        findViewById(R.id.viewMine).setOnClickListener(this);
        recyclerView = findViewById(R.id.rvHomeList);
        groupAdapter = new BaseRecyclerAdapter<VehicleGroup>(this, vehicleGroups) {
            @Override
            protected int getLayoutId() {
                return R.layout.item_home_vehicle;
            }

            @Override
            protected void bindData(View itemView, VehicleGroup item, int position) {
                ((TextView) itemView.findViewById(R.id.tvName)).setText(item.getDisplayStr());
                ((ImageView) itemView.findViewById(R.id.ivIcon)).setImageResource(R.drawable.car_auto);
            }
        };
        groupAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes vehicleGroups directly, so that list must match what the grid
                // shows.
                openVehicleGroup(vehicleGroups.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        // Each cell takes getSpanCount columns out of spanSize, e.g. 1 of 3 gives three cells per
        // row; spanSize is read only here, so change it before initPadViews runs.
        GridLayoutManager manager = new GridLayoutManager(this, spanSize);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanCount(groupAdapter.getItemViewType(position));
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(groupAdapter);
    }

    /**
     * Default of one column for every view type; an override returning 3 with spanSize 3 gives a
     * full-width row.
     */
    protected int getSpanCount(int viewType) {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after HomeActivity's resume, so the Mine label updates before the grid reloads.
        onRefreshData();
    }

    protected void onRefreshData() {
        loadMenuData();
    }

    @Override
    protected void loadMenuData() {
        // Clearing first means a group whose folder was removed disappears on the next resume.
        vehicleGroups.clear();
        vehicleGroups.addAll(getVehicleGroups(AppDirectories.rootDir));
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first group whose type matches, or null; type must not be null, because equals
     * is called on it.
     */
    protected VehicleGroup findVehicleGroup(List<VehicleGroup> groups, String type) {
        for (VehicleGroup group : groups) {
            if (type.equals(group.getType())) {
                return group;
            }
        }
        return null;
    }

    /**
     * 打开车型组的菜单: 菜单与程序目录为 组/组/China, 车型数据按组名查询
     */
    protected void openVehicleGroup(VehicleGroup group) {
        if (group == null) {
            return;
        }
        // The group path is repeated, e.g. path "A" gives A/A/China/, which is then appended to
        // both rootDir and baseDir.
        String path = group.getPath() + File.separator + group.getPath() + File.separator + "China" + File.separator;
        Bundle bundle = new Bundle();
        bundle.putString("FunctionName", group.getDisplayStr());
        bundle.putString("LoadMenuXmlPath", AppDirectories.rootDir + path);
        bundle.putString("DiagnosisProgramPath", AppDirectories.baseDir + path);
        // Stored in shared static config and overwritten each time a group is opened.
        AppConfig.diagnosisLabel = group.getCaptionStr().getStrChinese();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        startActivity(intent, DiagnosisActivity.class);
    }
}
