/*
 * One shared locale identifier constant, for simplified Chinese.
 */
package com.jallalor.mds.sdk.language.settings;

public class LocaleConfig {
    public static final String ZH_CN = "zh_CN";
}
