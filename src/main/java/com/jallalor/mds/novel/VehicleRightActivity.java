package com.jallalor.mds.novel;

import android.os.Bundle;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

/**
 * 车型页: 显示所选车型与其程序目录, 诊断功能随诊断一并加入
 */
public class VehicleRightActivity extends BaseActivity {
    @Override
    public void initData() {
        VehicleMenu menu = (VehicleMenu) getIntent().getSerializableExtra("vehicle_menu");
        ((TextView) findViewById(R.id.tvVehicleTitle)).setText(getIntent().getStringExtra("CountryName") + " > " + menu.getDisplayStr());
        ((TextView) findViewById(R.id.tvVehiclePath)).setText(getIntent().getStringExtra("DiagnosisProgramPath"));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_right);
    }
}
