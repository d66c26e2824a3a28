/*
 * Opens a page according to a type code. Code "0" launches an H5 page through the registered H5
 * service. Code "1" hands the URL to a scheme handler registered by the host, then reports the
 * attempt as both an event and a monitor record. Any other code does nothing.
 */
package com.android.ttcjpaysdk.base.h5;

import android.content.Context;

import com.android.ttcjpaysdk.base.CJPayCallBackCenter;
import com.android.ttcjpaysdk.base.CJPayHostInfo;
import com.android.ttcjpaysdk.base.service.CJPayServiceManager;
import com.android.ttcjpaysdk.base.service.ICJPayH5Service;
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder;
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils;

import org.json.JSONObject;

public class CJPayOpenPageUtils {
    public static void openPage(Context context, String typeStr, String urlStr, CJPayHostInfo hostInfo) {
        char c;
        ICJPayH5Service h5Service;
        // Maps typeStr to 0 or 1, with 65535 meaning no match; the equals check rules out other
        // strings that share the same hash. A null typeStr throws NullPointerException here.
        switch (typeStr.hashCode()) {
            case 48:
                if (typeStr.equals("0")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 49:
                if (typeStr.equals("1")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // The H5 page opens only when the service lookup returns non-null; otherwise code "0"
        // quietly does nothing.
        if (c == 0 && (h5Service = (ICJPayH5Service) CJPayServiceManager.getInstance().getIService(ICJPayH5Service.class)) != null) {
            H5ParamBuilder builder = new H5ParamBuilder();
            builder.setContext(context);
            builder.setUrl(urlStr);
            builder.setTitle("");
            builder.setShowTitle(true);
            builder.setIsTransTitleBar("0");
            builder.setStatusBarColor("#ffffff");
            builder.setHostInfo(CJPayHostInfo.toJson(hostInfo));
            h5Service.startH5(builder);
        }
        if (c != 1) {
            return;
        }
        String appId = "";
        // With no hostInfo, both merchantId and appId stay empty strings for the common log
        // parameters.
        String merchantId = hostInfo != null ? hostInfo.merchantId : appId;
        if (hostInfo != null) {
            appId = hostInfo.appId;
        }
        JSONObject logParams = CJPayParamsUtils.getCommonLogParams(merchantId, appId);
        try {
            logParams.put("url", urlStr);
            // The context-aware handler is tried before the plain one. is_register is 0 when a
            // handler took the URL and 1 when none is registered. Exceptions are swallowed, so the
            // event is still sent, but if the context handler throws, is_register is left unset.
            if (CJPayCallBackCenter.getInstance().getOpenSchemeWithContextInterface() != null) {
                CJPayCallBackCenter.getInstance().getOpenSchemeWithContextInterface().openScheme(context, urlStr);
                logParams.put("is_register", 0);
            } else if (CJPayCallBackCenter.getInstance().getOpenSchemeInterface() != null) {
                logParams.put("is_register", 0);
                CJPayCallBackCenter.getInstance().getOpenSchemeInterface().openScheme(urlStr);
            } else {
                logParams.put("is_register", 1);
            }
        } catch (Exception unused) {
        }
        CJPayCallBackCenter.getInstance().onEvent("wallet_rd_open_scheme", logParams);
        CJPayCallBackCenter.getInstance().onMonitor("wallet_rd_open_scheme", logParams);
    }
}
