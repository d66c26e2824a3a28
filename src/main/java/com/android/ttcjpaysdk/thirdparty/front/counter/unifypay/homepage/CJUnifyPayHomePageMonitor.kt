package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.asset.utils.AssetInfoUtil
import com.android.ttcjpaysdk.base.CJPayDownloadAttributionReport
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.Utils.AssetLogUtils
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherTagBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.utils.CJBasicCommonUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJPayVoucherWrapper.VoucherViewHolder.TagShowType
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds and sends the homepage tracking events. Most events share the campaign, voucher,
 * top-right and common module params assembled by the helpers below.
 */
class CJUnifyPayHomePageMonitor(val wrapper: CJUnifyPayHomePageWrapper) {

    /**
     * Set from outside. When non-null, both values are attached to the back, dialog, impression,
     * method, confirm and click events. Nothing in this class clears them.
     */
    var errorCode: String? = null
    var errorPayType: String? = null

    // Vouchers of the currently selected method (both assets for a combined payment)
    fun getSelectedVoucherArray(): JSONArray {
        val array = JSONArray()
        val tuple = wrapper.getCurrentMethodTuple()
        if (tuple != null) {
            if (!tuple.isCombinePay()) {
                appendVoucherArray(array, tuple.assetInfo, null)
                return array
            }
            appendVoucherArray(array, tuple.assetInfo, "combine_pay")
            appendVoucherArray(array, tuple.choiceAssetInfo, "combine_pay")
        }
        return array
    }

    /**
     * Keeps only label and reduce from each selected voucher. optString turns a missing field into
     * "".
     */
    fun buildDefaultMethodCampaignInfo(): JSONArray {
        val array = JSONArray()
        val voucherArray = getSelectedVoucherArray()
        for (i in 0 until voucherArray.length()) {
            val voucher = voucherArray.getJSONObject(i)
            val campaign = JSONObject().apply {
                put("label", voucher.optString("label"))
                put("reduce", voucher.optString("reduce"))
            }
            array.put(campaign)
        }
        return array
    }

    /**
     * Yields "" when global data, host info or the key is missing.
     */
    fun getExtLogInfo(): String {
        return CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.hostInfo?.getRequestParams()
            ?.get("ext_log_info") ?: ""
    }

    /**
     * In EXPAND_STATE a bean with sub-assets contributes only its children's vouchers, not its
     * own, and only one level is flattened. In other states only the selected method's vouchers
     * are reported.
     */
    fun getCampaignAssetArray(): JSONArray {
        val array: JSONArray
        when (wrapper.homepageState) {
            UnifyPayHomepageState.EXPAND_STATE -> {
                array = JSONArray()
                val methodModule = wrapper.methodModule
                val assetInfo = CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.renderInfo?.asset_info
                for (bean in methodModule.getDisplayAssetList(assetInfo, null)) {
                    if (bean.sub_asset_info_list.isNotEmpty()) {
                        for (subBean in bean.sub_asset_info_list) {
                            appendVoucherArray(array, subBean, null)
                        }
                        continue
                    }
                    appendVoucherArray(array, bean, null)
                }
            }
            else -> array = getSelectedVoucherArray()
        }
        return array
    }

    /**
     * A later putAll overwrites an earlier one on equal keys, so uiModule wins over topAreaModule,
     * which wins over operationManager. is_second_pay_cashier is put last and cannot be overridden
     * by any module.
     */
    fun getCommonEventParams(): Map<String, String> {
        val params = mutableMapOf<String, String>().apply {
            putAll(wrapper.operationManager?.getEventParams() ?: LinkedHashMap())
            putAll(wrapper.topAreaModule?.getEventParams() ?: LinkedHashMap())
            putAll(wrapper.uiModule?.getEventParams() ?: LinkedHashMap())
            put("is_second_pay_cashier", if (wrapper.hasPendingState) "1" else "0")
        }
        return params
    }

    fun reportKeepPopShow() {
        val params = mutableMapOf<String, String>().apply {
            put("business", "通用挽留平台")
            put("keep_pop_style", "Default_Native_Dialog")
            put("pop_style", "default_popup")
            // Product code "zg" selects the ZG names, and any other or missing code selects the JH
            // names.
            put(
                "first_product",
                if (wrapper.adapterProxy?.getProductCode() == "zg") "ZGCashdesk" else "JHCashdesk"
            )
            put(
                "second_product",
                if (wrapper.adapterProxy?.getProductCode() == "zg") "ZgUnifyCashdesk" else "JhUnifyCashdesk"
            )
        }
        CJUnifyPayEventUtils.logEvent("wallet_common_keep_pop_show", params)
    }

