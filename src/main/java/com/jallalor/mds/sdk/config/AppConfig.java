/*
 * Holds process-wide mutable settings as public static fields: server base URLs and the URLs built
 * from them, login and session state, flags, and integer codes, which other code reads and writes
 * directly. Static initializers run top to bottom, so each derived URL is built once from the base
 * value declared above it. applyEnvironment reassigns the base URLs and rebuilds the derived ones,
 * so code that copied a URL before that call keeps the old value. The nested H5Config holds the H5
 * page root, and MiniStoreUrls holds two page addresses built from that root.
 */
package com.jallalor.mds.sdk.config;

public class AppConfig {
    /**
     * Only applyEnvironment fills this root; until it runs, context is empty and the MiniStoreUrls
     * pages are empty too.
     */
    public static class H5Config {
        public static String context = "";
    }

    public static class MiniStoreUrls {
        public static String targetName = "";
        public static String context = "";
    }

    public static boolean isTestMode = false;

    public static String imsBaseUrl = "http://portal.vendor.example";
    public static String apiV1Url = "http://api.vendor.example/v1";
    /**
     * Copied once from apiV1Url, so a later assignment to apiV1Url alone does not change
     * apiBaseUrl; applyEnvironment copies it again.
     */
    public static String apiBaseUrl = apiV1Url;
    public static String apiV2Url = "http://api.vendor.example/v2";
    public static String umallUrl = "http://mall.vendor.example/emall-portal/index.html";
    public static String ezhenduanUrl = "";


    public static boolean useH5Mode = false;
    /**
     * Built from the initial imsBaseUrl at class load; assigning imsBaseUrl directly leaves this
     * and the other derived URLs stale until applyEnvironment rebuilds them.
     */
    public static String imsClientUrl = imsBaseUrl + "/ims_new/ClientServlet";
    public static String imsClientNewUrl = imsBaseUrl + "/ims_new/ClientServletNew";
    public static String apiGrabUrl = "http://api-grab.vendor.example/v1";
    /**
     * The initial imsBaseUrl has no port, so the port and version are appended as they are;
     * applyEnvironment first strips any trailing port.
     */
    public static String platformUrl = imsBaseUrl + ":9001/v1";
    public static String partnerPlatformUrl = "http://partner-platform.partner.example/v1";
    public static String soapNamespace = "http://tempuri.org/";


    public static boolean isDebugBuild = false;

    public static String androidAppUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=APP_PACKAGE_NAME";
    public static String iosAppUrl = "https://apps.apple.com/cn/app/idAPP_STORE_ID";
    public static int versionCode = 1;
    public static boolean isVip = false;

    public static String currentMode = "0";
    public static String serialNo = "";
    public static String loginMode = "auto";
    public static String sessionToken = "";
    public static String aesKey = "1234567890123456";
    public static String aesIv = "1234567890123456";


    /**
     * stateCode is 0 when these are computed, so each codeN below equals N (code17a is 17); the
     * sums are taken once, so setting stateCode later does not shift them.
     */
    public static int stateCode = 0;
    public static int code1 = stateCode + 1;
    public static int code2 = stateCode + 2;
    public static int code3 = stateCode + 3;
    public static int code6 = stateCode + 6;
    public static int code37 = stateCode + 37;
    public static int code17a = stateCode + 17;
    public static int code19 = stateCode + 19;
    public static int code32 = stateCode + 32;
    public static int code44 = stateCode + 44;
    public static int code101 = stateCode + 101;
    public static int code104 = stateCode + 104;
    public static int code105 = stateCode + 105;
    public static int code106 = stateCode + 106;
    public static int code109 = stateCode + 109;
    public static int code110 = stateCode + 110;
    public static int code111 = stateCode + 111;
    public static int code113 = stateCode + 113;
    public static int code114 = stateCode + 114;
    public static int code124 = stateCode + 124;
    public static int code126 = stateCode + 126;
    public static int code127 = stateCode + 127;
    public static int code128 = stateCode + 128;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static long oneDayMillis = 86400000;
    public static boolean isLoggedOut = false;

    public static String functionImgUrl = imsBaseUrl + "/download/functionImg/";
    public static String brandImgUrl = imsBaseUrl + "/download/img/brand/";
    /**
     * umallUrl is never reassigned in this class, so this value is the same before and after
     * applyEnvironment; a customer number is appended after "customerno=".
     */
    public static String umallOrderUrl = umallUrl + "?customerno=";

    public static boolean isPaused = false;
    public static boolean isChecked = false;
    public static String lastUrl = "";
    public static String orderListUrl = imsBaseUrl + "/ims_new/buyaction!orderList?customerno=";
    public static String productViewUrl = imsBaseUrl + "/ims_new/buyaction!productView?customerno=";
    public static String pendingTaskId = "";

    public static String shortLinkUrl = "https://short.vendor.example/obd?p=";
    public static boolean autoUpdate = true;
    public static boolean isOffline = false;
    public static String noteText = "";


    public static String projectName = "";
    public static boolean hasLogin = false;
    public static String deviceId = "";


    public static String kingboxBaseUrl = "http://device-platform.vendor.example/v1";
    public static String bidServiceUrl = imsBaseUrl + "/bid/Service";
    public static String extraParam = "";


    public static String diagnosisLabel = "诊断";
    public static boolean grabEnabled = false;

