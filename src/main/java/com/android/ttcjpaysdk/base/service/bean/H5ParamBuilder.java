/*
 * A mutable holder that a caller fills through setters and hands to startH5, which reads it back
 * through the getters. Nothing is set beyond Java's defaults: context, strings, host info and
 * params start as null, and both flags start as false.
 */
package com.android.ttcjpaysdk.base.service.bean;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * What {@code ICJPayH5Service.startH5} opens: the page, its title bar and status bar, the host it
 * runs for and extra parameters. A Java bean, so Kotlin callers use both {@code setUrl(..)} and
 * {@code url = ..}.
 */
public class H5ParamBuilder {
    private Context context;
    private String url;
    private String title;
    private boolean showTitle;
    /** "1" draws the page under a transparent title bar. */
    private String isTransTitleBar;
    /** e.g. "#ffffff". */
    private String statusBarColor;
    /** See CJPayHostInfo.toJson. */
    private JSONObject hostInfo;
    /** Closes the page instead of going back in the page's history. */
    private boolean disableH5History;
    /**
     * Null unless the caller sets it; nothing here supplies a value.
     */
    private String enterFrom;
    /** Added to the page's query parameters. */
    private Map<String, String> extendParams;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Named getShowTitle rather than isShowTitle, so Kotlin sees the property as showTitle.
     */
    public boolean getShowTitle() { return showTitle; }
    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }
    /**
     * The field is a String, so its getter is getIsTransTitleBar and Kotlin sees the property as
     * isTransTitleBar.
     */
    public String getIsTransTitleBar() { return isTransTitleBar; }
    public void setIsTransTitleBar(String isTransTitleBar) { this.isTransTitleBar = isTransTitleBar; }
    public String getStatusBarColor() { return statusBarColor; }
    public void setStatusBarColor(String statusBarColor) { this.statusBarColor = statusBarColor; }
    public JSONObject getHostInfo() { return hostInfo; }
    public void setHostInfo(JSONObject hostInfo) { this.hostInfo = hostInfo; }
    /**
     * Like showTitle, the get prefix makes the Kotlin property disableH5History.
     */
    public boolean getDisableH5History() { return disableH5History; }
    public void setDisableH5History(boolean disableH5History) { this.disableH5History = disableH5History; }
    public String getEnterFrom() { return enterFrom; }
    public void setEnterFrom(String enterFrom) { this.enterFrom = enterFrom; }
    public Map<String, String> getExtendParams() { return extendParams; }
    /**
     * Stores the caller's map itself, not a copy, so the caller's later changes show through.
     */
    public void setExtendParams(Map<String, String> extendParams) { this.extendParams = extendParams; }
}