    fun reportCashierImp() {
        // The view exposure is recorded before the impression params are gathered and logged.
        CJBtmUtils.exposeView(wrapper.uiModule.viewGroup)

        val eventParams = mutableMapOf<String, String>().apply {
            putAll(getWalletCashierImpParams())
            // Recommend params are added after the impression params and overwrite any shared key.
            putAll(wrapper.methodModule.getRecommendParams())
        }
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_imp" else "wallet_cashier_imp"
        CJUnifyPayEventUtils.logEvent(eventName, eventParams)
    }

    fun reportRightButtonShow() {
        val params = mutableMapOf<String, String>().apply {
            put(
                "payment_process",
                if (wrapper.hasPendingState) "second_pay" else "first_pay"
            )
            // toString on a null code yields the text "null". It does not yield an empty string
            // when there is no strategy or verify type.
            put("current_verify_type", wrapper.preVerifyTypeStrategy?.verifyType?.getCode().toString())
            put("button_name", getTopRightButtonDesc())
        }
        CJUnifyPayEventUtils.logEvent("wallet_cashier_right_button_show", params)
    }

    fun reportRightClick() {
        val params = mutableMapOf<String, String>().apply {
            put(
                "payment_process",
                if (wrapper.hasPendingState) "second_pay" else "first_pay"
            )
            put("button_name", getTopRightButtonDesc())
            put("current_verify_type", wrapper.preVerifyTypeStrategy?.verifyType?.getCode().toString())
            appendFrontHomepageParams(this)
        }
        CJUnifyPayEventUtils.logEvent("wallet_cashier_right_click", params)
    }

