/*
 * Receives the brand a user picks from a list of VIN-matched brands.
 */
package com.jallalor.mds.zcb;

import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;

/**
 * 品牌选择的结果, 取消时为 null
 */
public interface OnBrandSelectedListener {
    void onBrandSelected(CountryBrandInfo brandInfo);
}
