package com.zackratos.ultimatebarx.ultimatebarx.u6ec0u76a5u690bu5b34u59f7u996du963du54cfu8c8au51b2;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for UltimateBarX (no registry serves it): the status bar of a fragment's activity.
 */
public class u554eu8c6cu954eu8e9a {
    public static u6116u8fb3u85a1u715cu68a0u7dd2u8d62 捁媎誨藍卬奾纜摻撃罜璺狻(Fragment fragment) {
        return new u6116u8fb3u85a1u715cu68a0u7dd2u8d62(fragment);
    }
}
