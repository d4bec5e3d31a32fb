/*
 * Cache keys keep the text after the last slash, so "a/b/c.png" gives "c.png", a string with no
 * slash is kept whole and null gives "".
 */
package com.jallalor.mds.sdk.advert;

public class AdvertiseNames {
    /**
     * 广告缓存的键: 图片地址的文件名
     */
    public static String keyOf(String content) {
        return content == null ? "" : content.substring(content.lastIndexOf('/') + 1);
    }
}
