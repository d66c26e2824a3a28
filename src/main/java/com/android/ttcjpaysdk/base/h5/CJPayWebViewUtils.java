/*
 * Supplies WebView request headers for a URL by calling CJPayBasicUtils.getHeaderParams with its
 * boolean argument fixed to true.
 */
package com.android.ttcjpaysdk.base.h5;

import android.content.Context;

import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils;

import java.util.Map;

public class CJPayWebViewUtils {
    public static Map<String, String> getWebViewHeaderParams(Context context, String url) {
        return CJPayBasicUtils.getHeaderParams(context, url, true);
    }
}
