/*
 * Lists vehicle types supplied by a BindPresenter, lets the user pick one, and opens
 * VehicleListActivity for that type's integer code. Whatever result that screen returns is passed
 * straight back to this activity's caller, which then closes. Most presenter callbacks other than
 * showCarInfoList are left empty.
 */
package com.jallalor.mds.cbz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.VehicleAdapter;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.cbz.bind.BindPresenter;
import com.jallalor.mds.cbz.bind.BindVehicleView;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.httpbean.VehicleBean;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CbzVehicleSelectActivity extends BaseActivity implements BindVehicleView {

    private RecyclerView vehicleRecyclerView;
    private VehicleAdapter vehicleAdapter;
    private BindPresenter presenter;
    /**
     * The adapter is constructed over this same list instance, so it is refilled in place rather
     * than replaced.
     */
    private List<CarInfoBeanRsp.CarInfoBean> vehicleList;

    @Override
    public void onLoadStart() {

    }

    @Override
    public void showCarInfoList(List<CarInfoBeanRsp.CarInfoBean> carInfoBeans) {
        // A null list leaves the current entries untouched, while an empty list clears them.
        if (carInfoBeans != null) {
            vehicleList.clear();
            vehicleList.addAll(carInfoBeans);
            // The adapter is notified before any auto-open, so the list is current if the user
            // returns here.
            vehicleAdapter.notifyDataSetChanged();
            // A single vehicle type is opened directly
            if (vehicleList.size() == 1) {
                openVehicleList(0);
            }
        }
    }

    @Override
    public void showVehicles(List<VehicleBean> vehicleBeans) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle_select);
    }

    @Override
    public void initData() {
        // The list and adapter must exist before presenter.start(), because showCarInfoList writes
        // into vehicleList and would fail on a null field.
        vehicleList = new ArrayList<>();
        vehicleAdapter = new VehicleAdapter(this, vehicleList);
        vehicleRecyclerView = findViewById(R.id.rv_vehicle_list);
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehicleRecyclerView.setAdapter(vehicleAdapter);

        presenter = new BindPresenter(this, this);
        presenter.start();

        vehicleAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {

            @Override
            public void onItemClick(View view, int position) {
                openVehicleList(position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    public void openVehicleList(int position) {
        // The position must be within the current list; for example, position 2 with two entries
        // throws IndexOutOfBoundsException.
        CarInfoBeanRsp.CarInfoBean carInfoBean = vehicleList.get(position);
        int type = carInfoBean.getType();
        Intent intent = new Intent(getActivity(), VehicleListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // Request code 400 is not checked on return; any result is handled the same way.
        startActivityForResult(intent, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result, including a cancel, is forwarded with the child's code and data.
        // For example, if the child finishes with RESULT_CANCELED, the caller receives
        // RESULT_CANCELED, and this selection screen then closes instead of staying open.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, so it is reapplied each time the screen becomes visible.
        mTitleView.setTitle(getString(R.string.str_select_vehicle), 0);
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    @Override
    public void showBindVehicles(int type, List<BindVehicleBean> bindVehicleBeans) {
    }

    @Override
    public void onBindSuccess(BindVehicleBean bindVehicleBean) {
    }

    @Override
    public void showBindError(String s) {
    }

    @Override
    public void showFailure(String s) {
    }
}
