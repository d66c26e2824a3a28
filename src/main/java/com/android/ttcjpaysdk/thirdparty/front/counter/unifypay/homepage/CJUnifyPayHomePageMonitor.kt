/*
 * Builds the parameter maps for the unified cashier homepage's tracking events and sends them
 * through CJUnifyPayEventUtils.onEvent. The report methods read live state when they are called.
 * That state comes from the wrapper passed to the constructor (homepage state, selected method
 * tuple, forceExpand, option show info storage) and from CJUnifyPayGlobalData, looked up by
 * wrapper.globalDataKey. Voucher data flows from each AssetInfoBean's ext_info through addVouchers
 * or appendVoucherArray into JSONArrays, which are then stringified into campaign_info style
 * fields. The fields errorCode and errorPayType are set from outside and appended to most click
 * and impression events while non-null. When forceExpand is true, most events are sent under the
 * second_pay_page event names instead.
 */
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
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJPayVoucherWrapper
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJPayVoucherWrapper.VoucherViewHolder.TagShowType
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.toJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * 收银台首页埋点
 */
class CJUnifyPayHomePageMonitor(val wrapper: CJUnifyPayHomePageWrapperV2) {

    /**
     * Static helpers that flatten an asset's vouchers into tracking JSON; they read only their
     * arguments and not the wrapper.
     */
    companion object {
        /**
         * Appends one JSON object per voucher of assetInfoBean to array, mutating the caller's
         * array in place. The type "combine_pay" reads ext_info.combine_voucher_info; any other
         * value, including null, reads ext_info.voucher_info. A null bean or a missing voucher
         * list adds nothing. Each object holds id, type, front_bank_code, reduce, label, pay_type
         * and, when non-empty, installment.
         */
        @JvmStatic
        fun addVouchers(array: JSONArray, assetInfoBean: AssetInfoBean?, type: String?) {
            if (type == "combine_pay") {
                assetInfoBean?.ext_info?.combine_voucher_info?.vouchers?.forEach { voucher ->
                    JSONObject().apply {
                        // A null voucher_no becomes an empty string, so the id key is always
                        // present.
                        put("id", voucher.voucher_no ?: "")
                        // Only the exact string "discount_voucher" maps to 0; every other
                        // voucher_type, including null, maps to 1.
                        put("type", if (voucher.voucher_type != "discount_voucher") 1 else 0)
                        // The bank code, pay type and installment come from the asset rather than
                        // the voucher, so every voucher of one asset carries the same values for
                        // them.
                        put("front_bank_code", assetInfoBean.ext_info.bank_code)
                        // reduce_amount is stored as is, with no conversion;
                        // getDefaultMethodCampaignInfo later reads it back with optString.
                        put("reduce", voucher.reduce_amount)
                        put("label", voucher.label ?: "")
                        put("pay_type", assetInfoBean.getAssetType())
                        // Omits the installment key entirely when it is empty, instead of writing
                        // an empty value.
                        if (assetInfoBean.ext_info.installment.isNotEmpty()) {
                            put("installment", assetInfoBean.ext_info.installment)
                        }
                    }.also {
                        // Objects are appended in the order of the voucher list, after anything
                        // already in the array.
                        array.put(it)
                    }
                }
            } else {
                // The non-combined branch builds exactly the same object shape from voucher_info
                // instead.
                assetInfoBean?.ext_info?.voucher_info?.vouchers?.forEach { voucher ->
                    JSONObject().apply {
                        put("id", voucher.voucher_no ?: "")
                        put("type", if (voucher.voucher_type != "discount_voucher") 1 else 0)
                        put("front_bank_code", assetInfoBean.ext_info.bank_code)
                        put("reduce", voucher.reduce_amount)
                        put("label", voucher.label ?: "")
                        put("pay_type", assetInfoBean.getAssetType())
                        if (assetInfoBean.ext_info.installment.isNotEmpty()) {
                            put("installment", assetInfoBean.ext_info.installment)
                        }
                    }.also {
                        array.put(it)
                    }
                }
            }
        }
        /**
         * Same contract as addVouchers: one object per voucher, with tag "combine_pay" selecting
         * combine_voucher_info and anything else selecting voucher_info. The type test is written
         * as an equality here, but the mapping is identical: "discount_voucher" gives 0,
         * everything else gives 1. A null asset adds nothing.
         */
        @JvmStatic
        fun appendVoucherArray(
            tupleAssets: JSONArray,
            asset: AssetInfoBean?,
            tag: String?
        ) {
            if (tag == "combine_pay") {
                // The let block only guards against a null asset; inside it, asset is used
                // directly.
                asset?.let {
                    asset.ext_info?.combine_voucher_info?.vouchers?.forEach { voucher ->
                        val voucherAsset = JSONObject().apply {
                            put("id", voucher.voucher_no ?: "")
                            // For example, a voucher with voucher_type "discount_voucher" yields
                            // "type":0, while a null or other type yields 1.
                            put("type", if (voucher.voucher_type == "discount_voucher") 0 else 1)
                            put("front_bank_code", asset.ext_info.bank_code)
                            put("reduce", voucher.reduce_amount)
                            put("label", voucher.label ?: "")
                            put("pay_type", asset.getAssetType())
                            if (asset.ext_info.installment.isNotEmpty()) {
                                put("installment", asset.ext_info.installment)
                            }
                        }
                        // tupleAssets is mutated in place and keeps its earlier entries.
                        tupleAssets.put(voucherAsset)
                    }
                }
            } else {
                // The non-combined branch reads voucher_info with the same field mapping.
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

    /**
     * Written from outside this class. While non-null, it is added as error_code to the back,
     * confirm, click, more-method, choose-method and try-show-dialog events and to the impression
     * parameters.
     */
    var errorCode: String? = null
    /**
     * Same lifecycle as errorCode. While non-null, it is emitted as error_pay_type alongside
     * error_code.
     */
    var errorPayType: String? = null
    /** The reason of the last trade error, kept with errorCode; cleared with it. */
    var errorDesc: String? = null

    /**
     * Returns the vouchers of the currently selected method tuple as a new array. With no tuple
     * the array is empty. A single-asset tuple contributes its voucher_info. A combined payment
     * contributes the combine_voucher_info of assetInfo first and then of choiceAssetInfo.
     */
    fun getVoucherArray(): JSONArray {
        val campaignInfoArray = JSONArray()
        // A null tuple returns the still-empty array right away.
        val methodTuple = wrapper.getMethodTuple() ?: return campaignInfoArray
        if (!methodTuple.isCombinePay()) {
            addVouchers(campaignInfoArray, methodTuple.assetInfo, null)
        } else {
            // 组合支付：两个资产的营销都要计入
            addVouchers(campaignInfoArray, methodTuple.assetInfo, "combine_pay")
            addVouchers(campaignInfoArray, methodTuple.choiceAssetInfo, "combine_pay")
        }
        return campaignInfoArray
    }

    /**
     * Locates the recommended asset among the render info's sub assets by its unique symbol and
     * restores its voucher messages from its option show info list. It takes the full market
     * voucher list, or falls back to the plain voucher array when that list is null or empty. It
     * then flattens every label and joins them with commas as text-color-background. For example,
     * labels (A, #F00, #FFF) and (B, #000, #EEE) give "A-#F00-#FFF,B-#000-#EEE".
     */
    fun getRecommendMethodMktTag(): String {
        val renderInfo = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.renderInfo
        // A missing recommend asset produces an empty unique id rather than null for the lookup.
        val uniqueId = renderInfo?.recommend_asset?.asset_meta_info?.getUniqueSymbol().orEmpty()
        // The lookup returns a pair-like result, and only its first component (the matching asset)
        // is used. If it is null, or has no option list, voucherMsgBean stays null.
        val voucherMsgBean = AssetInfoUtil.findAssetInfoByUniqueId(
            uniqueId,
            renderInfo?.asset_info?.sub_asset_info_list
        )
            .first?.asset_extension_show_info?.option_show_info_list?.let {
                wrapper.optionShowInfoStorage.restoreVoucherMsgFromOptionShowInfoList(it)
            }
        val marketTagList = CJUnifyPayAssetInfoUtils.assembleAllMarketVoucher(voucherMsgBean)
        return when {
            // An empty market list falls back to assembleVoucherArray on the same restored
            // messages.
            marketTagList.isNullOrEmpty() -> CJUnifyPayAssetInfoUtils.assembleVoucherArray(voucherMsgBean)
            else -> marketTagList
        }.orEmpty().map {
            it.label
        }.flatten()
            .joinToString(",") { "${it.text}-${it.text_color}-${it.background_color}" }
    }

    /**
     * Reduces getVoucherArray to just label and reduce per voucher. optString turns a numeric
     * reduce into text, so a reduce of 500 is emitted as "500", and a missing key becomes "".
     */
    fun getDefaultMethodCampaignInfo(): JSONArray {
        val campaignInfoArray = JSONArray()
        val voucherArray = getVoucherArray()
        for (i in 0 until voucherArray.length()) {
            val voucher = voucherArray.getJSONObject(i)
            JSONObject().apply {
                put("label", voucher.optString("label"))
                put("reduce", voucher.optString("reduce"))
            }.also {
                campaignInfoArray.put(it)
            }
        }
        return campaignInfoArray
    }

    /**
     * In EXPAND_STATE, collects the vouchers of every asset currently displayed by the method
     * module. Otherwise, it falls back to the selected method's vouchers from getVoucherArray. The
     * expanded branch always passes a null type, so it reads voucher_info and never
     * combine_voucher_info.
     */
    fun getCampaignInfo(): JSONArray =
        if (wrapper.homepageState == UnifyPayHomepageState.EXPAND_STATE) {
            val voucherArray = JSONArray()
            val unifyPayPayMethodModule = wrapper.methodModule
            val array = unifyPayPayMethodModule.getDisplayAssetList(
                CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.renderInfo?.asset_info,
                null
            )
            array.forEach {
                // A parent asset that has sub assets contributes only its children's vouchers,
                // never its own.
                if (it.sub_asset_info_list.isNotEmpty()) {
                    it.sub_asset_info_list.forEach {
                        addVouchers(voucherArray, it, null)
                    }
                } else {
                    addVouchers(voucherArray, it, null)
                }
            }
            voucherArray
        } else {
            getVoucherArray()
        }

    /**
     * Turns the dynamic tags restored from the selected tuple's option show info into label
     * objects. CHANNEL and TEXT tags each add two entries, left_msg then right_msg. PLATFORM,
     * PLATFORM_ENHANCE, PURE_MSG and both RETAIN_VOUCHER types add right_msg only. Any other
     * tag_show_type adds nothing, and a null restore result leaves the array empty.
     */
    fun getVoucherInfoArray() =
        JSONArray().apply {
            val optionShowInfoStorage = wrapper.optionShowInfoStorage
            val optionShowInfoList =
                wrapper.getMethodTuple()?.getOptionShowInfoList()
            optionShowInfoStorage.restoreDynamicTagFromOptionShowInfoList(optionShowInfoList)
                ?.forEach { optionalShowInfo ->
                    when {
                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.PLATFORM.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }

                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.PLATFORM_ENHANCE.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }

                        // Example: a TEXT tag with left "Bank" and right "-5" yields two objects,
                        // [{"label":"Bank"},{"label":"-5"}].
                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.CHANNEL.typeStr || optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.TEXT.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.left_msg)
                            })
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }

                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.PURE_MSG.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }

                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }

                        optionalShowInfo.tag_show_type ==
                                CJPayVoucherWrapper.VoucherViewHolder.TagShowType.RETAIN_VOUCHER_ENHANCE.typeStr -> {
                            put(JSONObject().apply {
                                put("label", optionalShowInfo.right_msg)
                            })
                        }
                    }
                }
        }

    /**
     * Merges, in order, the marketing params from operationManager, the top area event params, the
     * check-logo track params from uiModuleOrNull, and finally is_second_pay_cashier. A later
     * putAll overwrites an earlier key of the same name. Each module may be null and then
     * contributes nothing.
     */
    fun getCommonParams(): Map<String, String> = mutableMapOf<String, String>().apply {
        with(wrapper) {
            putAll(
                operationManager?.toMktParams()
                    ?: mapOf()
            )
            putAll(
                topAreaModule?.getEventParams().orEmpty()
            )
            putAll(
                uiModuleOrNull?.getCheckLogoTrackParams().orEmpty()
            )
            // Always "1" or "0", mirroring wrapper.forceExpand.
            put(
                "is_second_pay_cashier",
                if (forceExpand) {
                    "1"
                } else {
                    "0"
                }
            )
        }
    }

    // 冷启动首页时补充首页参数
    fun putFrontHomepageParams(map: MutableMap<String, String>) {
        // Mutates the given map only in FRONT_HOMEPAGE_STATE. In any other state, the map is left
        // untouched.
        if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            map.putAll(wrapper.getFrontHomePageUIModule().getEventParams())
        }
    }

    /**
     * Sends the right-button exposure. payment_process is second_pay when forceExpand is set and
     * first_pay otherwise.
     */
    fun reportRightButtonShow() {
        val extMap = mutableMapOf<String, String>()
        extMap["payment_process"] = if (wrapper.forceExpand) {
            "second_pay"
        } else {
            "first_pay"
        }
        // Calling toString on the nullable chain yields the literal "null" when there is no cached
        // pre-verify strategy or verify type.
        extMap["current_verify_type"] = wrapper.cachedPreVerifyStrategy?.verifyType?.value
            .toString()
        extMap["button_name"] = getTopRightButtonDesc()
        CJUnifyPayEventUtils.onEvent(
            "wallet_cashier_right_button_show", extMap
        )
    }

    /**
     * Same fields as reportRightButtonShow, plus the front homepage params when the page is in its
     * cold-start state.
     */
    fun reportRightClick() {
        val extMap = mutableMapOf<String, String>()
        extMap["payment_process"] = if (wrapper.forceExpand) {
            "second_pay"
        } else {
            "first_pay"
        }
        extMap["button_name"] = getTopRightButtonDesc()
        extMap["current_verify_type"] = wrapper.cachedPreVerifyStrategy?.verifyType?.value
            .toString()
        putFrontHomepageParams(extMap)
        CJUnifyPayEventUtils.onEvent(
            "wallet_cashier_right_click", extMap
        )
    }

    /**
     * Sends the back or close click. The button name follows whether the header currently shows
     * the close icon.
     */
    fun reportBackClick() {
        val extMap = mutableMapOf<String, String>()
        extMap["click"] = "back_click"
        extMap["button_name"] = if (wrapper.uiModule.isHeaderCloseIcon()) {
            "close"
        } else {
            "back"
        }
        // activity_info and campaign_info carry the same campaign array.
        extMap["activity_info"] = getCampaignInfo().toString()
        extMap["campaign_info"] = getCampaignInfo().toString()
        extMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        extMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        extMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        extMap["cashier_top_right_button"] = getTopRightButtonDesc()
        // The common params are merged after the keys above, so a same-named common key replaces
        // them. The error fields come next and replace any error keys from the common params.
        extMap.putAll(getCommonParams())
        errorCode?.let { extMap["error_code"] = it }
        errorPayType?.let { extMap["error_pay_type"] = it }
        putFrontHomepageParams(extMap)
        // Under forceExpand, the back click is reported under the generic second-pay-page click
        // event instead of wallet_cashier_back_click.
        val impression = if(wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_click"
        } else {
            "wallet_cashier_back_click"
        }
        CJUnifyPayEventUtils.onEvent(
            impression,
            extMap
        )
    }

    /**
     * Reads clickMParams on the calling thread. When the adapter asks for async monitoring, it
     * hands the rest to CJPool; the other parameters are then gathered inside
     * sendChooseMethodEvent, so they reflect wrapper state when the pooled task runs.
     */
    fun reportChooseMethod(methodTuple: CJUnifyPayMethodTuple?) {
        val clickMParams = wrapper.methodModule.clickMParams.orEmpty()
        if (wrapper.adapterProxy?.isMonitorAsync() == true) {
            CJPool.executeLogic(
                Runnable {
                    sendChooseMethodEvent(methodTuple, clickMParams)
                }
            )
        } else {
            sendChooseMethodEvent(methodTuple, clickMParams)
        }
    }

    /**
     * Sends the confirm click for the given asset. buttonName is an Int and is emitted as its
     * decimal string under rd_from.
     */
    fun reportConfirmClick(buttonName: Int, assetInfo: AssetInfoBean?) {
        val eventParamMap = mutableMapOf<String, String>()
        eventParamMap["click"] = "confirm_click" //点击动作
        eventParamMap["rd_from"] = buttonName.toString()
        // target_asset_id is written only when the asset and its id are present; otherwise the key
        // is absent.
        val targetAssetId = assetInfo?.asset_meta_info?.asset_id
        if (targetAssetId != null) {
            eventParamMap["target_asset_id"] = targetAssetId
        }
        eventParamMap["icon_name"] = wrapper.uiModule.getChooseMethodBtnCopyWriting() // 支付按钮的名称
        eventParamMap["campaign_info"] = getCampaignInfo().toString()
        eventParamMap["activity_info"] = getCampaignInfo().toString()
        eventParamMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        eventParamMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        eventParamMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        eventParamMap["cashier_top_right_button"] = getTopRightButtonDesc()
        // Starts from the parsed asset JSON and adds the jump action through safePut.
        val selectedByteSubPay = AssetLogUtils.parseAssetInfo(assetInfo)
        selectedByteSubPay.safePut("action", assetInfo?.asset_extension_show_info?.jump_info?.action)
        eventParamMap["selected_byte_sub_pay"] = selectedByteSubPay.toString()
        // "1" only when the asset reports itself as a real direct bank; a null asset gives "0".
        eventParamMap["is_choose_direct_bank"] = if(assetInfo?.isRealDirectBank() == true) { "1" } else { "0" }
        eventParamMap["pay_x_rec_status"] = if (wrapper.operationManager?.isNeedPayXInfo() == true) { "1" } else { "0" }
        eventParamMap.putAll(getCommonParams())
        errorCode?.let { eventParamMap["error_code"] = it }
        errorPayType?.let { eventParamMap["error_pay_type"] = it }
        val impression = if(wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_click"
        } else {
            "wallet_cashier_confirm_click"
        }
        CJUnifyPayEventUtils.onEvent(
            impression,
            eventParamMap
        )
        // The attribution report runs after the event, only on a first pay (not forceExpand) and
        // only when the adapter enables act reporting.
        if (!wrapper.forceExpand && wrapper.adapterProxy?.isActReportEnable() == true) {
            CJPayDownloadAttributionReport.report(wrapper.getMerchantId())
        }
    }

    /**
     * Dispatches sendClickEvent either on CJPool or inline, depending on the adapter's
     * isMonitorAsync.
     */
    fun reportClick(
        eventName: String,
        buttonName: String,
        extInfo: Map<String, String>
    ) {
        if (wrapper.adapterProxy?.isMonitorAsync() == true) {
            CJPool.executeLogic(
                Runnable {
                    sendClickEvent(eventName, buttonName, extInfo)
                }
            )
        } else {
            sendClickEvent(eventName, buttonName, extInfo)
        }
    }
    /**
     * Builds and sends a generic homepage click. extInfo is merged after the common params, so the
     * caller can override them. errorCode and errorPayType are written after extInfo and therefore
     * replace any error keys the caller passed.
     */
    fun sendClickEvent(eventName: String, buttonName: String, extInfo: Map<String, String>) {
        val extMap = mutableMapOf<String, String>()
        extMap["campaign_info"] = getCampaignInfo().toString()
        extMap["activity_info"] = getCampaignInfo().toString()
        extMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        extMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        extMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        extMap["cashier_top_right_button"] = getTopRightButtonDesc()
        extMap["ext_info"] = getExtLogInfo()
        extMap["click"] = eventName
        extMap["button_name"] = buttonName
        extMap["verify_default_name"] = wrapper.preVerifyManager.getPreVerifyCopyWriting()
        // The bottom button name is omitted while the page is in VERIFY_STATE.
        if (wrapper.homepageState != UnifyPayHomepageState.VERIFY_STATE) {
            extMap["show_bottom_button_name"] = wrapper.uiModule.getChooseMethodBtnCopyWriting()
        }
        extMap.putAll(getCommonParams())
        extMap.putAll(extInfo)
        errorCode?.let { extMap["error_code"] = it }
        errorPayType?.let { extMap["error_pay_type"] = it }
        val impression = if(wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_click"
        } else {
            "wallet_cashier_click"
        }
        CJUnifyPayEventUtils.onEvent(
            impression,
            extMap
        )
    }

    /**
     * Both success and button_name are set to the same buttonName on top of the shared
     * retain-popup fields.
     */
    fun reportKeepPopClick(buttonName: String) {
        val extInfo = getWalletCommonKeepPopShowClock()
        extInfo["success"] = buttonName
        extInfo["button_name"] = buttonName
        CJUnifyPayEventUtils.onEvent(
            eventName = "wallet_common_keep_pop_click",
            extInfo = extInfo
        )
    }

    fun reportKeepPopShow() {
        val extInfo = getWalletCommonKeepPopShowClock()
        CJUnifyPayEventUtils.onEvent(
            eventName = "wallet_common_keep_pop_show",
            extInfo = extInfo
        )
    }

    /**
     * Builds a fresh map on each call, so reportKeepPopClick can add to it freely. The product
     * names switch on whether the adapter's sub app id is exactly "zg"; a null adapter gives the
     * JH names.
     */
    private fun getWalletCommonKeepPopShowClock(): MutableMap<String, String> {
        val extMap = mutableMapOf<String, String>()
        extMap["business"] = "通用挽留平台"
        extMap["keep_pop_style"] = "Default_Native_Dialog"
        extMap["pop_style"] = "default_popup"
        extMap["first_product"] = if (wrapper.adapterProxy?.getSubAppId() == "zg") {
            "ZGCashdesk"
        } else {
            "JHCashdesk"
        }
        extMap["second_product"] = if (wrapper.adapterProxy?.getSubAppId() == "zg") {
            "ZgUnifyCashdesk"
        } else {
            "JhUnifyCashdesk"
        }

        return extMap
    }

    /**
     * Sends the more-method click. paramsMap is merged last, so it overrides every key built here,
     * including error_code and error_pay_type.
     */
    fun reportMoreMethodClick(paramsMap: Map<String,String>) {
        val extMap = mutableMapOf<String, String>()
        extMap["click"] = "more_method_click"
        extMap["campaign_info"] = getCampaignInfo().toString()
        extMap["activity_info"] = getCampaignInfo().toString()
        extMap["selected_byte_sub_pay"] =
            AssetLogUtils.parseAssetInfo(wrapper.getMethodTuple()?.getRealAssetInfo())
                .toString()
        // optJSONObject yields null for a missing index or a non-object entry. Either case, like a
        // null byte-pay array, results in "".
        extMap["first_bytepay_type"] =
            CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(
                0
            )?.toString() ?: ""
        extMap["second_bytepay_type"] =
            CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(
                1
            )?.toString() ?: ""
        extMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        extMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        extMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        extMap["cashier_top_right_button"] = getTopRightButtonDesc()
        extMap.putAll(getCommonParams())
        errorCode?.let { extMap["error_code"] = it }
        errorPayType?.let { extMap["error_pay_type"] = it }
        extMap.putAll(paramsMap)
        val impression = if(wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_click"
        } else {
            "wallet_cashier_more_method_click"
        }
        CJUnifyPayEventUtils.onEvent(
            impression,
            extMap
        )
    }

    /**
     * Uploads the root view's UI performance trace before building the event. The method module's
     * monitor params are merged after the impression params and win on shared keys.
     */
    fun reportPageImp() {
        CJBtmUtils.uploadUIPerformanceTrace(wrapper.uiModule.rootView)
        val extMap = mutableMapOf<String, String>()
        extMap.putAll(getWalletCashierImpParams())
        extMap.putAll(wrapper.methodModule.getMonitorMParams())
        val imPression = if (wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_imp"
        } else {
            "wallet_cashier_imp"
        }
        CJUnifyPayEventUtils.onEvent(
            imPression,
            extMap
        )
    }

    /**
     * Gathers every field of the cashier impression into a new map. It is shared by reportPageImp
     * and reportCashierImp.
     */
    fun getWalletCashierImpParams() = mutableMapOf<String, String>().apply{
        put(
            "is_second_pay_cashier",
            if (wrapper.forceExpand) {
                "1"
            } else {
                "0"
            }
        )
        // Prefers the tuple's superAssetInfo and falls back to its real asset info when there is
        // none.
        var assetInfo = wrapper.getMethodTuple()?.superAssetInfo
        if(assetInfo == null){
            assetInfo = wrapper.getMethodTuple()?.getRealAssetInfo()
        }
        assetInfo?.getTipsMsgInfo()?.let{
                // Uses the default joinToString separator, so tips "a" and "b" become "a, b". The
                // key is absent when getTipsMsgInfo returns null.
                put("tip_text", it.joinToString { tip -> tip.content.toString() })
            }
        put("campaign_info", getCampaignInfo().toString())
        put("activity_info", getCampaignInfo().toString())
        put("cashier_campaign_info", getVoucherInfoArray().toString())
        put("recommend_method_mkt_tag", getRecommendMethodMktTag())
        put("default_method_campaign_info", getDefaultMethodCampaignInfo().toString())
        put("cashier_top_right_button", getTopRightButtonDesc())
        put("ext_info", getExtLogInfo())
        // verify_top_right_name repeats the value of cashier_top_right_button.
        put("verify_top_right_name", getTopRightButtonDesc())
        put(
            "verify_default_name",
            wrapper.preVerifyManager.getPreVerifyCopyWriting()
        )
        put(
            "selected_byte_sub_pay",
            AssetLogUtils.parseAssetInfo(wrapper.getMethodTuple()?.getRealAssetInfo())
                .toString()
        )
        put(
            "first_bytepay_type",
            CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(
                    0
                )?.toString() ?: ""
        )
        put(
            "second_bytepay_type",
            CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(
                    1
                )?.toString() ?: ""
        )
        if (wrapper.homepageState != UnifyPayHomepageState.VERIFY_STATE) {
            put("show_bottom_button_name", wrapper.uiModule.getChooseMethodBtnCopyWriting())
        }
        // The common params are merged after the fields above and rewrite is_second_pay_cashier
        // with the same forceExpand-derived value.
        putAll(getCommonParams())
        val fromService = wrapper.hostInfo?.unifyFromService.orEmpty()
        put("unify_cashier_entry_source", fromService)
        // toString on the nullable Boolean gives "true", "false", or "null" when adapterProxy is
        // absent.
        put("unify_exp_opt", wrapper.adapterProxy?.isMonitorAsync().toString())
        errorCode?.let { put("error_code", it) }
        errorPayType?.let { put("error_pay_type", it) }
        // Only sub assets that have children of their own write these keys. When several do, each
        // later one overwrites the earlier. For example, groups of 3 and 2 children leave the
        // second group's title and "2".
        val assetInfoList = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.renderInfo?.asset_info?.sub_asset_info_list
        if(!assetInfoList.isNullOrEmpty()) {
            assetInfoList.forEach { infoBean ->
                if (infoBean.sub_asset_info_list.isNotEmpty()) {
                    put("second_payasset_withthird_name", infoBean.asset_basic_show_info.title)
                    put("second_payasset_withthird_cnt", infoBean.sub_asset_info_list.size.toString())
                }
            }
        }
        // Front homepage params are merged last among the fixed fields, so they override
        // same-named keys above.
        putFrontHomepageParams(this)
        //冷启动打点
        val coldStartTime = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.adapterProxy?.adapterModel?.extraParams?.get("cold_start_time")?.toLongOrNull() ?: 0L
        if (coldStartTime > 0) {
            // Example: cold start 10000 and now 10800 give cold_client_duration "800". With a
            // context startTime of 9500, launch_client_duration is "500".
            val clientDuration = System.currentTimeMillis() - coldStartTime
            put("cold_client_duration", clientDuration.toString())
            val startTime = wrapper.cjContext?.startTime ?: 0L
            // launch_client_duration is written only when startTime is positive and earlier than
            // the cold start time, so it is never zero or negative.
            if (startTime > 0 && coldStartTime > startTime) {
                val launchClientDuration = coldStartTime - startTime
                put("launch_client_duration", launchClientDuration.toString())
            }
        }
    }

    /**
     * Builds and sends the choose-method click. selected_byte_sub_pay describes the wrapper's
     * current tuple. The second_payasset fields describe the methodTuple argument, and are added
     * only when that tuple has a super asset with children.
     */
    fun sendChooseMethodEvent(
        methodTuple: CJUnifyPayMethodTuple?,
        clickMParams: Map<String, String>
    ) {
        val extMap = mutableMapOf<String, String>()
        val impression = if(wrapper.forceExpand) {
            "wallet_cashier_second_pay_page_click"
        } else {
            "wallet_cashier_choose_method_click"
        }
        extMap["click"] = "choose_method_click"
        extMap["campaign_info"] = getCampaignInfo().toString()
        extMap["activity_info"] = getCampaignInfo().toString()
        // Uses the wrapper's current tuple, not the methodTuple argument.
        extMap["selected_byte_sub_pay"] = AssetLogUtils.parseAssetInfo(wrapper.getMethodTuple()?.getRealAssetInfo()).toString()
        extMap["first_bytepay_type"] = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(0)?.toString().orEmpty()
        extMap["second_bytepay_type"] = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray?.optJSONObject(1)?.toString().orEmpty()
        extMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        extMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        extMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        extMap["cashier_top_right_button"] = getTopRightButtonDesc()
        extMap.putAll(getCommonParams())
        errorCode?.let { extMap["error_code"] = it }
        errorPayType?.let { extMap["error_pay_type"] = it }
        // Any exception in the nested lookups is alerted and logged, and the event is still sent.
        // Keys already written inside the block before the failure stay in the map.
        try {
            methodTuple?.superAssetInfo?.run {
                if (!sub_asset_info_list.isNullOrEmpty()) {
                    extMap["second_payasset_withthird_name"] = asset_basic_show_info.title
                    extMap["second_payasset_withthird_cnt"] = sub_asset_info_list.size.toString()
                    // For example, if the selected asset is the third child, idx is 2 and the
                    // order is "3". When no child matches, idx is -1, the order becomes "0" and
                    // ext is "".
                    val idx = findAssetIndex(
                        sub_asset_info_list,
                        methodTuple.getRealAssetInfo().asset_meta_info.getUniqueSymbol()
                    )
                    extMap["second_payasset_withthird_order"] = (idx + 1).toString()
                    extMap["second_payasset_withthird_ext"] =
                        if (idx != -1) {
                            sub_asset_info_list[idx].asset_meta_info.ext
                        } else {
                            ""
                        }


                    // get second_payasset_withthird_tag
                    extMap["second_payasset_withthird_tag"] = let {
                        // Takes the text of the first label of the first voucher entry restored
                        // from the tuple's main asset options. An empty voucher list or an empty
                        // first label list gives "".
                        CJUnifyPayAssetInfoUtils.assembleVoucherArray(
                            wrapper.optionShowInfoStorage.restoreVoucherMsgFromOptionShowInfoList(
                                methodTuple.assetInfo.asset_extension_show_info.option_show_info_list
                            )
                        )
                    }?.takeIf { it.isNotEmpty() }?.takeIf {
                        it.get(0).label.isNotEmpty()
                    }?.get(0)?.label?.get(0)?.text.orEmpty()
                }
            }
        } catch (e: Exception) {
            CJBasicCommonUtils.alertCodeExtMsg("CJUnifyPayHomePageWrapperV2#chooseMethodProcess", e)
            CJLogger.e("CJUnifyPayHomePageWrapperV2", "putChooseSecondPayAssetParams error", e)
        }
        // clickMParams is merged last and overrides any key set above, including the error fields.
        extMap.putAll(clickMParams)
        CJUnifyPayEventUtils.onEvent(
            impression,
            extMap
        )
    }

    /**
     * Carries the same fields as reportBackClick, plus the retain dialog contact info as JSON. It
     * is always sent as wallet_rd_cashier_try_show_dialog, whatever forceExpand is.
     */
    fun reportTryShowDialog() {
        val extMap = mutableMapOf<String, String>()
        extMap["click"] = "back_click"
        extMap["button_name"] = if (wrapper.uiModule.isHeaderCloseIcon()) {
            "close"
        } else {
            "back"
        }
        extMap["activity_info"] = getCampaignInfo().toString()
        extMap["campaign_info"] = getCampaignInfo().toString()
        extMap["cashier_campaign_info"] = getVoucherInfoArray().toString()
        extMap["recommend_method_mkt_tag"] = getRecommendMethodMktTag()
        extMap["default_method_campaign_info"] = getDefaultMethodCampaignInfo().toString()
        extMap["cashier_top_right_button"] = getTopRightButtonDesc()
        extMap["contact"] = wrapper.retainDialogManager.buildContactInfo().toJson().toString()
        extMap.putAll(getCommonParams())
        errorCode?.let { extMap["error_code"] = it }
        errorPayType?.let { extMap["error_pay_type"] = it }
        CJUnifyPayEventUtils.onEvent("wallet_rd_cashier_try_show_dialog", extMap)
    }

    /**
     * Linear scan that returns the first sub asset whose unique symbol equals uniqueSymbol, or -1
     * when none matches. A null symbol matches only an entry whose symbol is also null.
     */
    private fun findAssetIndex(
        subAssetInfoList: List<AssetInfoBean>,
        uniqueSymbol: String?
    ): Int {
        subAssetInfoList.forEachIndexed { idx, subAssetInfo ->
            if (subAssetInfo.asset_meta_info.getUniqueSymbol() == uniqueSymbol) {
                return idx
            }
        }
        return -1
    }

    // 按钮右上角信息
    fun getTopRightButtonDesc(): String {
        // 1、冷启动：使用收银台下发的右上角信息
        if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            // In the cold-start state, the render info's top-right description is returned
            // directly, skipping every rule below. Missing data yields "".
            return CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.renderInfo?.top_right_btn_info?.desc
                ?: ""
        }
        //2、展开态或需要跳输密时不展示
        if (
            wrapper.homepageState == UnifyPayHomepageState.EXPAND_STATE ||
            wrapper.standardPayProcess.isTupleSupported(wrapper.getMethodTuple())
        ) {
            // No top-right text when expanded, or when the standard pay process supports the
            // selected tuple.
            return ""
        }
        //3、其余场景
        val isThirdPaymentFlag = wrapper.getMethodTuple()?.isThirdPayment() == true
        val isNeedForceUseInDayPassword = wrapper.getMethodTuple()?.isForeignCard() == true
        val needForceUseInDayPwd = wrapper.cachedPreVerifyStrategy?.forceInDayPwdFlag == true
        return when {
            //3-1、三方支付，不处理右上角信息
            isThirdPaymentFlag -> { "" }
            //3-2、外卡，不处理右上角信息
            isNeedForceUseInDayPassword -> { "" }
            //3-3、日下开通免密，使用预验证策略的右上角信息
            needForceUseInDayPwd -> {
                // The strategy's right button text is used only when the in-day open status is
                // also true; otherwise the result is "".
                if (wrapper.cachedPreVerifyStrategy?.forceInDayOpenStatus == true) {
                    wrapper.cachedPreVerifyStrategy?.rightButtonText ?: ""
                } else {
                    ""
                }
            }
            //3-4、其他场景，收银台提供的可以透出
            else -> CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.renderInfo?.top_right_btn_info?.desc ?: ""
        }
    }

    /**
     * Reads ext_log_info from the host request params in the global data; it is "" when any link
     * is missing.
     */
    fun getExtLogInfo(): String {
        val extLogInfo = CJUnifyPayGlobalData.get(wrapper.globalDataKey)?.hostInfo?.requestParams?.get("ext_log_info") ?: ""
        return extLogInfo
    }


    // Vouchers of the currently selected method (both assets for a combined payment)
    fun getSelectedVoucherArray(): JSONArray {
        val array = JSONArray()
        val tuple = wrapper.getMethodTuple()
        if (tuple != null) {
            // A single-asset tuple returns early with only the main asset's voucher_info.
            if (!tuple.isCombinePay()) {
                appendVoucherArray(array, tuple.assetInfo, null)
                return array
            }
            // For a combined payment, the main asset's combine vouchers are followed by the choice
            // asset's.
            appendVoucherArray(array, tuple.assetInfo, "combine_pay")
            appendVoucherArray(array, tuple.choiceAssetInfo, "combine_pay")
        }
        return array
    }

    /**
     * Projects getSelectedVoucherArray to label and reduce pairs in the same way
     * getDefaultMethodCampaignInfo does.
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
     * In EXPAND_STATE, collects the vouchers of every displayed asset, reading the global data
     * through getData. In other states, it returns the selected method's vouchers.
     */
    fun getCampaignAssetArray(): JSONArray {
        val array: JSONArray
        when (wrapper.homepageState) {
            UnifyPayHomepageState.EXPAND_STATE -> {
                array = JSONArray()
                val methodModule = wrapper.methodModule
                val assetInfo = CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo?.asset_info
                for (bean in methodModule.getDisplayAssetList(assetInfo, null)) {
                    if (bean.sub_asset_info_list.isNotEmpty()) {
                        for (subBean in bean.sub_asset_info_list) {
                            appendVoucherArray(array, subBean, null)
                        }
                        // Skips the parent's own vouchers once its children have been added.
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
     * Differs from getCommonParams in its third source: it merges uiModuleOrNull's general event
     * params rather than its check-logo track params.
     */
    fun getCommonEventParams(): Map<String, String> {
        val params = mutableMapOf<String, String>().apply {
            putAll(wrapper.operationManager?.toMktParams() ?: LinkedHashMap())
            putAll(wrapper.topAreaModule?.getEventParams() ?: LinkedHashMap())
            putAll(wrapper.uiModuleOrNull?.getEventParams() ?: LinkedHashMap())
            put("is_second_pay_cashier", if (wrapper.forceExpand) "1" else "0")
        }
        return params
    }

    /**
     * Records the panel exposure first. The method module's recommend params are merged after the
     * impression params and win on shared keys.
     */
    fun reportCashierImp() {
        CJBtmUtils.exposeView(wrapper.uiModule.panelLayout)

        val eventParams = mutableMapOf<String, String>().apply {
            putAll(getWalletCashierImpParams())
            putAll(wrapper.methodModule.getRecommendParams())
        }
        val eventName =
            if (wrapper.forceExpand) "wallet_cashier_second_pay_page_imp" else "wallet_cashier_imp"
        CJUnifyPayEventUtils.onEvent(eventName, eventParams)
    }

    /**
     * Produces the same label entries as getVoucherInfoArray: two entries for CHANNEL and TEXT,
     * right_msg for the other five listed types, and nothing for unknown types or a null restore
     * result.
     */
    fun buildCashierCampaignInfo(): JSONArray {
        val array = JSONArray()
        val voucherMsgInfoList = wrapper.optionShowInfoStorage
            .restoreDynamicTagFromOptionShowInfoList(wrapper.getMethodTuple()?.getOptionShowInfoList())
        voucherMsgInfoList?.forEach { info ->
            when (info.tag_show_type) {
                TagShowType.PLATFORM.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.PLATFORM_ENHANCE.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.CHANNEL.typeStr, TagShowType.TEXT.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.left_msg) })
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.PURE_MSG.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
                TagShowType.RETAIN_VOUCHER_ENHANCE.typeStr -> {
                    array.put(JSONObject().apply { put("label", info.right_msg) })
                }
            }
        }
        return array
    }

    /**
     * Like putFrontHomepageParams, this changes params only in FRONT_HOMEPAGE_STATE.
     */
    fun appendFrontHomepageParams(params: MutableMap<String, String>) {
        if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            params.putAll(wrapper.getFrontHomePageUIModule().getEventParams())
        }
    }

    /**
     * Synchronous choose-method click built from the getCampaignAssetArray and build* helpers. It
     * uses getCommonEventParams instead of getCommonParams. customParams is merged last and
     * overrides every other key.
     */
    fun chooseMethodProcess(
        newTuple: CJUnifyPayMethodTuple?,
        customParams: Map<String, String>
    ) {
        val eventName =
            if (wrapper.forceExpand) "wallet_cashier_second_pay_page_click" else "wallet_cashier_choose_method_click"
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
                AssetLogUtils.parseAssetInfo(wrapper.getMethodTuple()?.getRealAssetInfo())
                    .toString()
            )
            put(
                "first_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(0)?.toString() ?: ""
            )
            put(
                "second_bytepay_type",
                CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.businessParams?.bytePayTypeArray
                    ?.optJSONObject(1)?.toString() ?: ""
            )
            put("cashier_campaign_info", buildCashierCampaignInfo().toString())
            put("recommend_method_mkt_tag", getRecommendMethodMktTag())
            put("default_method_campaign_info", buildDefaultMethodCampaignInfo().toString())
            put("cashier_top_right_button", getTopRightButtonDesc())
            putAll(getCommonEventParams())
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
            // The second_payasset fields are computed only for a non-null new tuple whose super
            // asset has children.
            if (newTuple != null) {
                try {
                    newTuple.superAssetInfo?.let { superAssetInfo ->
                        if (superAssetInfo.sub_asset_info_list.isNotEmpty()) {
                            put("second_payasset_withthird_name", superAssetInfo.asset_basic_show_info.title)
                            put(
                                "second_payasset_withthird_cnt",
                                superAssetInfo.sub_asset_info_list.size.toString()
                            )

                            val selectedUniqueSymbol = newTuple.getRealAssetInfo()
                                .asset_meta_info.getUniqueSymbol()
                            // indexOfFirst gives -1 when no child matches, which yields order "0"
                            // and an empty ext.
                            val pos = superAssetInfo.sub_asset_info_list.indexOfFirst {
                                it.asset_meta_info.getUniqueSymbol() == selectedUniqueSymbol
                            }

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

                            // The tag list comes from the new tuple's main asset options, and only
                            // the first label text of its first entry is emitted.
                            val tagList = CJUnifyPayAssetInfoUtils.getTagList(
                                wrapper.optionShowInfoStorage.restoreVoucherMsgFromOptionShowInfoList(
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
                    // Failures are logged and the event is still sent with whatever keys were
                    // written before the exception.
                    CJBasicCommonUtils.logException("CJUnifyPayHomePageWrapper#chooseMethodProcess", e)
                    CJLogger.e(
                        "CJUnifyPayHomePageWrapper",
                        "putChooseSecondPayAssetParams error",
                        e
                    )
                }
            }

            putAll(customParams)
        }
        CJUnifyPayEventUtils.onEvent(eventName, params)
    }

    /**
     * Synchronous click event built from the newer helpers. Unlike sendClickEvent, customParams
     * goes in before errorCode and errorPayType, so those fields override same-named caller keys.
     */
    fun reportClickNow(clickName: String, buttonName: String, customParams: Map<String, String>) {
        val eventName =
            if (wrapper.forceExpand) "wallet_cashier_second_pay_page_click" else "wallet_cashier_click"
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
            // The default verify name comes from getDefaultVerifyName here, not
            // getPreVerifyCopyWriting.
            put("verify_default_name", wrapper.preVerifyManager.getDefaultVerifyName())
            if (wrapper.homepageState != UnifyPayHomepageState.VERIFY_STATE) {
                put("show_bottom_button_name", wrapper.uiModule.getChooseMethodBtnCopyWriting())
            }
            putAll(getCommonEventParams())
            putAll(customParams)
            errorCode?.let { put("error_code", it) }
            errorPayType?.let { put("error_pay_type", it) }
        }
        CJUnifyPayEventUtils.onEvent(eventName, params)
    }
}
