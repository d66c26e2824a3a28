/*
 * Fetches open-page info from the server, merging concurrent queries for the same page and keeping
 * up to eight usable answers, most recently stored last. A page is identified by a key joining
 * mapping, trafficId and pageFrom. queryOpenPageInfoWithCache hands any kept answer to its cache
 * callback synchronously, then runs the network query. While a query for a key is in flight,
 * callbacksByKey holds its waiting callbacks: the first caller sends the request, later callers
 * only join the list, and the answer drains it. callbacksByKey, pageKeys and pageInfoByKey are all
 * changed under lock.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate;

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo;
import com.bytedance.caijing.sdk.biz.ccm.activate.model.QueryPageInfoReq;
import com.bytedance.caijing.sdk.biz.ccm.activate.model.QueryPageInfoResp;
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager;
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class OpenPageInfoManager {
    public static final OpenPageInfoManager instance = new OpenPageInfoManager();
    /**
     * A key is present exactly while its request is in flight.
     */
    public static final ConcurrentHashMap<String, List<ICcmNetworkCallback>> callbacksByKey = new ConcurrentHashMap();
    /**
     * Kept keys, oldest stored first; an ArrayList, so it is only touched under lock.
     */
    public static final List<String> pageKeys = new ArrayList<String>();
    public static final ConcurrentHashMap<String, Pair<Object, JSONObject>> pageInfoByKey = new ConcurrentHashMap();
    public static final Object lock = new Object();

    /** Path of the page-info query. */
    public static final String PATH = "ccm/v1/toc/page/QueryPageInfo";
    /** How many page answers are kept for the next opening of the same page. */
    private static final int MAX_CACHED = 8;

    /**
     * Example: "m", "t", "p" gives "m_t_p".
     */
    private static String key(String mapping, String trafficId, String pageFrom) {
        return mapping + "_" + trafficId + "_" + pageFrom;
    }

    /**
     * The kept answer of this page first (to cacheCallback), then the network's (to callback).
     */
    public static void queryOpenPageInfoWithCache(String mapping, String trafficId, String pageFrom,
            Function2<? super QueryPageInfoResp, ? super JSONObject, Unit> cacheCallback, ICcmNetworkCallback callback) {
        Pair<Object, JSONObject> cached = pageInfoByKey.get(key(mapping, trafficId, pageFrom));
        // The cache callback runs on the calling thread before the request is sent, and only when
        // an answer of the right type is kept.
        if (cached != null && cached.getFirst() instanceof QueryPageInfoResp) {
            cacheCallback.invoke((QueryPageInfoResp) cached.getFirst(), cached.getSecond());
        }
        queryOpenPageInfo(mapping, trafficId, pageFrom, callback);
    }

    /**
     * Asks the server for the page (scene mapping, PageType "OPEN_PAGE"). A query of the same page
     * while one is under way waits for that one's answer. A usable open page is kept.
     */
    public static void queryOpenPageInfo(String mapping, String trafficId, String pageFrom, ICcmNetworkCallback callback) {
        final String key = key(mapping, trafficId, pageFrom);
        // Check and insert happen under one lock, so two simultaneous callers cannot both send a
        // request for the same key.
        synchronized (lock) {
            List<ICcmNetworkCallback> waiting = callbacksByKey.get(key);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<ICcmNetworkCallback>();
            waiting.add(callback);
            callbacksByKey.put(key, waiting);
        }
        // Sent outside the lock; only the caller that created the waiting list reaches this point.
        CcmNetworkManager.request(mapping, PATH, QueryPageInfoReq.Companion.create(trafficId, pageFrom), QueryPageInfoResp.class,
                new ICcmNetworkCallback() {
                    @Override
                    public void onSuccess(Object data, JSONObject json) {
                        if (data instanceof QueryPageInfoResp) {
                            QueryPageInfoResp resp = (QueryPageInfoResp) data;
                            // Kept only when successful with open-page info and no card info; any
                            // other answer of this type evicts the earlier kept one, while data of
                            // another type leaves the cache unchanged.
                            if (resp.isSuccess() && resp.getOpenPageInfo() != null && resp.getCardInfo() == null) {
                                keep(key, resp, json);
                            } else {
                                remove(key);
                            }
                        }
                        // Waiters are taken out before being called, so a callback that queries
                        // the same page again starts a fresh request.
                        for (ICcmNetworkCallback cb : takeWaiting(key)) {
                            cb.onSuccess(data, json);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        // Errors leave any kept answer in place.
                        for (ICcmNetworkCallback cb : takeWaiting(key)) {
                            cb.onError(info);
                        }
                    }
                });
    }

    private static List<ICcmNetworkCallback> takeWaiting(String key) {
        synchronized (lock) {
            List<ICcmNetworkCallback> waiting = callbacksByKey.remove(key);
            // An already drained key yields an empty list, so no callback is called twice.
            return waiting == null ? new ArrayList<ICcmNetworkCallback>() : waiting;
        }
    }

    private static void keep(String key, Object resp, JSONObject json) {
        synchronized (lock) {
            pageInfoByKey.put(key, new Pair<Object, JSONObject>(resp, json));
            // Removing then adding moves the key to the end; with nine keys stored, the one at
            // index 0, the oldest, is evicted along with its answer.
            pageKeys.remove(key);
            pageKeys.add(key);
            while (pageKeys.size() > MAX_CACHED) {
                pageInfoByKey.remove(pageKeys.remove(0));
            }
        }
    }

    private static void remove(String key) {
        synchronized (lock) {
            pageInfoByKey.remove(key);
            pageKeys.remove(key);
        }
    }
}
