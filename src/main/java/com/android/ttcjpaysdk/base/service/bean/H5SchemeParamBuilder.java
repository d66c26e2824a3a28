/*
 * A mutable holder for startH5ByScheme, filled by setters and read through getters; context, url
 * and hostInfo start as null and callbackId starts at -1.
 */
package com.android.ttcjpaysdk.base.service.bean;

import android.content.Context;

import org.json.JSONObject;

/**
 * What {@code ICJPayH5Service.startH5ByScheme} opens: a page given by its scheme url, for the host
 * in {@code hostInfo} (see CJPayHostInfo.toJson). A Java bean, so Kotlin callers use both
 * {@code setUrl(..)} and {@code url = ..}.
 */
public class H5SchemeParamBuilder {
    private Context context;
    private String url;
    private JSONObject hostInfo;
    /** The CJPayCallBackCenter.addH5Callback id the page answers when it closes; -1: no caller waits. */
    private int callbackId = -1;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public JSONObject getHostInfo() { return hostInfo; }
    public void setHostInfo(JSONObject hostInfo) { this.hostInfo = hostInfo; }
    public int getCallbackId() { return callbackId; }
    /**
     * Stores any int unchanged; only -1 carries the no-caller meaning.
     */
    public void setCallbackId(int callbackId) { this.callbackId = callbackId; }
}
