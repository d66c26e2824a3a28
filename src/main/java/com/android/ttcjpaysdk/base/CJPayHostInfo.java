/*
 * Holds the identity of one payment's host: four public string fields, three maps and a context,
 * plus a static application context shared by every instance. toJson turns the ids and the request
 * and risk maps into a JSON object for pages and services. copy gives an instance whose maps can
 * change without touching the source. The static host checks read the aid from CJEnv or answer
 * false.
 */
package com.android.ttcjpaysdk.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Who a payment runs for: the host's app and merchant ids, the request parameters it passed and
 * its risk-control parameters. Pages and services get it as JSON ({@link #toJson}).
 * <p>
 * Java, because callers read {@code appId}/{@code merchantId} as fields and the maps both as
 * properties and through their getters.
 */
public class CJPayHostInfo {
    /** The application context, kept by the first {@link #setContext} (or the SDK init). */
    public static Context applicationContext;

    /**
     * The defaults are "", so toJson writes empty strings; a field set to null is left out, since
     * org.json's put with a null value removes the key.
     */
    public String appId = "";
    public String merchantId = "";
    public String invokeType = "";
    public String unifyFromService = "";

    private Map<String, String> requestParams;
    private Map<String, String> riskInfoParams;
    private Map<String, String> extraHeaderMap;
    private Context context;

    /**
     * The first non-null context fixes applicationContext for the process; later calls change only
     * this instance's own context.
     */
    public void setContext(Context context) {
        this.context = context;
        if (context != null && applicationContext == null) {
            Context app = context.getApplicationContext();
            // getApplicationContext can return null for some contexts, and then the given context
            // itself is kept.
            applicationContext = app != null ? app : context;
        }
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /** Extra headers the host wants on the SDK's requests; null for none. */
    public Map<String, String> getExtraHeaderMap() {
        return extraHeaderMap;
    }

    public void setExtraHeaderMap(Map<String, String> extraHeaderMap) {
        this.extraHeaderMap = extraHeaderMap;
    }

    public Map<String, String> getRiskInfoParams() {
        return riskInfoParams;
    }

    public void setRiskInfoParams(Map<String, String> riskInfoParams) {
        this.riskInfoParams = riskInfoParams;
    }

    /** The host info as JSON; null gives an empty object. Maps appear only when set. */
    public static JSONObject toJson(CJPayHostInfo info) {
        JSONObject json = new JSONObject();
        if (info == null) {
            return json;
        }
        try {
            json.put("app_id", info.appId);
            json.put("merchant_id", info.merchantId);
            json.put("invoke_type", info.invokeType);
            json.put("unify_from_service", info.unifyFromService);
            // extraHeaderMap and the context never go into the JSON.
            if (info.requestParams != null) {
                // new JSONObject(map) copies the entries at this moment, so later changes to the
                // map do not reach the returned JSON.
                json.put("request_params", new JSONObject(info.requestParams));
            }
            if (info.riskInfoParams != null) {
                json.put("risk_info_params", new JSONObject(info.riskInfoParams));
            }
        } catch (JSONException ignored) {
            // put only throws for non-finite numbers; all values here are strings.
        }
        return json;
    }

    /** The host is the short-video main app (aid 1128, the aid the cashier's brand checks name). */
    public static boolean isFromAwemeHost() {
        // equals is called on the literal, so a null aid gives false rather than an exception.
        return "1128".equals(com.bytedance.caijing.sdk.infra.base.env.CJEnv.getHostAid());
    }

    /** The host is the news app; this SDK build knows no aid of it, so no host is. */
    public static boolean isTTHost() {
        return false;
    }

    /** The host is the live-video app; this SDK build knows no aid of it, so no host is. */
    public static boolean isHuoshanHost() {
        return false;
    }

    /** A copy with its own maps; null gives a new, empty host info. */
    public static CJPayHostInfo copy(CJPayHostInfo info) {
        CJPayHostInfo copy = new CJPayHostInfo();
        if (info == null) {
            return copy;
        }
        copy.appId = info.appId;
        copy.merchantId = info.merchantId;
        copy.invokeType = info.invokeType;
        copy.unifyFromService = info.unifyFromService;
        // The context is shared by reference, not copied.
        copy.context = info.context;
        // Each map is a new HashMap, so puts on the copy's maps leave the source's maps unchanged;
        // the String keys and values are shared, being immutable.
        copy.requestParams = info.requestParams != null ? new HashMap<>(info.requestParams) : null;
        copy.riskInfoParams = info.riskInfoParams != null ? new HashMap<>(info.riskInfoParams) : null;
        copy.extraHeaderMap = info.extraHeaderMap != null ? new HashMap<>(info.extraHeaderMap) : null;
        return copy;
    }
}
