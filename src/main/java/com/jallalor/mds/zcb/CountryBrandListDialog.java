/*
 * Lists the brands a VIN matched, as route entries with names and icons, and reports the tapped
 * brand, or null on cancel, to the listener. Each brand is mapped to a route table by its country
 * and brand path, with a built fallback entry when none matches, so list positions line up with
 * the brands list.
 */
package com.jallalor.mds.zcb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.BrandAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * VIN 匹配到几个品牌时选一个: 列出各品牌的路由 (名称与图标); 取消时选择为 null
 */
public class CountryBrandListDialog extends Dialog {
    public CountryBrandListDialog(Context context, final List<CountryBrandInfo> brands, final OnBrandSelectedListener listener) {
        super(context);
        setContentView(R.layout.dialog_country_brand);
        // Back and outside taps cannot close it, so it ends only through a row tap or the cancel
        // button, each of which calls the listener.
        setCancelable(false);
        List<RouteMenuTable> tables = new ArrayList<>();
        for (CountryBrandInfo brand : brands) {
            // One table per brand in the same order, so adapter position i maps back to
            // brands.get(i).
            tables.add(findRoute(brand));
        }
        BrandAdapter adapter = new BrandAdapter(context, tables, R.layout.item_select_brand);
        adapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dismissed before the listener runs, so anything the listener shows opens after
                // this dialog is closed.
                dismiss();
                listener.onBrandSelected(brands.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        RecyclerView list = findViewById(R.id.brand_list_rv);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        findViewById(R.id.brand_list_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onBrandSelected(null);
        });
    }

    private static RouteMenuTable findRoute(CountryBrandInfo brand) {
        // On Android the separator is "/", so country China and brand VW give "China/VW".
        String enBrand = brand.getCountry() + File.separator + brand.getBrand();
        for (RouteMenuTable table : VinUtils.getRouteMenus()) {
            // Matched case-insensitively, so an entry "china/vw" also matches.
            if (table.getEnBrand().equalsIgnoreCase(enBrand)) {
                return table;
            }
        }
        // With no match, a fallback entry uses the brand name plus ".png" as icon and the Chinese
        // brand name.
        return new RouteMenuTable(enBrand, brand.getBrand() + ".png", brand.getCnBrand());
    }
}
