/*
 * Grid adapter for VehicleMenu items that shows each name and loads the icon as a bitmap from a
 * file under rootPath, falling back to the default car image.
 */
package com.jallalor.mds.novel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.List;

/**
 * 首页车型格: 图标取自菜单目录, 没有时为默认车图标
 */
public class VehicleMenuAdapter extends BaseRecyclerAdapter<VehicleMenu> {
    private String rootPath;

    public VehicleMenuAdapter(Context context, List<VehicleMenu> datas, String rootPath) {
        super(context, datas);
        this.rootPath = rootPath;
    }

    /**
     * Later binds use the new path; rows already on screen keep their icon until they are rebound.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_vehicle;
    }

    @Override
    protected void bindData(View itemView, VehicleMenu item, int position) {
        ((TextView) itemView.findViewById(R.id.tvName)).setText(item.getDisplayStr());
        ImageView icon = itemView.findViewById(R.id.ivIcon);
        // E.g. rootPath /menu and icon car.png give /menu/car.png; getIcon must not return null.
        File file = new File(rootPath + File.separator + item.getIcon());
        // An empty icon name would resolve to rootPath itself, which exists as a directory, so
        // emptiness is checked first.
        if (!item.getIcon().isEmpty() && file.exists()) {
            icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            icon.setImageResource(R.drawable.car_auto);
        }
    }
}