    /**
     * CHANNEL and TEXT tags add two entries, left_msg then right_msg. The other listed types add
     * only right_msg. Unlisted types add nothing, and a null list gives an empty array.
     */
    fun buildCashierCampaignInfo(): JSONArray {
        val array = JSONArray()
        val voucherMsgInfoList = wrapper.optionShowInfoStorage
            .getVoucherMsgInfoList(wrapper.getCurrentMethodTuple()?.getOptionShowInfoList())
        voucherMsgInfoList?.forEach { info ->
            when (info.tag_show_type) {
                TagShowType.PLATFORM.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.PLATFORM_ENHANCE.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.CHANNEL.getValue(), TagShowType.TEXT.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.left_msg) })
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.PURE_MSG.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.RETAIN_VOUCHER_PLATFORM.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.RETAIN_VOUCHER_ENHANCE.getValue() -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
            }
        }
        return array
    }

    /**
     * Enhanced tags are preferred whenever the list is non-empty, and plain tags are used
     * otherwise. All label texts of all tags are joined flat. Example: tags with labels [A] and
     * [B, C] give "A,B,C".
     */
    fun getRecommendMethodMktTag(): String {
        val renderInfo = CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.renderInfo
        // A missing recommend asset falls back to the empty symbol. A missing lookup result leaves
        // the tag list empty and the result "".
        val uniqueSymbol = renderInfo?.recommend_asset?.asset_meta_info?.getUniqueSymbol() ?: ""
        val recommendAsset = AssetInfoUtil.findAssetByUniqueSymbol(
            uniqueSymbol,
            renderInfo?.asset_info?.sub_asset_info_list
        ).first
        val voucherMsgBean = recommendAsset?.asset_extension_show_info?.option_show_info_list?.let {
            wrapper.optionShowInfoStorage.getVoucherMsgBean(it)
        }
        val tagList: List<CJVoucherTagBean> =
            CJUnifyPayAssetInfoUtils.getEnhancedTagList(voucherMsgBean)?.takeIf { it.isNotEmpty() }
                ?: CJUnifyPayAssetInfoUtils.getTagList(voucherMsgBean)
                ?: emptyList()
        val labels = tagList.flatMap { it.label.ifEmpty { emptyList() } }
        return labels.joinToString(",") { it.text }
    }

    /**
     * EXPAND_STATE always yields "". The front homepage uses the server text. Other states yield
     * "" for pre-pay, third-party or foreign-card methods. Otherwise an enabled strategy decides
     * alone, and the server text is only the fallback when the strategy is not enabled.
     */
    fun getTopRightButtonDesc(): String {
        val state = wrapper.homepageState
        if (state == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.renderInfo?.top_right_btn_info?.desc?.let {
                return it
            }
        } else if (state != UnifyPayHomepageState.EXPAND_STATE) {
            if (!wrapper.prePayWrapper.isPrePayMethod(wrapper.getCurrentMethodTuple())
                && wrapper.getCurrentMethodTuple()?.isThirdPayment() != true
            ) {
                if (wrapper.getCurrentMethodTuple()?.isForeignCard() == true) {
                    return ""
                }
                // Once the strategy enables the top-right button, its own availability and text
                // are final. The server desc below is not consulted even when the strategy text is
                // null.
                if (wrapper.preVerifyTypeStrategy?.topRightEnabled == true) {
                    return if (wrapper.preVerifyTypeStrategy?.isTopRightAvailable() == true) {
                        wrapper.preVerifyTypeStrategy?.topRightDesc ?: ""
                    } else {
                        ""
                    }
                }
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.renderInfo?.top_right_btn_info?.desc?.let {
                    return it
                }
            }
        }
        return ""
    }

    fun reportBackClick() {
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_click" else "wallet_cashier_back_click"
        val params = mutableMapOf<String, String>().apply {
            put("click", "back_click")
            put("button_name", if (wrapper.uiModule.isCloseButton()) "close" else "back")
            put("activity_info", getCampaignAssetArray().toString())
            put("campaign_info", getCampaignAssetArray().toString())
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            // Front-page params are added last and overwrite any equal key built above. This only
            // happens in FRONT_HOMEPAGE_STATE.
            appendFrontHomepageParams(this)
        }
        CJUnifyPayEventUtils.logEvent(eventName, params)
    }

    fun reportTryShowDialog() {
        val params = mutableMapOf<String, String>().apply {
            put("click", "back_click")
            put("button_name", if (wrapper.uiModule.isCloseButton()) "close" else "back")
            put("activity_info", getCampaignAssetArray().toString())
            put("campaign_info", getCampaignAssetArray().toString())
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            put("contact", wrapper.getCustomerService().getContactInfo().formatString())
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
        }
        CJUnifyPayEventUtils.logEvent("wallet_rd_cashier_try_show_dialog", params)
    }

    fun getWalletCashierImpParams(): Map<String, String> {
        val params = mutableMapOf<String, String>().apply {
            put("is_second_pay_cashier", if (wrapper.hasPendingState) "1" else "0")
            // The super asset takes precedence over the real asset. Tip texts are joined with the
            // default ", " separator, and the key is omitted when there are no tips.
            val tipAsset = wrapper.getCurrentMethodTuple()?.superAssetInfo
                ?: wrapper.getCurrentMethodTuple()?.getRealAssetInfo()
            tipAsset?.getTipsMsgInfo()?.joinToString { it.text }?.let {
                put("tip_text", it)
            }
            put("campaign_info", getCampaignAssetArray().toString())
            put("activity_info", getCampaignAssetArray().toString())
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            put("ext_info", getExtLogInfo())
            put("verify_top_right_name", getTopRightButtonDesc())
            put("verify_default_name", wrapper.preVerifyManager.getDefaultVerifyName())
            put(
                "selected_byte_sub_pay",
                AssetLogUtils.parseAssetInfo(wrapper.getCurrentMethodTuple()?.getRealAssetInfo())
                    .toString()
            )
            // optJSONObject yields null for a missing index or a non-object entry, so the value
            // becomes "". The same applies to index 1 below.
            put(
                "first_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(0)?.toString() ?: ""
            )
            put(
                "second_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(1)?.toString() ?: ""
            )
            // The bottom button name is left out in VERIFY_STATE.
            if (wrapper.homepageState != UnifyPayHomepageState.VERIFY_STATE) {
                put("show_bottom_button_name", wrapper.uiModule.getBottomButtonName())
            }
            putAll(getCommonEventParams())
            put("unify_cashier_entry_source", wrapper.hostInfo?.unifyFromService ?: "")
            // A missing adapterProxy logs the text "null" rather than "false".
            put("unify_exp_opt", wrapper.adapterProxy?.isExpOptEnabled().toString())
            put(
                "is_voiceprint_state",
                if (wrapper.preVerifyManager.currentVerifyType == UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT) "1" else "0"
            )
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            val subAssetInfoList =
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list
            if (subAssetInfoList != null && subAssetInfoList.isNotEmpty()) {
                // If several sub-assets have children, each overwrites the same two keys, so the
                // last one in list order wins.
                for (bean in subAssetInfoList) {
                    if (bean.sub_asset_info_list.isNotEmpty()) {
                        put("second_payasset_withthird_name", bean.getTitle())
                        put("second_payasset_withthird_cnt", bean.sub_asset_info_list.size.toString())
                    }
                }
            }
            // Front-page params overwrite keys put before this line. Later keys, such as the
            // durations below, are not affected.
            appendFrontHomepageParams(this)
            val coldStartTime = CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams
                ?.extParams?.get("cold_start_time")
            // The value must be a boxed Long greater than zero. A start time stored as Int or
            // String is ignored. Example: now 10,500 and cold start 10,000 gives "500".
            if (coldStartTime is Long && coldStartTime > 0L) {
                put("cold_client_duration", (System.currentTimeMillis() - coldStartTime).toString())
                wrapper.cjContext?.let { context ->
                    val startTime = context.getStartTime()
                    // Only logged when the context start time is set and precedes the cold start.
                    // Example: start 9,200 and cold start 10,000 gives "800".
                    if (startTime > 0L && coldStartTime > startTime) {
                        put("launch_client_duration", (coldStartTime - startTime).toString())
                    }
                }
            }
        }
        return params
    }

    fun appendFrontHomepageParams(params: MutableMap<String, String>) {
        if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            params.putAll(wrapper.getFrontPageModule().getEventParams())
        }
    }

    fun reportChooseMethod(newTuple: CJUnifyPayMethodTuple?) {
        // extraParams is read here, on the calling thread. Everything else in chooseMethodProcess
        // reads wrapper state only when it runs, which may be later on a CJPool thread when
        // isExpOptEnabled is true.
        val extraParams = wrapper.methodModule.extraParams ?: emptyMap()
        // With the experiment flag on, the event is built and logged off the calling thread.
        // Fields such as the current tuple and the error codes then reflect state at run time, not
        // at click time.
        if (wrapper.adapterProxy?.isExpOptEnabled() == true) {
            CJPool.executeLogic(
                Runnable {
                    chooseMethodProcess(newTuple, extraParams)
                }
            )
        } else {
            chooseMethodProcess(newTuple, extraParams)
        }
    }

    fun reportKeepPopClick(success: String) {
        val params = mutableMapOf<String, String>().apply {
            put("business", "通用挽留平台")
            put("keep_pop_style", "Default_Native_Dialog")
            put("pop_style", "default_popup")
            put(
                "first_product",
                if (wrapper.adapterProxy?.getProductCode() == "zg") "ZGCashdesk" else "JHCashdesk"
            )
            put(
                "second_product",
                if (wrapper.adapterProxy?.getProductCode() == "zg") "ZgUnifyCashdesk" else "JhUnifyCashdesk"
            )
            // The same value is reported as both success and button_name.
            put("success", success)
            put("button_name", success)
        }
        CJUnifyPayEventUtils.logEvent("wallet_common_keep_pop_click", params)
    }

    fun reportMoreMethodClick(customParams: Map<String, String>) {
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_click" else "wallet_cashier_more_method_click"
        val params = mutableMapOf<String, String>().apply {
            put("click", "more_method_click")
            put("campaign_info", getCampaignAssetArray().toString())
            put("activity_info", getCampaignAssetArray().toString())
            put(
                "selected_byte_sub_pay",
                AssetLogUtils.parseAssetInfo(wrapper.getCurrentMethodTuple()?.getRealAssetInfo())
                    .toString()
            )
            put(
                "first_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(0)?.toString() ?: ""
            )
            put(
                "second_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(1)?.toString() ?: ""
            )
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            putAll(customParams)
        }
        CJUnifyPayEventUtils.logEvent(eventName, params)
    }

    fun chooseMethodProcess(
        newTuple: CJUnifyPayMethodTuple?,
        customParams: Map<String, String>
    ) {
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_click" else "wallet_cashier_choose_method_click"
        val params = mutableMapOf<String, String>().apply {
            put("click", "choose_method_click")
            put(
                "campaign_info",
                getCampaignAssetArray().toString()
            )
            put(
                "activity_info",
                getCampaignAssetArray().toString()
            )
            put(
                "selected_byte_sub_pay",
                AssetLogUtils.parseAssetInfo(wrapper.getCurrentMethodTuple()?.getRealAssetInfo())
                    .toString()
            )
            put(
                "first_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(0)?.toString() ?: ""
            )
            put(
                "second_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataId)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(1)?.toString() ?: ""
            )
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            if (newTuple != null) {
                // Failures in the sub-asset lookup are only logged. The event is still sent with
                // whatever keys were already put, and the keys below are skipped.
                try {
                    newTuple.superAssetInfo?.let { superAssetInfo ->
                        if (superAssetInfo.sub_asset_info_list.isNotEmpty()) {
                            put("second_payasset_withthird_name", superAssetInfo.getTitle())
                            put(
                                "second_payasset_withthird_cnt",
                                superAssetInfo.sub_asset_info_list.size.toString()
                            )

                            val selectedUniqueSymbol = newTuple.getRealAssetInfo()
                                .asset_meta_info.getUniqueSymbol()
                            val pos = superAssetInfo.sub_asset_info_list.indexOfFirst {
                                it.asset_meta_info.getUniqueSymbol() == selectedUniqueSymbol
                            }

                            // The position is 1-based. An asset found third in the list gives "3",
                            // and an asset not found gives "0".
                            put(
                                "second_payasset_withthird_order",
                                (pos + 1).toString()
                            )
                            put(
                                "second_payasset_withthird_ext",
                                if (pos != -1) {
                                    superAssetInfo.sub_asset_info_list[pos].asset_meta_info.ext
                                } else {
                                    ""
                                }
                            )

                            // Tags come from newTuple.assetInfo, not from the real asset used for
                            // the position. Only the first label of the first tag is reported, and
                            // "" is reported when there is none.
                            val tagList = CJUnifyPayAssetInfoUtils.getTagList(
                                wrapper.optionShowInfoStorage.getVoucherMsgBean(
                                    newTuple.assetInfo.asset_extension_show_info.option_show_info_list
                                )
                            )

                            put(
                                "second_payasset_withthird_tag",
                                if (tagList != null && tagList.isNotEmpty() && tagList[0].label.isNotEmpty()) {
                                    tagList[0].label[0].text
                                } else {
                                    ""
                                }
                            )
                        }
                    }
                } catch (e: Exception) {
                    CJBasicCommonUtils.logException("CJUnifyPayHomePageWrapper#chooseMethodProcess", e)
                    CJLogger.e(
                        "CJUnifyPayHomePageWrapper",
                        "putChooseSecondPayAssetParams error",
                        e
                    )
                }
            }

            // customParams go last, so callers can override any key built above.
            putAll(customParams)
        }
        CJUnifyPayEventUtils.logEvent(eventName, params)
    }

    fun reportConfirmClick(rdSrc: Int, asset: AssetInfoBean?) {
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_click" else "wallet_cashier_confirm_click"
        val params = mutableMapOf<String, String>().apply {
            put("click", "confirm_click")
            put("rd_from", rdSrc.toString())

            asset?.asset_meta_info?.asset_id?.let {
                put("target_asset_id", it)
            }

            put("icon_name", wrapper.uiModule.getBottomButtonName())
            put("campaign_info", getCampaignAssetArray().toString())
            put("activity_info", getCampaignAssetArray().toString())
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            // The selected asset is the one passed in, not the current tuple. Its jump action is
            // added before serialising.
            val selectedAsset = AssetLogUtils.parseAssetInfo(asset)
            selectedAsset.safePut("action", asset?.asset_extension_show_info?.jump_info?.action)
            put("selected_byte_sub_pay", selectedAsset.toString())
            put("is_choose_direct_bank", if (asset?.isRealDirectBank() == true) "1" else "0")
            put("pay_x_rec_status", if (wrapper.operationManager?.isDirectBankOpen() == true) "1" else "0")
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            // This reads pendingVerifyType, while the impression event reads currentVerifyType.
            put(
                "is_voiceprint_state",
                if (wrapper.preVerifyManager.pendingVerifyType == UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT) "1" else "0"
            )
        }
        CJUnifyPayEventUtils.logEvent(eventName, params)

        // The attribution report only runs on a first payment, never while a pending second-pay
        // state exists, and only when the adapter allows it.
        if (!wrapper.hasPendingState) {
            wrapper.adapterProxy?.let { adapterProxy ->
                if (adapterProxy.shouldReportAttribution()) {
                    CJPayDownloadAttributionReport.report(wrapper.getExtLogInfoString())
                }
            }
        }
    }

    fun reportClick(clickName: String, buttonName: String, customParams: Map<String, String>) {
        // Same split as reportChooseMethod. Under the experiment flag, reportClickNow runs on
        // CJPool and reads wrapper state when it executes, not when the click happened.
        if (wrapper.adapterProxy?.isExpOptEnabled() == true) {
            CJPool.executeLogic(
                Runnable {
                    reportClickNow(clickName, buttonName, customParams)
                }
            )
        } else {
            reportClickNow(clickName, buttonName, customParams)
        }
    }

    fun reportClickNow(clickName: String, buttonName: String, customParams: Map<String, String>) {
        val eventName =
            if (wrapper.hasPendingState) "wallet_cashier_second_pay_page_click" else "wallet_cashier_click"
        val params = mutableMapOf<String, String>().apply {
            put("campaign_info", getCampaignAssetArray().toString())
            put("activity_info", getCampaignAssetArray().toString())
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            put("ext_info", getExtLogInfo())
            put("click", clickName)
            put("button_name", buttonName)
            put("verify_default_name", wrapper.preVerifyManager.getDefaultVerifyName())
            if (wrapper.homepageState != UnifyPayHomepageState.VERIFY_STATE) {
                put("show_bottom_button_name", wrapper.uiModule.getBottomButtonName())
            }
            putAll(getCommonEventParams())
            // customParams overwrite the built keys here. error_code and error_pay_type are put
            // after them, so the monitor's own values still win when set.
            putAll(customParams)
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
        }
        CJUnifyPayEventUtils.logEvent(eventName, params)
    }

    companion object {

        /**
         * Only the tag "combine_pay" selects combine_voucher_info. Any other tag, including null,
         * reads voucher_info. A null asset or a null voucher list appends nothing, and vouchers
         * are appended without de-duplication.
         */
        @JvmStatic
        fun appendVoucherArray(
            tupleAssets: JSONArray,
            asset: AssetInfoBean?,
            tag: String?
        ) {
            if (tag == "combine_pay") {
                asset?.let {
                    asset.ext_info?.combine_voucher_info?.vouchers?.forEach { voucher ->
                        val voucherAsset = JSONObject().apply {
                            put("id", voucher.voucher_no ?: "")
                            // Type is 0 only for "discount_voucher". Every other or missing
                            // voucher type becomes 1.
                            put("type", if (voucher.voucher_type == "discount_voucher") 0 else 1)
                            put("front_bank_code", asset.ext_info.bank_code)
                            put("reduce", voucher.reduce_amount)
                            put("label", voucher.label ?: "")
                            put("pay_type", asset.getAssetType())
                            // installment is omitted when empty rather than sent as "".
                            if (asset.ext_info.installment.isNotEmpty()) {
                                put("installment", asset.ext_info.installment)
                            }
                        }
                        tupleAssets.put(voucherAsset)
                    }
                }
            } else {
                asset?.let {
                    asset.ext_info?.voucher_info?.vouchers?.forEach { voucher ->
                        val voucherAsset = JSONObject().apply {
                            put("id", voucher.voucher_no ?: "")
                            put("type", if (voucher.voucher_type == "discount_voucher") 0 else 1)
                            put("front_bank_code", asset.ext_info.bank_code)
                            put("reduce", voucher.reduce_amount)
                            put("label", voucher.label ?: "")
                            put("pay_type", asset.getAssetType())
                            if (asset.ext_info.installment.isNotEmpty()) {
                                put("installment", asset.ext_info.installment)
                            }
                        }
                        tupleAssets.put(voucherAsset)
                    }
                }
            }
        }
    }
}
