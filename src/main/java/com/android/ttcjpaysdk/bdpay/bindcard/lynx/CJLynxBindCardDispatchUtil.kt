/*
 * Builds the bind-card page URL from a NormalBindCardBean and then acts on the result that page
 * sends back. getCardTradeScene, getTradeScene, getBindSource and getTeaSource derive scene and
 * source strings from the bean's bizType, bindSourceType, source and exts fields, and both URL
 * builders append them. When the page reports back, handleBindCardSuccess either finishes a plain
 * bind or runs a pay task that opens CJPayNewCardActivity, possibly after a pre-charge request and
 * a confirm dialog. handleBindCardCancel closes pages instead. Both paths report outward through
 * EventManager events and notifyBindCardResult, and the dialog, loading and delayed-navigation
 * steps read the activity through null-safe calls.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.lynx

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayAddBankCardSucceedEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayBindCardPayEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayCloseDyPayBaseActivityEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayCloseFrontCounterActivityEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFetchRenderDataEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishAllBindCardPageEvent
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.postDelaySafely
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ktextension.toMap
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.base.saas.CJPaySaasUtils
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.data.CJPayNoPwdPayInfo
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayBindCardCommonBean
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayRiskInfo
import com.android.ttcjpaysdk.bindcard.base.bean.CJPaySmsSignBean
import com.android.ttcjpaysdk.bindcard.base.bean.LynxBindCardCallbackBean
import com.android.ttcjpaysdk.bindcard.base.bean.NewCardPreChargeBean
import com.android.ttcjpaysdk.bindcard.base.pay.CJPayNewCardActivity
import com.android.ttcjpaysdk.bindcard.base.pay.PreChargeDefaultResponse
import com.android.ttcjpaysdk.bindcard.base.ui.fragment.BindCardPayConfirmDialogFragment
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.bindcard.base.utils.CJPayQuickBindCardUtils
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.event.DynamicEventTracker
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import org.json.JSONObject

/**
 * Holds the host activity, the bind type and the request bean for one bind-card flow. These three
 * vals are the class's only instance state, and every method below reads from them.
 */
