/*
 * Reports view and click tracking events. Each call copies the caller's params and asks the BTM
 * service for report params for the btm code and page. It drops entries with null values, merges
 * the rest in, and logs the result under a fixed event name.
 */
package com.bytedance.ttcjpaysdk.code.fkm.btm

import android.app.Activity
import android.content.Context

import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.bytedance.caijing.sdk.infra.base.api.btm.CJBtmService
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.memoryx.StringBuilderCache
import com.bytedance.ttcjpaysdk.code.fkm.event.CJFkmEventUtils
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger

internal object FkmBtmUtils {
    private const val TAG = "FkmBtmUtils"

    private val btmService by lazy {
        CJServiceManager.getServiceNonNull(CJBtmService::class.java)
    }

    private fun createPageFinder(context: Context?): CJPageFinder {
        // A null context is not an Activity, so it also falls back to the current activity.
        return if (context is Activity) {
            CJPageFinder().via(context)
        } else {
            CJPageFinder().via(CJPayActivityManager.currentActivity())
        }
    }

    fun logBtmView(context: Context?, btm: String, params: Map<Any, Any>) {
        FkmLogger.d(TAG, "logBtmView $btm, params: $params")
        val allParams = params.toMutableMap()
        val reportParams = btmService.createReportParams(btm, createPageFinder(context))
            .mapNotNull { (it.value ?: return@mapNotNull null).let { value -> it.key to value } }
        // Report params are added last, so they replace any caller param with the same key.
        allParams.putAll(reportParams)
        CJFkmEventUtils.logEvent("pay_code_module_view", allParams)
    }

    fun logBtmClick(context: Context?, btm: String, btnName: String) {
        FkmLogger.d(TAG, "logBtmClickWithBtnName $btm, btnName: $btnName")
        // Wraps the button name as a one-entry map under button_name and defers to the map
        // overload.
        logBtmClick(context, btm, mapOf("button_name" to btnName))
    }

    fun logBtmClick(context: Context?, btm: String, params: Map<Any, Any>) {
        FkmLogger.d(TAG, "logBtmClick $btm, params: $params")
        val allParams = params.toMutableMap()
        val reportParams = btmService.createReportParams(btm, createPageFinder(context))
            .mapNotNull { (it.value ?: return@mapNotNull null).let { value -> it.key to value } }
        allParams.putAll(reportParams)
        CJFkmEventUtils.logEvent("pay_code_module_click", allParams)
    }
}
