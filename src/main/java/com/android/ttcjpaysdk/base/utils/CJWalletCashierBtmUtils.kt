/*
 * Keeps the current cashier BTM and its params in two fields that updateCashierBtm sets together,
 * and attaches both to every show or click event it sends. After updateCashierBtm(null, null),
 * events carry only cashier_btm with a null value.
 */
package com.android.ttcjpaysdk.base.utils

import android.app.Activity
import android.view.View
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import org.json.JSONObject

/**
 * The wallet cashier's BTM (page position) tracking: the cashier's current BTM, and the show and
 * click events of the modules under it, sent through the reporter with their btm.
 */
object CJWalletCashierBtmUtils {
    /** The BTM of the cashier page that shows now; null when none shows. */
    @JvmStatic
    var cashierBtm: String? = null
        private set

    private var cashierBtmParams: Map<String, String>? = null

    @JvmStatic
    fun updateCashierBtm(btm: String?, params: Map<String, String>?) {
        cashierBtm = btm
        cashierBtmParams = params
    }

    @JvmStatic
    fun reportBtmShow(view: View?, activity: Activity?, btm: String) {
        // The cashier params are added after btm, so a cashier param named btm overwrites it.
        CJReporter.reportEvent(null, "btm_module_show", mapOf("btm" to btm) + cashierParams())
    }

    @JvmStatic
    fun reportBtmClick(view: View?, activity: Activity?, btm: String, params: JSONObject?) {
        trackButtonClick("btm_module_click", btm, params)
    }

    @JvmStatic
    fun trackButtonClick(event: String, btm: String, params: JSONObject?) {
        val map = LinkedHashMap<String, Any?>()
        // Caller params are copied in key order. btm then overwrites any btm among them, and the
        // cashier params overwrite both.
        params?.keys()?.forEach { map[it] = params.opt(it) }
        map["btm"] = btm
        CJReporter.reportEvent(null, event, map + cashierParams())
    }

    private fun cashierParams(): Map<String, Any?> =
        cashierBtmParams.orEmpty() + ("cashier_btm" to cashierBtm)
}
