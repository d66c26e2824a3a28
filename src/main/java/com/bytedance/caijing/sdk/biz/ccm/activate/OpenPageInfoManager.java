package com.bytedance.caijing.sdk.biz.ccm.activate;

import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

import org.json.JSONObject;

public final class OpenPageInfoManager {
    public static final OpenPageInfoManager instance = new OpenPageInfoManager();
    public static final ConcurrentHashMap<String, List<ICcmNetworkCallback<Object>>> callbacksByKey = new ConcurrentHashMap();
    /**
     * A plain ArrayList, unlike the concurrent maps beside it. Access from several threads needs
     * external synchronization.
     */
    public static final List<String> pageKeys = new ArrayList<String>();
    /**
     * Each key maps to a pair of an object and its JSON data.
     */
    public static final ConcurrentHashMap<String, Pair<Object, JSONObject>> pageInfoByKey = new ConcurrentHashMap();
    public static final Object lock = new Object();
}
