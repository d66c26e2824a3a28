/*
 * Collects the session's order, merchant, user and asset facts in public fields, and the chosen
 * method's details through updateMethodParams, then flattens them into one JSON object for the
 * home page events. Callers set the fields and call the two update methods as things change;
 * toJson reads the current values on every call, so each event carries the latest ones. Most
 * values are strings, yes/no flags included, and go into the JSON as given.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import org.json.JSONArray
import org.json.JSONObject

/**
 * The business params of one cashier session that every home page event carries: the order and
 * merchant, the user, the asset list and the method the user has chosen.
 */
class CJUnifyPayBusinessParams {
    var tradeNo: String? = null
    var processId: String? = null
    var merchantId: String? = null
    var jhMerchantId: String? = null
    var cashierMerchantId: String? = null
    var appId: String? = null
    var unifyPayFlag: String? = null
    var isBankcard: String? = null
    var isBalAvailable: String? = null
    var authStatus: String? = null
    var isNewUser: String? = null
    var userOpenFxhFlag: String? = null
    var showPaymentSubAsset: String? = null
    var supportPaymentSubAsset: String? = null
    var notSupportPaymentSubAsset: String? = null
    /**
     * Sent as a JSON array, unlike the other sub-asset fields, which are strings.
     */
    var subAssetInfoArray: JSONArray? = null
    var methodShowOrder: String? = null
    var methodPageType: String? = null
    var exposeType: String? = null
    var collectedAssetExtMap: String? = null
    var invokeType: String? = null
    var hostUserId: String? = null
    var uid: String? = null
    /** Gives the home page's state as the events name it (expand, confirm, verify, front_home_page). */
    var homepageStateProvider: (() -> String)? = null
    /** The params the business passes to every request (the adapter's common params). */
    var commonParams: Map<String, String>? = null

    /**
     * toJson reads only its trace_id.
     */
    private var feMetrics: JSONObject? = null

    /** The pay types of the chosen method's assets, in paying order. */
    var bytePayTypeArray: JSONArray? = null
        private set
    /**
     * These private fields change only through updateMethodParams, and each call replaces them all
     * at once.
     */
    private var deductInfo: String? = null
    private var creditPriceInfo: String? = null
    private var homepageState: String? = null
    private var unfoldAssetList: JSONArray? = null
    private var hasUnfoldAsset = false

    fun updateFeMetrics(metrics: JSONObject?) {
        feMetrics = metrics
    }

    /** The chosen method changed: keeps its amount line, option text, pay types and the page state. */
    fun updateMethodParams(
        amountText: String,
        showInfoText: String,
        tuple: CJUnifyPayMethodTuple?,
        state: UnifyPayHomepageState?,
        unfoldAssets: JSONArray?,
        hasUnfold: Boolean
    ) {
        deductInfo = amountText
        creditPriceInfo = showInfoText
        // A new array on every call; a null tuple or asset list gives an empty array rather than
        // null, so after the first update bytepay_type is always sent.
        bytePayTypeArray = JSONArray().apply {
            tuple?.getAssetMetaInfoList()?.forEach { put(CJPayJsonParser.toJsonObject(it)) }
        }
        // A null state clears the stored state, which then drops out of toJson unless the provider
        // is set.
        homepageState = state?.type
        unfoldAssetList = unfoldAssets
        hasUnfoldAsset = hasUnfold
    }

    /** The params as the events send them; unset ones are left out. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("trade_no", tradeNo)
        put("process_id", processId)
        put("merchant_id", merchantId)
        put("jh_merchant_id", jhMerchantId)
        put("cashier_merchant_id", cashierMerchantId)
        put("app_id", appId)
        put("unify_pay_flag", unifyPayFlag)
        put("is_bankcard", isBankcard)
        put("is_balavailable", isBalAvailable)
        put("auth_status", authStatus)
        put("is_new_user", isNewUser)
        put("user_open_fxh_flag", userOpenFxhFlag)
        put("show_payment_sub_asset", showPaymentSubAsset)
        put("support_payment_sub_asset", supportPaymentSubAsset)
        put("not_support_payment_sub_asset", notSupportPaymentSubAsset)
        put("sub_asset_info", subAssetInfoArray)
        put("method_show_order", methodShowOrder)
        put("method_page_type", methodPageType)
        put("expose_type", exposeType)
        put("collected_asset_ext_map", collectedAssetExtMap)
        put("invoke_type", invokeType)
        put("host_user_id", hostUserId)
        put("uid", uid)
        // The provider wins when set: with "expand" stored and a provider giving "confirm",
        // "confirm" is sent; without a provider the stored state is sent, and left out when null.
        put("homepage_state", homepageStateProvider?.invoke() ?: homepageState)
        put("deduct_info", deductInfo)
        put("credit_price_info", creditPriceInfo)
        put("bytepay_type", bytePayTypeArray)
        put("unfold_asset_list", unfoldAssetList)
        // Always present, as "1" or "0"; it is "0" until updateMethodParams says otherwise.
        put("has_unfold_asset", if (hasUnfoldAsset) "1" else "0")
        // trace_id is only added when the fe metrics have a non-empty one, so it is absent before
        // updateFeMetrics.
        feMetrics?.optString("trace_id")?.takeIf { it.isNotEmpty() }?.let { put("trace_id", it) }
    }

    companion object {
        /** The assets' titles joined by ","; "" for none. */
        @JvmStatic
        fun joinAssetNames(assets: List<AssetInfoBean>?): String =
            assets.orEmpty().joinToString(",") { it.asset_basic_show_info.title }
    }
}
