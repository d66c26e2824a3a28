/*
 * Decides synchronously whether a Lynx page can take a button_info dialog; if it can, it opens the
 * page and later routes the asynchronous result to one of two callbacks. A true return only means
 * the page was opened. onFallback may still run later when the result fails.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.utils

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.toMap
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The server's button_info dialog drawn by Lynx: the page named by the button info's exts
 * ("lynx_schema") opens through the general pay entry, when the host's Lynx runtime (its live
 * plugin) is there. The page's events (its result {"event", "params"}) go to the caller; a page
 * that fails (a result code other than 0) falls back to the caller's native dialog.
 */
object CJButtonInfoLynxHelper {
    private const val TAG = "CJButtonInfoLynxHelper"

    /** true when the Lynx page takes the dialog; false: the caller shows its native one. */
    @JvmStatic
    fun handleButtonInfo(
        activity: Activity?,
        buttonInfo: CJPayButtonInfo?,
        onLynxEvent: (String, Map<String, Any?>?) -> Unit,
        onFallback: () -> Unit,
    ): Boolean {
        if (activity == null || buttonInfo == null) return false
        // Exts that are not valid JSON, or that lack the key, yield an empty schema, which makes
        // the method return false below.
        val schema = runCatching { JSONObject(buttonInfo.exts).optString("lynx_schema") }.getOrDefault("")
        // A missing host service counts as Lynx not ready.
        val lynxReady = CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)?.isLivePluginAvailable() ?: false
        if (schema.isEmpty() || !lynxReady) return false
        CJLogger.i(TAG, "button_info by lynx: $schema")
        CJPayH5LynxUtil.openLynxPageWithCallback(activity, schema, CJPayHostInfo(), IGeneralPay.IGeneralPayCallback { code, msg, data ->
            val result = runCatching { JSONObject(data ?: msg.orEmpty()) }.getOrNull()
            if (code != 0 || result == null) {
                onFallback()
            } else {
                // Missing params give a null map.
                onLynxEvent(result.optString("event"), result.optJSONObject("params")?.toMap())
            }
        })
        return true
    }
}
