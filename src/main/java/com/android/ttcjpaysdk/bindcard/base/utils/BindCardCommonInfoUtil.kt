/*
 * Holds the process-wide state of the running bind-card flow. setHostInfo builds a fresh
 * CJPayHostInfo from JSON, while updateMerchantId changes that same instance in place. The getters
 * read its ids with null turned into an empty string. The fetch_url answer and the pay-after-bind
 * callback are kept alongside for later pages to read. Nothing is cleared here, so each value
 * lives until it is set again.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.ICJPayNewCardCallback
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayCardAddBean
import org.json.JSONObject

/**
 * What the running bind-card flow shares between its pages: the host (merchant, app, risk params)
 * it binds for and the page that pays with the new card afterwards.
 */
object BindCardCommonInfoUtil {
    /**
     * Volatile, so a host set on one thread is seen by readers on others. setHostInfo swaps the
     * whole object, while updateMerchantId writes into the current one.
     */
    @Volatile
    private var hostInfo = CJPayHostInfo()

    /** The page that pays with the new card once bound; null when the flow only binds. */
    @JvmStatic
    var newCardCallback: ICJPayNewCardCallback? = null

    /**
     * The JVM getter is renamed so it does not clash with the static getAppId below; it is empty
     * when the host has no app id.
     */
    @get:JvmName("appIdValue")
    val appId: String get() = hostInfo.appId.orEmpty()

    @get:JvmName("merchantIdValue")
    val merchantId: String get() = hostInfo.merchantId.orEmpty()

    @JvmStatic
    fun getAppId(): String = appId

    @JvmStatic
    fun getMerchantId(): String = merchantId

    @JvmStatic
    fun getHostInfo(): CJPayHostInfo = hostInfo

    /** Takes the host from its JSON (see CJPayHostInfo.toJson); null or empty keeps no ids. */
    @JvmStatic
    fun setHostInfo(json: JSONObject?) {
        // Builds a new instance on every call, so nothing of the previous host survives. For
        // example, {"app_id":"a"} yields appId "a" and merchantId "". riskInfoParams is set only
        // when risk_info_params is a JSON object, and each of its values is read as a string.
        hostInfo = CJPayHostInfo().apply {
            appId = json?.optString("app_id").orEmpty()
            merchantId = json?.optString("merchant_id").orEmpty()
            json?.optJSONObject("risk_info_params")?.let { risk ->
                riskInfoParams = risk.keys().asSequence().associateWith { risk.optString(it) }
            }
        }
    }

    @Volatile
    private var cardAddBean: CJPayCardAddBean? = null

    /** Keeps what fetch_url answered for the card-bin page. */
    @JvmStatic
    fun saveDataFromFetchUrl(bean: CJPayCardAddBean?) {
        cardAddBean = bean
    }

    /** What fetch_url answered for this flow; null before it answered. */
    @JvmStatic
    fun getBindCardInfoSPModel(): CJPayCardAddBean? = cardAddBean

    /** The server moved the bind to another merchant: later requests go out with its ids. */
    @JvmStatic
    fun updateMerchantId(merchantId: String, appId: String) {
        // Mutates the shared instance, so anyone already holding the object from getHostInfo sees
        // the new ids too.
        hostInfo.merchantId = merchantId
        hostInfo.appId = appId
    }
}
