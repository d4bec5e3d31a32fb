/*
 * Screen with no layout of its own that chains two pages. It opens vehicle selection at once,
 * turns the returned brand into a BindVehicleBean for the VCI binding page, and finishes itself
 * whatever the result.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.cbz.CbzBindVciActivity;
import com.jallalor.mds.cbz.CbzVehicleSelectActivity;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.Map;

/**
 * 添加 VCI: 先选车辆类型与品牌 (结果 400 带回 VehicleBean), 再到绑定页绑定该品牌的 VCI
 */
public class AddDeviceActivity extends BaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
        startActivityForResult(new Intent(this, CbzVehicleSelectActivity.class), 400);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && data != null && data.getStringExtra("VehicleBean") != null) {
            // The VehicleBean extra is JSON; type is read through Number so the conversion works
            // whatever numeric class the map holds.
            Map<String, Object> brand = GsonUtils.toMap(data.getStringExtra("VehicleBean"));
            startActivity(new Intent(this, CbzBindVciActivity.class).putExtra("BindVehicleBean",
                    new BindVehicleBean(((Number) brand.get("type")).intValue(), (String) brand.get("newCn"))));
        }
        // Runs for every result, including a cancelled selection, so this screen leaves the back
        // stack once selection returns.
        finish();
    }
}