class CJLynxBindCardDispatchUtil(
    val activity: Activity?,
    val bindType: ICJPayNormalBindCardService.BindCardType,
    val normalBindCardBean: NormalBindCardBean
){

    /**
     * Chooses card_trade_scene, and the result is always one of three non-empty values. For
     * Balance, the merchant-info check is tested before pay-after-bind. For example, a Balance
     * bean with both jh_merchant_id and jh_app_id in exts gives union_bind even when isFront is
     * false. No other biz type ever gives union_bind.
     */
    fun getCardTradeScene(): String {
        when (normalBindCardBean.bizType) {
            ICJPayNormalBindCardService.BizType.Balance -> {
                return when {
                    hasJhMerchantInfo() -> "union_bind"
                    shouldPayAfterBind() -> "pay"
                    else -> "zg_bindcard"
                }
            }
            else -> {
                return when {
                    shouldPayAfterBind() -> "pay"
                    else -> "zg_bindcard"
                }
            }
        }
    }

    /**
     * Maps bindSourceType to the source query value. Any type other than Charge or WithDraw gives
     * an empty string, and both URL builders then leave the source parameter out.
     */
    fun getBindSource(): String {
        return when (normalBindCardBean.bindSourceType) {
            ICJPayNormalBindCardService.SourceType.Charge.mType -> "recharge_wallet_balance"
            ICJPayNormalBindCardService.SourceType.WithDraw.mType -> "withdraw_wallet_balance"
            else -> ""
        }
    }

    /**
     * Only Balance beans get a trade scene. bindSourceType 1 or 6 gives balance_recharge, and
     * every other value, 0 included, gives balance_withdraw. Any non-Balance type returns an empty
     * string, so trade_scene is skipped.
     */
    fun getTradeScene(): String {
        return when (normalBindCardBean.bizType) {
            ICJPayNormalBindCardService.BizType.Balance -> {
                if (normalBindCardBean.bindSourceType in arrayOf(1, 6)) {
                    "balance_recharge"
                } else {
                    "balance_withdraw"
                }
            }
            else -> ""
        }
    }

    /**
     * bindCardOnlyUsingCardAdd forces true before bizType is looked at. Otherwise, Balance pays
     * after binding only when isFront is false, the seven listed biz types always pay, and any
     * unlisted type, such as TTPayBindCard, does not.
     */
    fun shouldPayAfterBind(): Boolean {
        if (normalBindCardBean.bindCardOnlyUsingCardAdd) {
            return true
        }
        return when (normalBindCardBean.bizType) {
            ICJPayNormalBindCardService.BizType.Balance -> {
                !normalBindCardBean.isFront
            }
            ICJPayNormalBindCardService.BizType.ECommerce,
            ICJPayNormalBindCardService.BizType.BDPayCounter,
            ICJPayNormalBindCardService.BizType.LocalLife,
            ICJPayNormalBindCardService.BizType.Integrated,
            ICJPayNormalBindCardService.BizType.Integrated_Outer,
            ICJPayNormalBindCardService.BizType.BDPay_Outer,
            ICJPayNormalBindCardService.BizType.SUPER_PAY_FAIL_PAY_AGAIN -> true
            else -> false
        }
    }


    /**
     * True only when both keys are non-blank. optString returns an empty string for a missing key,
     * so a bean whose exts lacks either key gives false, and any exception while reading exts also
     * counts as false.
     */
    fun hasJhMerchantInfo(): Boolean {
        return try {
            val extsJsonObj = normalBindCardBean.extsJsonObj
            val jhMerchantId = extsJsonObj.optString("jh_merchant_id")
            val jhAppId = extsJsonObj.optString("jh_app_id")

            !jhMerchantId.isNullOrBlank() && !jhAppId.isNullOrBlank()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A non-empty source on the bean always wins. Only when source is null or empty is a default
     * derived from bizType. For Balance, this uses the same 1-or-6 rule as getTradeScene. An
     * unlisted type such as ECommerce yields an empty string, which is still sent as tea_source.
     */
    fun getTeaSource(): String {
        return if (TextUtils.isEmpty(normalBindCardBean.source)) {
            // 未传递 source，使用默认值
            when (normalBindCardBean.bizType) {
                ICJPayNormalBindCardService.BizType.Balance -> if (normalBindCardBean.bindSourceType in arrayOf(1, 6)
                ) "balance_recharge" else "balance_withdraw"
                ICJPayNormalBindCardService.BizType.BDPayCounter -> "bdpay_cashier"
                ICJPayNormalBindCardService.BizType.LocalLife -> "pre_standard_pay"
                ICJPayNormalBindCardService.BizType.Integrated -> "integrated_cashier"
                ICJPayNormalBindCardService.BizType.Integrated_Outer -> "outer_integrated_pay"
                ICJPayNormalBindCardService.BizType.BDPay_Outer -> "outer_dypay"
                ICJPayNormalBindCardService.BizType.SUPER_PAY_FAIL_PAY_AGAIN -> "super_pay_pay_again"
                ICJPayNormalBindCardService.BizType.TTPayBindCard -> "ttpay_only_bind"
                ICJPayNormalBindCardService.BizType.LARGE_AMOUNT_BIND_CARD_PAY -> "large_amount"
                ICJPayNormalBindCardService.BizType.SUPER_PAY_AGAIN -> "super_pay_again"
                else -> ""
            }
        } else {
            normalBindCardBean.source
        }
    }

    fun buildLynxBindCardUrl(): String {
        // When trackInfo is null, blank or exactly "{}", this falls back to a JSON holding only
        // trace_id, set to an empty string if traceId is null. As a result, track_info always
        // carries a JSON object.
        val trackInfoJson = CJPayCallBackCenter.getInstance().trackInfo?.toString()
            ?.takeUnless { it.isBlank() || it == "{}" }
            ?: JSONObject().apply {
                val traceId = CJPayCallBackCenter.getInstance().traceId
                safePut("trace_id", traceId ?: "")
            }.toString()
        // The base URL comes from settings. The seven parameters chained before also are appended
        // every time, while each one added inside also depends on its own check.
        return Uri.parse(CJPaySettingsManager.getInstance().lynxBindcardUrl).buildUpon()
            .appendQueryParameter("merchant_id", BindCardCommonInfoUtil.getMerchantId())
            .appendQueryParameter("app_id", BindCardCommonInfoUtil.getAppId())
            .appendQueryParameter("bind_card_info", normalBindCardBean.bindCardInfo)
            .appendQueryParameter("process_info", normalBindCardBean.processInfo.toString())
            .appendQueryParameter("tea_source", getTeaSource())
            .appendQueryParameter("track_info", trackInfoJson)
            .appendQueryParameter("cj_ext_tea", buildCjExtTea().toString())
            .also { builder ->
                val schemaExtStr = normalBindCardBean.schemaExtStr
                if (!schemaExtStr.isNullOrEmpty()) {
                    builder.appendQueryParameter("exts", schemaExtStr)
                }
                val traceId = CJPayCallBackCenter.getInstance().traceId
                // trace_id already sits inside track_info and cj_ext_tea. This top-level copy is
                // added only when the callback center has a non-empty value.
                if (!traceId.isNullOrEmpty()) {
                    builder.appendQueryParameter("trace_id", traceId)
                }
                val cardTradeScene = getCardTradeScene()
                // getCardTradeScene returns one of three non-empty strings, so card_trade_scene is
                // added on every call.
                if (cardTradeScene.isNotBlank()) {
                    builder.appendQueryParameter("card_trade_scene", cardTradeScene)
                }
                val tradeScene = getTradeScene()
                if (tradeScene.isNotEmpty()) {
                    builder.appendQueryParameter("trade_scene", tradeScene)
                }
                val bindSource = getBindSource()
                if (bindSource.isNotBlank()) {
                    builder.appendQueryParameter("source", bindSource)
                }
                // token_scene is read from exts and forwarded only by this builder. buildSchemaUrl
                // does not copy it.
                val tokenScene = normalBindCardBean.extsJsonObj.optString("token_scene")
                if (tokenScene.isNotEmpty()) {
                    builder.appendQueryParameter("token_scene", tokenScene)
                }
                // In the SaaS environment, the flag and the current SaaS scene are always added as
                // a pair.
                if (CJPaySaasUtils.checkIsCaijingSaasEnv()) {
                    builder.appendQueryParameter("is_caijing_saas", "1")
                    builder.appendQueryParameter("saas_scene", CJPaySaasUtils.getSaasScene())
                }
                // The value is sent through string interpolation, so the page receives its
                // toString form.
                if (!normalBindCardBean.payAddiTypeList.isNullOrEmpty()) {
                    builder.appendQueryParameter("pay_addi_type_list", "${normalBindCardBean.payAddiTypeList}")
                }
                try {
                    val extsJsonObj = normalBindCardBean.extsJsonObj
                    // The two ids are copied only for Balance beans whose exts pass
                    // hasJhMerchantInfo, the same condition that yields union_bind in
                    // getCardTradeScene. If anything throws here, the URL is simply built without
                    // them.
                    val jsonObj = extsJsonObj.takeIf { normalBindCardBean.bizType == ICJPayNormalBindCardService.BizType.Balance && hasJhMerchantInfo() }
                    jsonObj?.let { ext ->
                        builder.appendQueryParameter("jh_merchant_id", ext.getString("jh_merchant_id"))
                        builder.appendQueryParameter("jh_app_id", ext.getString("jh_app_id"))
                    }
                } catch (e: Exception) {

                }
            }.build().toString()
    }

    /**
     * Sets a result code and fires notifyPayResult, but only for TYPE_INDEPENDENT flows. Success
     * sets 4100 and failure sets 4102. When no service or callback is registered, shouldNotify
     * defaults to true, so the result is still sent; a registered callback can suppress it by
     * returning false from needNotifyBindCardResult.
     */
    fun notifyBindCardResult(isSuccess: Boolean) {
        val normalBindCardService = CJPayServiceManager.getInstance().
            getIService(ICJPayNormalBindCardService::class.java) as ICJPayNormalBindCardService?
        val callback = normalBindCardService?.normalBindCardCallback
        val shouldNotify = callback?.needNotifyBindCardResult() ?: true
        if (bindType == ICJPayNormalBindCardService.BindCardType.TYPE_INDEPENDENT && shouldNotify) {
            val callbackCenter = CJPayCallBackCenter.getInstance()
            callbackCenter.setResultCode(if (isSuccess) 4100 else 4102)
            callbackCenter.notifyPayResult()
        }
    }

    /**
     * The service callback hears the cancel reason first, for every bean, and a null bean gives a
     * null reason. card_share_success only finishes the bind pages and posts a
     * CJPayBindCardPayEvent with code -1 carrying that reason, and no failure result reaches the
     * callback center. Any other reason closes the front counter and base pages, finishes the bind
     * pages and reports failure through notifyBindCardResult.
     */
    fun handleBindCardCancel(bean: LynxBindCardCallbackBean?) {
        val normalBindCardService = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java) as ICJPayNormalBindCardService?
        normalBindCardService?.normalBindCardCallback?.onBindCardCancel(bean?.cancel_reason)
        if (bean?.cancel_reason == "card_share_success") {
            EventManager.notify(CJPayFinishAllBindCardPageEvent(false))
            val eventJo = JSONObject().apply {
                safePut("cancel_reason", bean.cancel_reason)
            }
            EventManager.notifyLastNow(CJPayBindCardPayEvent("-1", eventJo, null, false))
        } else {
            EventManager.notifyLastNow(CJPayCloseFrontCounterActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME))
            EventManager.notifyLastNow(CJPayCloseDyPayBaseActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME_BACK))
            EventManager.notify(CJPayFinishAllBindCardPageEvent(false))
            notifyBindCardResult(isSuccess = false)
        }
    }

    /**
     * Applies the same parameter rules as buildLynxBindCardUrl, but to a schema the caller
     * supplies. It omits merchant_id, app_id, process_info and token_scene, and adds
     * bind_card_info only when that value is non-null and not blank.
     */
    fun buildSchemaUrl(schema: String): String {
        val trackInfoJson = CJPayCallBackCenter.getInstance().trackInfo?.toString()
            ?.takeUnless { it.isBlank() || it == "{}" }
            ?: JSONObject().apply {
                val traceId = CJPayCallBackCenter.getInstance().traceId
                safePut("trace_id", traceId ?: "")
            }.toString()

        return Uri.parse(schema).buildUpon()
            .appendQueryParameter("tea_source", getTeaSource())
            .appendQueryParameter("track_info", trackInfoJson)
            .appendQueryParameter("cj_ext_tea", buildCjExtTea().toString())
            .also { builder ->
                val bindCardInfo = normalBindCardBean.bindCardInfo
                if (bindCardInfo != null && bindCardInfo.isNotBlank()) {
                    builder.appendQueryParameter("bind_card_info", normalBindCardBean.bindCardInfo)
                }
                val traceId = CJPayCallBackCenter.getInstance().traceId
                if (!traceId.isNullOrEmpty()) {
                    builder.appendQueryParameter("trace_id", traceId)
                }
                val schemaExtStr = normalBindCardBean.schemaExtStr
                if (!schemaExtStr.isNullOrEmpty()) {
                    builder.appendQueryParameter("exts", schemaExtStr)
                }
                val cardTradeScene = getCardTradeScene()
                if (cardTradeScene.isNotBlank()) {
                    builder.appendQueryParameter("card_trade_scene", cardTradeScene)
                }
                val tradeScene = getTradeScene()
                if (tradeScene.isNotEmpty()) {
                    builder.appendQueryParameter("trade_scene", tradeScene)
                }
                val bindSource = getBindSource()
                if (bindSource.isNotBlank()) {
                    builder.appendQueryParameter("source", bindSource)
                }
                if (CJPaySaasUtils.checkIsCaijingSaasEnv()) {
                    builder.appendQueryParameter("is_caijing_saas", "1")
                    builder.appendQueryParameter("saas_scene", CJPaySaasUtils.getSaasScene())
                }
                if (!normalBindCardBean.payAddiTypeList.isNullOrEmpty()) {
                    builder.appendQueryParameter("pay_addi_type_list", "${normalBindCardBean.payAddiTypeList}")
                }

                try {
                    val extsJsonObj = normalBindCardBean.extsJsonObj
                    val jsonObj = extsJsonObj.takeIf { normalBindCardBean.bizType == ICJPayNormalBindCardService.BizType.Balance && hasJhMerchantInfo() }
                    jsonObj?.let { ext ->
                        builder.appendQueryParameter("jh_merchant_id", ext.getString("jh_merchant_id"))
                        builder.appendQueryParameter("jh_app_id", ext.getString("jh_app_id"))
                    }
                } catch (e: Exception) {

                }
            }.build().toString()
    }

    /**
     * Shows BindCardPayConfirmDialogFragment on the host activity. When the activity is finishing
     * or is not a FragmentActivity, nothing is shown and neither onConfirm nor the close handling
     * runs.
     */
    fun showPayConfirmDialog(
        confirmInfo: CJPayNoPwdPayInfo,
        onConfirm: () -> Unit
    ) {
        val TAG = "BindCardDispatchUtil"
        CJLogger.i(TAG, "showPayConfirmDialog")
        if (activity?.isFinishing == true) return

        (activity as? FragmentActivity)?.run {
            // Confirm hands control back to the caller's pay task. Close treats the bind as a
            // completed success without paying: it closes the pages, posts the add-card success
            // event, notifies a success result and posts the pay event with code 1.
            val callback = object : BindCardPayConfirmDialogFragment.ConfirmCallback {
                override fun onConfirm() {
                    CJLogger.i(TAG, "onConfirm")
                    onConfirm.invoke()
                }

                override fun onClose() {
                    CJLogger.i(TAG, "onClose")
                    EventManager.notifyLastNow(CJPayCloseFrontCounterActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME))
                    EventManager.notifyLastNow(CJPayCloseDyPayBaseActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME_BACK))
                    EventManager.notify(CJPayAddBankCardSucceedEvent())
                    notifyBindCardResult(isSuccess = true)
                    EventManager.notifyLastNow(CJPayBindCardPayEvent("1", JSONObject(), null, false))
                }
            }

            CJLogger.i(BindCardPayConfirmDialogFragment.TAG, "BindCardPayConfirmDialogFragment")
            val fragment = BindCardPayConfirmDialogFragment()
            // The confirm info travels in the fragment arguments under param_confirm_info, while
            // the callback and owner context are assigned directly as fields.
            fragment.arguments = Bundle().apply {
                putSerializable("param_confirm_info", confirmInfo)
            }
            fragment.confirmCallback = callback
            fragment.ownerContext = this
            // If showing fails, the exception is only logged, and neither callback fires.
            try {
                fragment.showAllowingStateLoss(supportFragmentManager)
            } catch (e: Exception) {
                CJLogger.e(BindCardPayConfirmDialogFragment.TAG, "showPayConfirm fail $e")
            }
        }
    }

    /**
     * Decides between paying with the new card and finishing a plain bind. needPay is true when
     * the page asks to bind and pay and bindCardOnlyUsingCardAdd is unset, or when this is a
     * non-front Balance bind. For example, a Balance bean with isFront false pays even if the page
     * did not ask for payment.
     */
    fun handleBindCardSuccess(
        bean: LynxBindCardCallbackBean,
        data: String,
        payNewCardConfigsBackup: JSONObject?
    ) {
        val isPay = bean.isBindCardAndPay()
        val needPay = (isPay && !normalBindCardBean.bindCardOnlyUsingCardAdd) ||
                (normalBindCardBean.bizType == ICJPayNormalBindCardService.BizType.Balance &&
                        !normalBindCardBean.isFront)

        if (needPay) {
            // isCancelPay means the user dropped the payment step. The bind still counts as a
            // success, and the pages are closed without paying.
            if (!bean.isCancelPay()) {
                CJLogger.i("BindCardDispatchUtil", "handleBindCardAndPay")

                // Built as a lambda so that it can run directly, after a confirm dialog, or after
                // the pre-charge reply. It packs the callback's sign_no, token, cvv, order number
                // and ext fields into a CJPaySmsSignBean, whose payParams string becomes the
                // param_pay_new_card argument of CJPayNewCardActivity. It then posts
                // CJPayFetchRenderDataEvent right after starting or scheduling navigation.
                val executePayTask: () -> Unit = {
                    val smsSignBean = CJPaySmsSignBean().apply {
                        sign_no = bean.sign_no
                        pwd_token = bean.token
                        cvv = bean.cvv
                        commonBean = CJPayBindCardCommonBean().apply {
                            processInfo = normalBindCardBean.processInfo.toString()
                            signOrderNo = bean.member_biz_order_no
                        }
                        foreign_card_pay_ext = bean.foreign_card_pay_ext
                        bind_card_ext = bean.bind_card_ext
                    }
                    val performPayTask: () -> Unit = {
                        val builder = CJPayRouterAPI.getInstance()
                            .build(CJPayNewCardActivity::class.java)
                        builder.withSerializable(
                            "param_pay_new_card",
                            smsSignBean.payParams.toString()
                        )
                        builder.withSerializable(
                            "pay_new_card_configs_backup",
                            payNewCardConfigsBackup?.toString() ?: ""
                        )
                        builder.withInt(
                            "pay_new_card_biz_type",
                            normalBindCardBean.bizType.mType
                        )
                        builder.withAnimationType(0)
                        builder.navigation(activity)
                    }
                    // 余额绑卡额外处理逻辑
                    if (normalBindCardBean.bizType == ICJPayNormalBindCardService.BizType.Balance) {
                        // For Balance, the service callback receives the card info before the pay
                        // page opens, and any exception from that hook is ignored. Navigation is
                        // then posted 300 ms later on the activity, and if the activity is null it
                        // is not posted at all.
                        try {
                            CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
                                ?.let {
                                    (it as? ICJPayNormalBindCardService)?.normalBindCardCallback
                                }?.onExtraInvokeBeforePayNewCard(CJPayJsonParser.toJsonObject(bean.card_info))
                        } catch (e: Exception) {
                        }
                        activity?.postDelaySafely({ performPayTask() }, 300)
                    } else {
                        performPayTask()
                    }
                    EventManager.notify(CJPayFetchRenderDataEvent())
                }
                // Reads isAssetStandartProcess from the pay-new-card configs. A missing callback,
                // missing configs or a missing key all count as false.
                val isAssetStdProcess = BindCardCommonInfoUtil.newCardCallback?.getPayNewCardConfigs()?.optBoolean("isAssetStandartProcess") ?: false
                CJLogger.i("BindCardDispatchUtil", "handleBindCardAndPay isAssetStd:$isAssetStdProcess, isForeignCard:${bean.foreign_card_pay_ext != null}")

                // Both a non-null foreign_card_pay_ext and the flag are required. Otherwise, the
                // flow falls to the else branch, which uses the bean's own secondaryConfirmInfo.
                if (bean.foreign_card_pay_ext != null && isAssetStdProcess) { // 新卡在支付中走资产标准化流程且为海外卡走预充值
                    // Reads the response object from the reply. Code CD000000 proceeds to the pay
                    // task, showing a confirm dialog first when secondary_confirm_info is present.
                    // Any other code goes to PreChargeDefaultResponse with the sign order number,
                    // and a missing response object does the same with an empty
                    // NewCardPreChargeBean.
                    val handlePreChargeResp: (JSONObject?) -> Unit = { responseJson ->
                        val response = responseJson?.optJSONObject("response")
                        if (response != null) {
                            val preChargeBean = CJPayJsonParser.fromJson(
                                response.toString(),
                                NewCardPreChargeBean::class.java
                            )
                            CJLogger.i("BindCardDispatchUtil", "handlePreChargeResp code: ${preChargeBean?.code}")
                            if (preChargeBean?.code == "CD000000") {
                                val secondaryConfirmInfo = preChargeBean.secondary_confirm_info
                                if (secondaryConfirmInfo != null) {
                                    showPayConfirmDialog(secondaryConfirmInfo) { executePayTask() }
                                } else {
                                    executePayTask()
                                }
                            } else {
                                val defaultResponse = PreChargeDefaultResponse(activity)
                                defaultResponse.handleResponse(preChargeBean!!, bean.member_biz_order_no)
                            }
                        } else {
                            PreChargeDefaultResponse(activity).handleResponse(NewCardPreChargeBean(), bean.member_biz_order_no)
                        }
                    }
                    CJLogger.i("BindCardDispatchUtil", "requestNewCardPreCharge")
                    // The request carries merchant and app ids, risk info built from the host's
                    // risk params, and process_info. bind_card_ext is nested under exts, and
                    // fund_bill_index comes from the same configs that supplied
                    // isAssetStandartProcess.
                    val requestParams = JSONObject().apply {
                        safePut("merchant_id", BindCardCommonInfoUtil.getMerchantId())
                        safePut("app_id", BindCardCommonInfoUtil.getAppId())
                        val riskInfo = CJPayRiskInfo().apply {
                            riskInfoParams = BindCardCommonInfoUtil.getHostInfo().riskInfoParams
                        }
                        safePut("risk_info", riskInfo.toJson())
                        safePut("process_info", normalBindCardBean.processInfo)
                        safePut("exts", JSONObject().apply {
                            safePut("bind_card_ext", bean.bind_card_ext)
                        })
                        safePut(
                            "fund_bill_index",
                            BindCardCommonInfoUtil.newCardCallback?.getPayNewCardConfigs()?.optString("fundBillIndex")
                        )
                    }
                    // The same method name feeds the body, the URL and the headers, so all three
                    // must change together.
                    val httpData = CJPayParamsUtils.getHttpData(
                        "bytepay.cashdesk.new_card_pre_charge",
                        requestParams.toString(),
                        BindCardCommonInfoUtil.getAppId(),
                        BindCardCommonInfoUtil.getMerchantId()
                    )
                    val httpUrl = CJPayParamsUtils.getHttpUrl(
                        "bytepay.cashdesk.new_card_pre_charge",
                        CJPayParamsUtils.HostAPI.BDPAY
                    )
                    val headers = CJPayParamsUtils.getNetHeaderData(
                        httpUrl,
                        "bytepay.cashdesk.new_card_pre_charge",
                        BindCardCommonInfoUtil.getHostInfo().extraHeaderMap
                    )
                    // Both paths first drop the reply if the activity is finishing, then dismiss
                    // the loading that was shown before posting. A network failure is handled like
                    // a rejected pre-charge, with an empty NewCardPreChargeBean.
                    val callback = object : ICJPayCallback {
                        override fun onResponse(jsonData: JSONObject?) {
                            CJLogger.i("BindCardDispatchUtil", "requestNewCardPreCharge onResponse")
                            if (activity?.isFinishing == true) return
                            if (activity != null) {
                                CJLoading.getInstance().dismissStdDoubleColorBallLoading()
                            }
                            handlePreChargeResp(jsonData)
                        }

                        override fun onFailure(jsonData: JSONObject?) {
                            CJLogger.i("BindCardDispatchUtil", "requestNewCardPreCharge onFailure")
                            if (activity?.isFinishing == true) return
                            if (activity != null) {
                                CJLoading.getInstance().dismissStdDoubleColorBallLoading()
                            }
                            val response = PreChargeDefaultResponse(activity)
                            response.handleResponse(NewCardPreChargeBean(), bean.member_biz_order_no)
                        }
                    }
                    // Loading is shown only when an activity exists, which is the same condition
                    // the callbacks use before dismissing it.
                    activity?.let {
                        CJLoading.getInstance().showStdDoubleColorBallLoading(it, 120000)
                    }
                    CJPayNetworkManager.postForm(httpUrl, httpData, headers, callback)
                } else {
                    // Without the pre-charge path, the bean's secondaryConfirmInfo JSON decides
                    // whether the confirm dialog comes before paying. When it is null, payment
                    // starts at once.
                    if (normalBindCardBean.secondaryConfirmInfo == null) {
                        executePayTask()
                    } else {
                        val noPwdPayInfo = CJPayJsonParser.fromJson(
                            normalBindCardBean.secondaryConfirmInfo,
                            CJPayNoPwdPayInfo::class.java
                        )

                        if (noPwdPayInfo != null) {
                            showPayConfirmDialog(noPwdPayInfo, executePayTask)
                        }
                    }
                }
            } else {
                CJLogger.i("BindCardDispatchUtil", "handleBindCardSuccessNotPay")
                // The bind succeeded but payment was cancelled. Pages close, success is notified,
                // and the pay event carries code 1 with null data.
                EventManager.notifyLastNow(CJPayCloseFrontCounterActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME))
                EventManager.notifyLastNow(CJPayCloseDyPayBaseActivityEvent(CJPayQuickBindCardUtils.PAGE_NAME_BACK))
                notifyBindCardResult(isSuccess = true)
                EventManager.notify(CJPayAddBankCardSucceedEvent())
                EventManager.notifyLastNow(CJPayBindCardPayEvent("1", null, null, false))
            }
        } else {
            // Plain bind path: the success events go out, all bind pages finish with true, and
            // then the host callback receives the card info, the sign order number and the raw
            // callback data parsed as JSON.
            CJLogger.i("BindCardDispatchUtil", "handleBindCardSuccess")
            EventManager.notify(CJPayAddBankCardSucceedEvent())
            notifyBindCardResult(isSuccess = true)
            EventManager.notify(CJPayFinishAllBindCardPageEvent(true))

            val normalBindCardService = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
            if (normalBindCardService is ICJPayNormalBindCardService) {
                // JSONObject throws on malformed data. The exception propagates to the caller
                // after the events above have been posted.
                val bindInfoJson = JSONObject(data)
                normalBindCardService.normalBindCardCallback?.onBindCardResult(
                    CJPayJsonParser.toJsonObject(bean.card_info),
                    bean.member_biz_order_no,
                    bindInfoJson
                )
            }

            // Marks the end of the bind_card scene for the common SDK event tracker.
            DynamicEventTracker.reportCommonEventWithScene("wallet_rd_common_sdk_end", "bind_card")
        }
    }

    /**
     * Reports the parsed callback fields and the raw data as lynx_bind_card_callback_result inside
     * runCatching, once through reportBizEvent and once through reportImmediateBizEvent. It then
     * logs and reports as cjpay_run_catch_result whether that block threw, how long it took, and a
     * five-frame stack trace.
     */
    fun reportCallbackLog(bean: LynxBindCardCallbackBean?, data: String?, schema: String?) {
        // 记录调用栈与耗时，并上报执行结果
        val receiver: Any = this
        // The class declaration names no ICJTag, so the tag here resolves to runCatching.
        val tag = (receiver as? ICJTag)?.CJTag()?.takeIf { it.isNotBlank() } ?: "runCatching"
        // Five frames go into the reported trace, and ten go into the debug log.
        val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
        val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
        CJLogger.d(tag, "Debug\n $debugTrace")
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            // Starts from the common log params, or from an empty object when they are null, and a
            // null bean leaves every callback field null.
            val json = CJPayParamsUtils.getCommonLogParams("", "") ?: JSONObject()
            json.safePut("schema", schema)
            json.safePut("type", normalBindCardBean.type)
            json.safePut("biz_type", normalBindCardBean.bizType)
            json.safePut("bind_type", bindType.string)
            json.safePut("code", bean?.code)
            json.safePut("process", bean?.process)
            json.safePut("sign_no", bean?.sign_no)
            json.safePut("token", bean?.token)
            json.safePut("is_cancel_pay", bean?.is_cancel_pay)
            json.safePut("is_cancel_set_password", bean?.is_cancel_set_password)
            json.safePut("cancel_reason", bean?.cancel_reason)
            json.safePut("raw_data", data)

            CJReporter.reportBizEvent(
                CJPayCallBackCenter.getInstance().cjContext,
                "lynx_bind_card_callback_result",
                json.toMap(),
                null,
                -1L,
                false
            )
            CJReporter.reportImmediateBizEvent(
                CJPayCallBackCenter.getInstance().cjContext,
                "lynx_bind_card_callback_result",
                json.toMap(),
                null,
                -1L,
                true
            )
        }
        var value: Unit? = null
        var isSuccess = false
        // isSuccess ends true only when neither report call threw. Otherwise, the error is logged
        // and its message goes into the result event.
        if (result.isSuccess) {
            CJLogger.i(tag, "onSuccess\n $trace")
            value = result.getOrNull()
            isSuccess = true
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            CJLogger.e(tag, "onFailure", error)
            isSuccess = false
        }
        // Measured in milliseconds from just before runCatching, so it covers both report calls.
        val duration = System.currentTimeMillis() - startTime
        CJLogger.i(tag, "is_success: " + isSuccess + ", duration: " + duration)
        CJReporter.reportImmediateBizEvent(
            CJContext.create(tag, "", "", HashMap()),
            "cjpay_run_catch_result",
            mapOf(
                "tag" to tag,
                "is_success" to isSuccess.tf("1", "0"),
                "error_msg" to (error?.message ?: ""),
                "trace" to trace,
                "duration" to duration
            ),
            null,
            -1L,
            true
        )
        CJResult(value, isSuccess, error)
    }

    companion object {

        /**
         * Static, so it can be called without an instance. It collects prepay_id and every event
         * param from the outer host context, plus trace_id, into one JSON object. When the context
         * is not initialized, only those context values are missing and trace_id is still set,
         * possibly to an empty string. Any throwable yields an empty object.
         */
        @JvmStatic
        fun buildCjExtTea(): JSONObject {
            return try {
                val cjContext = if (CJOuterHostInfo.isContextInitialized()) CJOuterHostInfo.getCJContext() else null
                val totalMap = JSONObject().apply {
                    safePut("prepay_id", cjContext?.cjAppId)
                    cjContext?.eventParams?.entries?.forEach { (key, value) ->
                        safePut(key, value)
                    }
                    val traceId = CJPayCallBackCenter.getInstance().traceId
                    safePut("trace_id", traceId ?: "")
                }
                totalMap
            } catch (e: Throwable) {
                JSONObject()
            }
        }
    }
}
