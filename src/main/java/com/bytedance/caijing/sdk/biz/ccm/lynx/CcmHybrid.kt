/*
 * Every open variant funnels into open, which checks its inputs, looks up the H5 service and
 * starts the page by scheme. When a callback is given, it is registered with the SDK callback
 * centre, and the id it gets travels with the request. loadCard builds the card url from a
 * template and the query from buildSchema, attaches and loads a CJAnnieXCard, then hands out a
 * release handle. The object keeps no state between calls.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJLynxComponent
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5SchemeParamBuilder
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.android.ttcjpaysdk.ttcjpayapi.IH5PayDataCallback
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

/**
 * Opens the ride-code hybrid pages (agreement, bind card, set password, repayment, station
 * re-registration, promotion, entry/exit result) through the SDK's H5 container, and loads the
 * server-configured Lynx cards into a page's containers. Result callbacks get (code, msg, data) when
 * the page closes: the container's code (CJPayH5Activity.CODE_CLOSED with msg the result JSON the page
 * closed with, CODE_CANCELED with a null msg when it was left without one) and the page's url; or
 * [CODE_FAIL] at once when it could not be opened.
 */
object CcmHybrid {
    private const val TAG = "CcmHybrid"
    const val CODE_FAIL = -1

    @JvmStatic
    fun open(context: Context?, schema: String?, callback: ((Int, String?, String?) -> Unit)?) {
        // A missing context and a null or empty schema fail the same way, before any service
        // lookup, and the callback still hears of it.
        if (context == null || schema.isNullOrEmpty()) {
            CcmLogger.e(TAG, "open failed: context or schema empty")
            callback?.invoke(CODE_FAIL, "context or schema empty", null)
            return
        }
        // Looked up on every call; when the host has no H5 service, nothing opens.
        val service = CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)
        if (service == null) {
            CcmLogger.e(TAG, "open failed: no h5 service")
            callback?.invoke(CODE_FAIL, "no h5 service", null)
            return
        }
        CcmLogger.i(TAG, "open $schema")
        service.startH5ByScheme(H5SchemeParamBuilder().apply {
            setContext(context)
            setUrl(schema)
            // Only a non-null callback is registered; without one, callbackId is not set here and
            // no result is delivered.
            if (callback != null) callbackId = CJPayCallBackCenter.getInstance().addH5Callback(object : IH5PayDataCallback {
                override fun onResult(code: Int, msg: String?, data: String?) = callback(code, msg, data)
            })
        })
    }

    /**
     * openUrl, openPage and openRegPage are the same call as open under other names.
     */
    @JvmStatic
    fun openUrl(context: Context?, url: String?, callback: ((Int, String?, String?) -> Unit)?) = open(context, url, callback)

    @JvmStatic
    fun openPage(context: Context?, url: String?, callback: ((Int, String?, String?) -> Unit)?) = open(context, url, callback)

    @JvmStatic
    fun openRegPage(context: Context?, url: String?, callback: ((Int, String?, String?) -> Unit)?) = open(context, url, callback)

    /**
     * The page opens without a result callback, so failures are only logged.
     */
    @JvmStatic
    fun launchPage(context: Context?, schema: String?) = open(context, schema, null)

    /** The query that tells a ride-code Lynx card which traffic, city and slot it is shown for. */
    @JvmStatic
    fun buildSchema(
        trafficId: String?,
        trafficType: String?,
        trafficSubType: String?,
        cityCode: String?,
        cityName: String?,
        cardPos: String?,
        cardId: String?,
    ): String = Uri.Builder()
        .appendQueryParameter("traffic_id", trafficId.orEmpty())
        .appendQueryParameter("traffic_type", trafficType.orEmpty())
        .appendQueryParameter("traffic_sub_type", trafficSubType.orEmpty())
        .appendQueryParameter("city_code", cityCode.orEmpty())
        .appendQueryParameter("city_name", cityName.orEmpty())
        .appendQueryParameter("card_pos", cardPos.orEmpty())
        .appendQueryParameter("card_id", cardId.orEmpty())
        .build().encodedQuery.orEmpty()

    /**
     * Loads the card template with the [schema] query into [container] (replacing what it held) and
     * hands the card to [callback], which owns it from then on. An empty template clears the container.
     */
    @JvmStatic
    fun loadCard(
        context: Context,
        templateUrl: String?,
        schema: String?,
        container: ViewGroup,
        callback: ((ICJLynxComponent) -> Unit)?
    ) {
        // Cleared before any check, so a reload replaces the old card view; releasing the old card
        // is left to the handle handed out earlier.
        container.removeAllViews()
        if (templateUrl.isNullOrEmpty()) {
            CcmLogger.e(TAG, "loadCard: template empty")
            return
        }
        // The query joins with & when the template already has one: "t?a=1" with "b=2" gives
        // "t?a=1&b=2", "t" gives "t?b=2", and an empty schema leaves the template as is.
        val url = if (schema.isNullOrEmpty()) templateUrl else templateUrl + (if (templateUrl.contains('?')) "&" else "?") + schema
        // The card reads its url from getSchema; no extra data or global props are passed, and
        // load start and failure are only logged.
        val card = CJAnnieXCard(context, object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String = url
            override fun getCJData(): Any? = null
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun onLoadStart() = CcmLogger.i(TAG, "load card $url")
            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) = CcmLogger.e(TAG, "load card failed: ${error.errorMessage}")
        })
        // Full width, with the height taken from the card's content.
        container.addView(card, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        card.load()
        // Called as soon as loading starts, not when it finishes. release frees the card and
        // detaches only this card view, even if the container was reused.
        callback?.invoke(object : ICJLynxComponent {
            override fun release() {
                card.release()
                container.removeView(card)
            }
        })
    }
}
