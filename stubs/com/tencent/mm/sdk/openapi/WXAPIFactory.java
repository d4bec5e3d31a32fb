package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Billing stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served opensdk has another
 * package). WeChat counts as present when its package (com.tencent.mm) is installed. A pay request
 * is never paid: "WeChat" returns to the app's WXPayEntryActivity with errCode -1.
 */
public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // The real SDK also checks that WeChat's API level is new enough; this only checks
                // that WeChat is installed.
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String appId) {
                registered = appId;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (registered == null || !isWXAppInstalled()) {
                    return false;
                }
                // Unlike the real SDK, which opens WeChat to pay, this at once starts
                // WXPayEntryActivity with errCode -1.
                Intent answer = new Intent().setClassName(context, "com.jallalor.mds.activity.WXPayEntryActivity");
                context.startActivity(answer.putExtra(ERR_CODE, -1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
