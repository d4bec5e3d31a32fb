/*
 * Carries a link path for the web page, set through its only setter.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 交给网页的跳转: 网页内的路径
 */
public class WebLocationBean {
    private String linkUrl;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
