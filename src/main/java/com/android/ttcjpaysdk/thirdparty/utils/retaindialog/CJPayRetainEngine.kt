/*
 * A single shared instance holds the decisions of the latest fetch and the keys of dialogs already
 * shown. fetchRetainInfo must run before showRetainDialog for any decision to exist, and each
 * fetch replaces the earlier decisions. release drops only the decisions. Shown keys are built
 * from the trade number, and decisions are keyed by the contact's process and behavior values.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.clientdecision.CJPayIntelligenceService
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainContactInfo
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainFetchParams
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainShowParams
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.toJson
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The retain dialog: which dialog a page gets when the user leaves it is decided on the client
 * (the retain rule of the client decision service) for each place of the page; a decided dialog is
 * a Lynx card. A page's dialog shows once per key (the trade, and with the new trigger the user's
 * action); without a decided dialog the page shows its native one.
 */
class CJPayRetainEngine private constructor() {
    /**
     * Holds both the bare trade number and the trade number plus behavior value, so either key
     * form answers hasShownRetainDialog.
     */
    private val shownKeys = HashSet<String>()
    /** The decided dialogs by the contact (process + behaviour) they are for. */
    private val decisions = HashMap<String, JSONObject>()

    fun hasShownRetainDialog(key: String): Boolean = shownKeys.contains(key)

    /** Decides the dialogs of [params]' contacts; its callback learns whether any is decided. */
    fun fetchRetainInfo(business: CJPayRetainDialogBusiness, params: CJPayRetainFetchParams) {
        // Decisions from an earlier fetch are dropped first, so only contacts from this fetch can
        // be found.
        decisions.clear()
        params.contactInfoList.forEach { contact ->
            val input = JSONObject().apply {
                safePut("business", business.value)
                safePut("contact_info", contact.toJson())
                safePut("merchant_id", params.merchantId)
                safePut("app_id", params.appId)
                safePut("process_info", params.processInfo)
                safePut("asset_meta_info_list", JSONArray().apply { params.assetMetaInfoList?.forEach { put(it.getUniqueSymbol()) } })
                safePut("status_info", params.statusInfo)
            }
            // One rule task runs per contact, in list order and within this call. An empty contact
            // list decides nothing, and the callback then hears false.
            val result = CJPayIntelligenceService.executePiTask(
                CJPayIntelligenceService.CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule, input
            )
            // A result counts as decided only when it succeeded and names a non-empty subtype.
            // Contacts with the same process and behavior share a key, so the later one wins.
            if (result.isSuccess && result.data.optString("subtype").isNotEmpty()) {
                decisions[contactKey(contact)] = result.data
            }
        }
        // Overwrites the shared status with just the decided flag.
        currentRetainStatusInfo = JSONObject().apply { safePut("decided", decisions.isNotEmpty()) }
        CJLogger.i(TAG, "fetchRetainInfo ${business.value} decided:${decisions.keys}")
        params.callback?.invoke(decisions.isNotEmpty())
    }

    /**
     * Shows the dialog decided for [showParams]' contact and marks its key shown. The SDK has no
     * renderer for the decided Lynx card, so [endCallback] hears false and the page shows its
     * native dialog; [eventHandler] gets the card's events when one shows.
     */
    fun showRetainDialog(
        business: CJPayRetainDialogBusiness,
        showParams: CJPayRetainShowParams,
        eventHandler: (String, JSONObject?) -> Unit,
        endCallback: (Boolean) -> Unit
    ) {
        shownKeys.add(showParams.tradeNo)
        // Trade T1 with behavior value B adds T1 and T1B; a null behavior adds T1 twice, which the
        // set keeps once.
        shownKeys.add(showParams.tradeNo + (showParams.contactInfo.behavior?.value ?: ""))
        val decision = decisions[contactKey(showParams.contactInfo)]
        CJLogger.i(TAG, "showRetainDialog ${business.value} decision:${decision?.optString("subtype")}")
        endCallback.invoke(false)
    }

    /** The cashier closed: its decisions go (the shown keys stay, so a dialog does not come back). */
    fun release() {
        decisions.clear()
    }

    private fun contactKey(contact: CJPayRetainContactInfo) = contact.process.value + (contact.behavior?.value ?: "")

    companion object {
        private const val TAG = "CJPayRetainEngine"
        private val instance = CJPayRetainEngine()

        /** The state of the last decision, sent with the next one. */
        @JvmStatic
        var currentRetainStatusInfo: JSONObject? = null

        @JvmStatic
        fun getInstance(): CJPayRetainEngine = instance
    }
}
