/*
 * Declares the single call of the general pay entry and the callback through which it reports.
 */
package com.android.ttcjpaysdk.ttcjpayapi;

import android.content.Context;

import com.android.ttcjpaysdk.base.CJPayHostInfo;

/**
 * The SDK's general pay entry: runs the flow that {@code code} names with {@code data} (code 98: open
 * the page of the JSON's "schema", e.g. a Lynx page) and tells {@code callback} how it ended.
 * Java on purpose: its callback's platform types let Kotlin callers override with String or String?.
 */
public interface IGeneralPay {
    /** Code of the flow that opens a page by its schema and returns the page's result. */
    int CODE_OPEN_SCHEMA = 98;

    /**
     * context may be null: TTCJPayUtilsInner passes the content of its weak reference, which may
     * already be cleared; that caller may also pass null for merchantId, appId, extra, from and
     * hostInfo.
     */
    void pay(Context context, String data, int code, String merchantId, String appId, String extra,
             String from, CJPayHostInfo hostInfo, IGeneralPayCallback callback);

    interface IGeneralPayCallback {
        /** The flow ended: its code, the result message and the result data (JSON text). */
        void onResult(int code, String msg, String data);
    }
}