    /**
     * Plain literals, not offsets of stateCode, so code17b is 17 no matter what stateCode holds.
     */
    public static int code12 = 12;
    public static int code13 = 13;
    public static int code14 = 14;
    public static int code15 = 15;
    public static int code17b = 17;
    public static int code16 = 16;
    public static int code20 = 20;


    public static double thresholdLow = 0.4;
    public static double thresholdHigh = 0.66;
    public static String reservedA = "";
    public static String reservedB = "";
    public static String reservedC = "";
    public static String reservedD = "";
    public static String reservedE = "";
    public static String reservedF = "";
    public static String reservedH = "";
    public static String reservedI = "";
    public static String reservedJ = "";
    public static String grabStyleKey = "GRAB_STYLE";
    public static String grabHeadKey = "GRAB_HEAD";
    public static String reservedK = "";
    public static int reservedL = 0;
    public static String padImgUrl = "http://procedures.vendor.example/download/functionImg/new/PAD";
    public static boolean isPadMode = false;
    /**
     * 本产品的车型程序所在目录 (相对程序根目录), 升级的程序包解压在其中
     */
    public static String vehicleList = "HJG_C100/HJG_C100/China/";
    public static String vciSerial = "";
    public static String vcisn = "";
    /**
     * 登录接口的业务类型: 短信验证码, 手机验证码登录, 密码登录
     */
    public static String smsBizType = "sms";
    public static String phoneBizType = "phoneLogin";
    public static String passwordBizType = "passwordLogin";
    public static int appLanguage = -1;

    /**
     * @param isForce  是否使用开发环境
     * @param isFd     是否为发版版本
     * @param server   环境(IMS_EOBD、IMS_C80_PLUS)
     */
    public static void applyEnvironment(boolean isForce, boolean isFd, String server) {
       // Throws NullPointerException when server is null; any name other than the two handled here
       // changes nothing.
       if (server.equals("IMS_EOBD")) {
            // isFd is checked before isForce, so when both are true the release hosts win; the
            // isFd branch and the final else assign the same values, so only isForce without isFd
            // selects the development hosts.
            if (isFd){
                imsBaseUrl = "http://portal.vendor.example";
                apiV1Url = "http://api.vendor.example/v1";
                apiV2Url = "http://api.vendor.example/v2";
                ezhenduanUrl = "http://diag-access.vendor-cloud.example/v1";
                H5Config.context = "https://h5.vendor.example";
                // Built from H5Config.context, which was just assigned on the line above, so the
                // order of these assignments matters.
                MiniStoreUrls.context = String.format("%s/distribution/miniStore/shoplist",H5Config.context);
                MiniStoreUrls.targetName = String.format("%s/distribution/miniStore/earn/list", H5Config.context);
            } else if (isForce) {
                imsBaseUrl = "http://192.168.0.16:8080";
                apiV1Url = "http://app-platform.vendor-dev.example/v1";
                apiV2Url = "http://app-platform.vendor-dev.example/v2";
                ezhenduanUrl = "http://192.168.0.16:33004/v1";
                H5Config.context = "https://wx-dev.vendor.example";
                MiniStoreUrls.context = String.format("%s/a/miniStore/shoplist",H5Config.context);
                MiniStoreUrls.targetName = String.format("%s/a/miniStore/earn/list", H5Config.context);
            } else {
                imsBaseUrl = "http://portal.vendor.example";
                apiV1Url = "http://api.vendor.example/v1";
                apiV2Url = "http://api.vendor.example/v2";
                ezhenduanUrl = "http://diag-access.vendor-cloud.example/v1";
                H5Config.context = "https://h5.vendor.example";
                MiniStoreUrls.context = String.format("%s/distribution/miniStore/shoplist",H5Config.context);
                MiniStoreUrls.targetName = String.format("%s/distribution/miniStore/earn/list", H5Config.context);
            }

            // Every field derived from imsBaseUrl or apiV1Url is rebuilt here after the branch, so
            // all three branches share one rebuild; ezhenduanUrl has no derived fields.
            apiBaseUrl = apiV1Url;
            imsClientUrl = imsBaseUrl + "/ims_new/ClientServlet";
            imsClientNewUrl = imsBaseUrl + "/ims_new/ClientServletNew";
            functionImgUrl = imsBaseUrl + "/download/functionImg/";
            brandImgUrl = imsBaseUrl + "/download/img/brand/";
            umallOrderUrl = umallUrl + "?customerno=";
            orderListUrl = imsBaseUrl + "/ims_new/buyaction!orderList?customerno=";
            productViewUrl = imsBaseUrl + "/ims_new/buyaction!productView?customerno=";
            // 平台在 9001 端口: 地址已带端口时换掉它
            platformUrl = imsBaseUrl.replaceFirst(":\\d+$", "") + ":9001/v1";
            bidServiceUrl = imsBaseUrl + "/bid/Service";
       } else if (server.equals("IMS_C80_PLUS")) {
           // This branch only sets the H5 root and the two mini-store pages; the base and derived
           // server URLs keep whatever values they already had.
           H5Config.context = "https://h5.vendor.example";
           MiniStoreUrls.context = String.format("%s/distribution/miniStore/shoplist",H5Config.context);
           MiniStoreUrls.targetName = String.format("%s/distribution/miniStore/earn/list", H5Config.context);
       }
    }
}
