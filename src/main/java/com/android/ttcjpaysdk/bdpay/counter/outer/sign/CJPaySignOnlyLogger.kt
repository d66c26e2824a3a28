/*
 * Records tracking for a sign-only (withhold signing) page. Each upload method sends a named event
 * whose JSON starts from buildCommonLogParams and is then filled by a builder, and many methods
 * also send the same fields to a BTM custom, module or page report. The common params read mutable
 * state: hostInfo ids, signInfoResponse, choosePayType, isRefresh, outerPayBean and the activity's
 * intent flags. Callers should therefore set signInfoResponse, and pageView for BTM page reports,
 * before reporting. BTM calls run inside runCatching, so a failing BTM call is logged or dropped
 * and never thrown to the caller.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.content.Intent
import android.view.View
import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.PayTypeItem
import com.android.ttcjpaysdk.thirdparty.data.CJPaySwitchAccountPanelLogger
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJStdLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Also serves as the switch-account panel logger. Its state fields are read again on every report,
 * so a value set later affects only the events that follow it.
 */
open class CJPaySignOnlyLogger(
    var hostInfo: CJPayHostInfo?,
    val outerPayBean: CJOuterPayBean?,
    val activity: Activity?,
) : CJPaySwitchAccountPanelLogger {
    companion object {
        const val UNSET_VALUE = 0
    }

    /**
     * Read by buildCommonLogParams on every event and sent as is_refresh, with "1" when true and
     * "0" when false.
     */
    var isRefresh = false
    /**
     * Serialized into choose_method of the common params. Many events then overwrite choose_method
     * with an asset type string.
     */
    var choosePayType: PayTypeItem? = null
    /**
     * Supplies most event fields. While it is null, the safe calls leave fields as "", "0" or
     * null, and page_imptype becomes "old_nopaytype" because a null pay type list counts as empty.
     */
    var signInfoResponse: CJPaySignInfoQueryResponse? = null
    /**
     * Host view for BTM. reportBtmEvent reports nothing while it is null, and bindBtmToView skips
     * binding.
     */
    var pageView: View? = null

    /** Events of the pages the sign page opens (the native complete page), with their params. */
    val pageEventTracker: (String, Map<String, String>) -> Unit = { event, params ->
        uploadEvent(event) { json -> params.forEach { (key, value) -> json.safePut(key, value) } }
    }

    /**
     * Builds the common params first and then runs the builder, so builder keys replace common
     * keys of the same name. The finished object goes to CJPayCallBackCenter's onEvent.
     */
    val uploadEvent: (String, (JSONObject) -> Unit) -> Unit = { event, paramsBuilder ->
        val params = buildCommonLogParams()
        paramsBuilder(params)
        CJPayCallBackCenter.getInstance().onEvent(event, params)
    }

    /**
     * Any exception thrown while binding is swallowed by runCatching and is not logged.
     */
    fun bindBtmToView() {
        kotlin.runCatching {
            val view = pageView
            if (view != null) {
                CJBtmUtils.bindPage(view)
            }
        }
    }

    /**
     * Result of the sign info pull. The same code and message go to the event and to a fixed BTM
     * custom module.
     */
    fun uploadSignQueryResult(code: String?, message: String?) {
        uploadEvent("wallet_cashier_SDK_pull_result") {
            it.safePut("code", code)
            it.safePut("message", message)
        }

        val params = JSONObject()
        params.safePut("code", code)
        params.safePut("message", message)
        reportBtmCustomModule("a24331.b42315.c281817.d86372", params)
    }

    /**
     * Marks the start of the auth step. The BTM custom report carries no extra params.
     */
    open fun uploadStartAuth() {
        uploadEvent("wallet_sign_auth_start") {
        }
        reportBtmCustomModule("a24331.b353402.c429095.d0", null)
    }

    /**
     * result is "1" on success and "0" otherwise. The same three fields are sent both to the event
     * and to BTM.
     */
    open fun uploadAuthResult(code: String, msg: String, isSuccess: Boolean) {
        uploadEvent("wallet_sign_auth_result") {
            it.safePut("result", if (isSuccess) "1" else "0")
            it.safePut("error_code", code)
            it.safePut("error_message", msg)
        }

        val params = JSONObject()
        params.safePut("result", if (isSuccess) "1" else "0")
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
        reportBtmCustomModule("a24331.b353402.c962987.d0", params)
    }

    /**
     * Start of the risk verify step, reported as an event with no extra fields and as a BTM report
     * with no params.
     */
    open fun uploadStartVerify() {
        uploadEvent("wallet_sign_risk_start") {}
        reportBtmCustomModule("a24331.b353402.c85179.d0", null)
    }

    /**
     * Has the same shape as uploadAuthResult, but for the risk verify step and under its own event
     * name and BTM code.
     */
    open fun uploadVerifyResult(code: String, msg: String, isSuccess: Boolean) {
        uploadEvent("wallet_sign_risk_result") {
            it.safePut("result", if (isSuccess) "1" else "0")
            it.safePut("error_code", code)
            it.safePut("error_message", msg)
        }

        val params = JSONObject()
        params.safePut("result", if (isSuccess) "1" else "0")
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
        reportBtmCustomModule("a24331.b353402.c607393.d0", params)
    }

    /**
     * Start of the set-password step, reported as an event and as a BTM report with no params.
     */
    open fun uploadStartSetPwd() {
        uploadEvent("wallet_sign_set_password_start") {}
        reportBtmCustomModule("a24331.b353402.c096435.d0", null)
    }

    /**
     * Only result and code vary. error_message is "" in both the event and the BTM params.
     */
    open fun uploadSetPwdResult(code: String, isSuccess: Boolean) {
        val errorMessage = ""
        uploadEvent("wallet_sign_set_password_result") {
            it.safePut("result", if (isSuccess) "1" else "0")
            it.safePut("error_code", code)
            it.safePut("error_message", errorMessage)
        }

        val params = JSONObject()
        params.safePut("result", if (isSuccess) "1" else "0")
        params.safePut("error_code", code)
        params.safePut("error_message", "")
        reportBtmCustomModule("a24331.b353402.c439625.d0", params)
    }

    /**
     * Sends an event only, with a numeric error_code and no BTM report.
     */
    fun monitorLoginException(errorCode: Long) {
        uploadEvent("wallet_sign_login_exception") {
            it.safePut("error_code", errorCode)
        }
    }

    // 点击去绑卡链接
    open fun uploadGoBindCard(enterFrom: String) {
        // The same enter_from value goes to the event and to the BTM custom module.
        uploadEvent("wallet_sign_addcard_start") {
            it.safePut("enter_from", enterFrom)
        }
        val params = JSONObject()
        params.safePut("enter_from", enterFrom)
        reportBtmCustomModule("a24331.b353402.c048139.d0", params)
    }

    /**
     * All three caller strings are passed as given to both the event and the BTM report.
     */
    open fun uploadBindCardResult(result: String, pageForm: String, isSetPassword: String) {
        uploadEvent("wallet_orderqueue_setup_addcard_result") {
            it.safePut("result", result)
            it.safePut("page_form", pageForm)
            it.safePut("is_set_password", isSetPassword)
        }
        val params = JSONObject()
        params.safePut("result", result)
        params.safePut("page_form", pageForm)
        params.safePut("is_set_password", isSetPassword)
        reportBtmCustomModule("a24331.b353402.c52972.d0", params)
    }

    /**
     * Monitors Lynx readiness for bind card under the fixed scene "bind_card". The result code and
     * duration are numbers, and no BTM report is sent.
     */
    fun uploadBindCardMonitor(resultCode: Int, duration: Int) {
        val scene = "bind_card"
        uploadEvent("wallet_sdk_webcast_lynx_ready_status") {
            it.safePut("scene", scene)
            it.safePut("result", resultCode)
            it.safePut("duration", duration)
        }
    }

    /**
     * Overall sign result, with the same four fields in the event and the BTM report. result is
     * derived from isSuccess as "1" or "0".
     */
    open fun uploadSignResult(status: String, code: String, msg: String, isSuccess: Boolean) {
        uploadEvent("wallet_withhold_open_result") {
            it.safePut("result", if (isSuccess) "1" else "0")
            it.safePut("status", status)
            it.safePut("error_code", code)
            it.safePut("error_message", msg)
        }

        val params = JSONObject()
        params.safePut("result", if (isSuccess) "1" else "0")
        params.safePut("status", status)
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
        reportBtmCustomModule("a24331.b353402.c07531.d0", params)
    }

    /**
     * Sends a popup impression event only, carrying the shown content.
     */
    fun uploadHomePageDialogShow(content: String) {
        uploadEvent("deposit_free_coupon_pop_show") {
            it.safePut("content", content)
        }
    }

    /**
     * Sends the fail-tip popup impression as an event only, keyed by the dialog title.
     */
    fun uploadTipDialogShow(title: String) {
        uploadEvent("deposit_free_open_fail_pop_imp") {
            it.safePut("title", title)
        }
    }

    /**
     * Sends a fail-tip popup click event carrying the title and the chosen button.
     */
    fun uploadTipDialogClick(title: String, buttonName: String) {
        uploadEvent("deposit_free_open_fail_pop_click") {
            it.safePut("title", title)
            it.safePut("button_name", buttonName)
        }
    }

    fun uploadSwitchAccountAppAlive() {
        uploadEvent("wallet_sign_switch_account_app_alive") {}
    }

    /**
     * Shares its event name with uploadRecommendLoginHalfPop; the style value "recommend_switch"
     * tells them apart. activity_label is "" when the recommended account has no promotion.
     */
    final override fun uploadRecommendAccountHalfPop() {
        uploadEvent("wallet_cashier_switch_account_half_pop") {
            it.safePut(
                "activity_label",
                signInfoResponse?.recommend_user_info?.promotion_voucher_info?.promotion_desc ?: ""
            )
            it.safePut("current_account", signInfoResponse?.user_info?.app_user_info?.nick_name ?: "")
            it.safePut("current_uid", signInfoResponse?.user_info?.uid)
            it.safePut("recommend_account", signInfoResponse?.recommend_user_info?.app_user_info?.nick_name)
            it.safePut("style", "recommend_switch")
        }
    }

    /**
     * Same event as the switch half pop, but with style "recommend_login" and no activity_label.
     */
    final override fun uploadRecommendLoginHalfPop() {
        signInfoResponse?.user_info
        uploadEvent("wallet_cashier_switch_account_half_pop") {
            it.put("current_account", signInfoResponse?.user_info?.app_user_info?.nick_name ?: "")
            it.safePut("current_uid", signInfoResponse?.user_info?.uid)
            it.put("recommend_account", signInfoResponse?.recommend_user_info?.app_user_info?.nick_name)
            it.safePut("style", "recommend_login")
        }
    }

    /**
     * Both half-pop click methods share one event name and differ only in style. button_name is
     * the caller's click type.
     */
    final override fun recommendAccountHalfPopClick(clickType: String) {
        uploadEvent("wallet_cashier_switch_account_half_click") {
            it.safePut("button_name", clickType)
            it.safePut("current_uid", signInfoResponse?.user_info?.uid)
            it.safePut("style", "recommend_switch")
        }
    }

    final override fun recommendLoginHalfPopClick(clickType: String) {
        uploadEvent("wallet_cashier_switch_account_half_click") {
            it.safePut("button_name", clickType)
            it.safePut("current_uid", signInfoResponse?.user_info?.uid)
            it.safePut("style", "recommend_login")
        }
    }

    /**
     * result is "1" when true and "0" otherwise; the error code and message are passed through as
     * given.
     */
    fun uploadSwitchAccountResult(errorCode: String?, errorMsg: String?, result: Boolean) {
        uploadEvent("wallet_sign_switch_account_result") {
            it.safePut("result", if (result) "1" else "0")
            it.safePut("error_code", errorCode)
            it.safePut("error_message", errorMsg)
        }
    }

    /**
     * Empty hooks for subclasses. The base class reports nothing for panel or protocol changes.
     */
    open fun onPanelShow() {
    }

    open fun onPanelHide() {
    }

    open fun onPanelDismiss() {
    }

    open fun onProtocolChecked(protocolName: String) {
    }

    /**
     * Impression of the withhold open page. The pay type list is serialized once and the same
     * array is put into both the event and the BTM page params.
     */
    fun uploadWithholdOpenPage() {
        val payTypeList = JSONArray().apply {
            signInfoResponse?.sign_information?.pay_type_list?.forEach {
                this.put(CJPayJsonParser.toJsonObject(it))
            }
        }

        uploadEvent("wallet_withhold_open_page_imp") {
            it.safePut(
                "promotion_desc",
                signInfoResponse?.promotion_voucher_info?.promotion_desc
            )
            it.safePut(
                "merchant_name",
                signInfoResponse?.sign_information?.merchant_name
            )
            it.safePut("byte_sub_pay_list", payTypeList)
            it.safePut("button_name", signInfoResponse?.confirm_sign_button)
            it.safePut("button_action", signInfoResponse?.sign_information?.button_action)
        }

        val btmParams = JSONObject().apply {
            this.safePut(
                "promotion_desc",
                signInfoResponse?.promotion_voucher_info?.promotion_desc
            )
            this.safePut(
                "merchant_name",
                signInfoResponse?.sign_information?.merchant_name
            )
            this.safePut("byte_sub_pay_list", payTypeList)
            this.safePut("button_name", signInfoResponse?.confirm_sign_button)
            this.safePut("button_action", signInfoResponse?.sign_information?.button_action)
        }
        // This code goes through reportBtmEvent, which also sets the page BTM and reports a page
        // show. It is a page-level report, not a module report.
        val SIGN_PAGE_IMPRE = "a24331.b353402.c0.d0"
        reportBtmEvent(SIGN_PAGE_IMPRE, btmParams)
    }

    /**
     * A BTM click is sent only when btmPoint is non-null. autoFinish becomes needLight, which
     * decides whether a jump-source token is created.
     */
    fun uploadWithholdOpenPageClick(buttonName: String, click: String, btmPoint: String?, autoFinish: Boolean) {
        uploadEvent("wallet_withhold_open_page_click") {
            it.safePut("button_name", buttonName)
            it.safePut("button_action", signInfoResponse?.sign_information?.button_action)
            it.safePut("click", click)
        }

        if (btmPoint != null) {
            val params = JSONObject().apply {
                this.safePut("button_name", buttonName)
                this.safePut(
                    "button_action",
                    signInfoResponse?.sign_information?.button_action
                )
                this.safePut("click", click)
            }
            reportBtmModuleEvent("btm_module_click", btmPoint, params, autoFinish)
        }
    }

    /**
     * The caller picks the event name. The BTM click, when btmPoint is given, always requests a
     * jump-source token.
     */
    fun uploadAgreementPopClick(event: String, btmPoint: String?) {
        uploadEvent(event) {}
        if (btmPoint != null) {
            reportBtmModuleEvent("btm_module_click", btmPoint, null, true)
        }
    }

    // 开通页优惠券点击信息
    fun uploadDiscountPageClick(buttonName: String, light: String?) {
        uploadEvent("wallet_withhold_open_discount_page_click") {
            it.safePut("button_name", buttonName)
        }
        // light is the BTM code here. When it is null, only the event is sent.
        if (light != null) {
            val btmEventParams = JSONObject()
            btmEventParams.safePut("button_name", buttonName)
            reportBtmModuleEvent("btm_module_click", light, btmEventParams, true)
        }
    }

    /**
     * Pop impression event. A BTM module show is sent only when light is non-null, and it always
     * requests a token.
     */
    fun uploadAgreementPopShow(light: String?) {
        uploadEvent("wallet_withhold_open_agreement_pop_show") {}
        if (light != null) {
            reportBtmModuleEvent("btm_module_show", light, null, true)
        }
    }

    // 开通页 曝光点
    fun uploadDiscountPageShow(light: String?) {
        // button_name comes from the response's confirm button text, in both the event and the
        // optional BTM show.
        uploadEvent("wallet_withhold_open_discount_page_imp") {
            it.safePut("button_name", signInfoResponse?.confirm_sign_button)
        }
        if (light != null) {
            val btmParams = JSONObject().apply {
                this.safePut("button_name", signInfoResponse?.confirm_sign_button)
            }
            reportBtmModuleEvent("btm_module_show", light, btmParams, true)
        }
    }

    /**
     * Merges caller params over the common fields, copying the keys afterwards so caller values
     * win. For example, uploadStdWithholdOpenPage's asset type string replaces the serialized
     * choosePayType under choose_method.
     */
    fun reportBtmEvent(eventName: String?, params: JSONObject) {
        kotlin.runCatching {
            // Because runCatching is inline, this return exits reportBtmEvent itself. With no
            // pageView, nothing is reported and nothing is logged.
            val hostView: View = pageView ?: return

            // The page BTM is set first; then params are attached to the found page and the page
            // show is reported.
            CJBtmUtils.setPageBtm(hostView, eventName)
            val finalParams = buildCommonLogParams()

            // The iterator is treated as nullable, and each null key is skipped, so only non-null
            // keys are copied.
            val keys: MutableIterator<String?>? = params.keys()
            keys?.let {
                while (keys.hasNext()) {
                    val key = keys.next()
                    key?.let {
                        finalParams.safePut(key, params.opt(key))
                    }
                }
            }

            val page = CJPageFinder().via(hostView)
            CJBtmUtils.setPageParams(page, finalParams)
            CJBtmUtils.reportPageShow(hostView)
        }.onFailure {
            CJStdLogger.e("CJPaySignOnlyLogger", "reportBtmEvent", it.stackTraceToString())
        }
    }

    /**
     * Custom module reports always pass needLight true, so each one also requests a jump-source
     * token.
     */
    fun reportBtmCustomModule(btm: String, params: JSONObject?) {
        reportBtmModuleEvent("btm_module_custom", btm, params, true)
    }

    /** The standard report of the credit sign page: the custom module report of [eventCode]. */
    fun reportBdpayStandardData(eventCode: String, content: JSONObject?) = reportBtmCustomModule(eventCode, content)

    /** The module report of the credit sign page: [eventCode] for the module [eventModuleCode]. */
    fun reportBdpayModuleData(eventCode: String, eventModuleCode: String, content: JSONObject?, needLight: Boolean) =
        reportBtmModuleEvent(eventCode, eventModuleCode, content, needLight)

    /**
     * Event fields are layered in order: common params, then choose_method from the first asset's
     * type, then caller params, then the BTM codes resolved for btm on the page. A later layer
     * replaces an earlier one; for example, stdUploadWithholdOpenPageClick's chosen-asset
     * choose_method replaces the first-asset value.
     */
    fun reportBtmModuleEvent(
        eventName: String,
        btm: String,
        params: JSONObject?,
        needLight: Boolean
    ) {
        kotlin.runCatching {
            val page = CJPageFinder().via(pageView)
            val codeMap = CJBtmUtils.getBtmParams(btm, page)
            uploadEvent(eventName) { event ->
                val assetType = signInfoResponse?.sign_information?.first_asset_info
                    ?.asset_meta_info?.asset_type ?: ""

                event.safePut("choose_method", assetType)
                event.safePutAll(params)
                codeMap?.forEach { entry ->
                    event.safePut(entry.key.toString(), entry.value)
                }
            }

            // Creates a jump-source token for btm on the current page, after the event has been
            // sent. The call is skipped if the BTM service is null.
            if (needLight) {
                val pageCode = CJPageFinder().via(pageView)
                CJBtmUtils.getBtmService()?.createJumpSourceBtmToken(btm, pageCode, null)
            }
        }.onFailure {
            CJStdLogger.e("CJPaySignOnlyLogger", "reportBtmEvent", it.stackTraceToString())
        }
    }

    /**
     * merchantId falls back to the outer host context when hostInfo's value is null or empty.
     * appId is taken from hostInfo with no fallback.
     */
    fun buildCommonLogParams(): JSONObject {
        val logParams = CJPayParamsUtils.getCommonLogParams(
            if (hostInfo?.merchantId.isNullOrEmpty()) CJOuterHostInfo.getCJContext().merchantId else hostInfo?.merchantId,
            hostInfo?.appId
        )
        // Checked in order, so a new user is "new_user" even with an empty pay type list. An old
        // user with pay types gets "old_paytype".
        val payTypeNumImpre = when {
            signInfoResponse?.user_info?.is_new_user == true -> "new_user"
            signInfoResponse?.sign_information?.pay_type_list.isNullOrEmpty() -> "old_nopaytype"
            else -> "old_paytype"
        }

        // Both the key and the value come from CJSignHelper for this bean and are stored as a
        // single entry further below.
        val (pageType, pageName) = CJSignHelper.getSignParamPair(outerPayBean)

        val payTypes = JSONArray().apply {
            signInfoResponse?.sign_information?.pay_type_list?.forEach { payType ->
                this.put(CJPayJsonParser.toJsonObject(payType))
            }
        }

        val defaultPayType = signInfoResponse?.sign_information?.first_pay_type_info

        val activityLabel = JSONArray().apply {
            signInfoResponse?.promotion_voucher_info?.promotion_activitys?.forEach {
                this.put(CJPayJsonParser.toJsonObject(it))
            }
        }

        // Uses outerAppId when it is non-empty, and otherwise outerAidInLetter.
        val outerAid = outerPayBean?.outerAppId?.takeIf { it.isNotEmpty() } ?: outerPayBean?.outerAidInLetter

        logParams.also {
            it.safePut("outer_aid", outerAid)

            // 协议签约项目名
            it.safePut(
                "withhold_project",
                signInfoResponse?.sign_information?.service_name ?: ""
            )
            it.safePut("byte_sub_pay_list", payTypes)
            // Serialized first pay type. For AP sign, or when there is no bean, this is later
            // replaced by the first asset's type string.
            it.safePut("default_method", CJPayJsonParser.toJsonObject(defaultPayType))
            it.safePut("choose_method", CJPayJsonParser.toJsonObject(choosePayType))
            it.safePut("activity_label", activityLabel)
            it.safePut("page_imptype", payTypeNumImpre)
            it.safePut(
                "template_id",
                signInfoResponse?.sign_information?.template_id ?: ""
            )
            // "3" only for credit sign-only beans; a null bean gets "2".
            it.safePut(
                "cashier_style",
                if (outerPayBean?.isCreditSignOnly == true) "3" else "2"
            )
            it.safePut("is_bind_mobile", signInfoResponse?.user_info?.mobile ?: "")
            it.safePut("haspass", signInfoResponse?.user_info?.pwd_status ?: "")
            it.safePut(
                "is_bankcard",
                signInfoResponse?.sign_information?.button_action ?: ""
            )
            it.safePut(pageType, pageName)

            it.safePut(
                "current_account_exposure",
                if (signInfoResponse?.user_info?.app_user_info != null) "1" else "0"
            )
            it.safePut(
                "rec_account_exposure",
                if (signInfoResponse?.recommend_user_info?.app_user_info != null) "1" else "0"
            )
            it.safePut(
                "rec_account_activity_label",
                signInfoResponse?.recommend_user_info?.promotion_voucher_info?.promotion_desc ?: ""
            )

            // "1" when the activity's intent has FLAG_ACTIVITY_CLEAR_TOP set. A null activity or
            // intent gives "0".
            it.safePut(
                "is_switch",
                if (activity?.intent?.run { (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 } == true) "1" else "0"
            )
            it.safePut("is_refresh", if (isRefresh) "1" else "0")
            it.safePut("source", "sign")
            it.safePut("pay_source", outerPayBean?.paySource ?: "")
        }

        // yx_top_title joins promotion_prefix then promotion_desc, and is "" without voucher info.
        // is_paymethod is "1" when a first asset exists.
        logParams.apply {
            this.safePut(
                "yx_top_title",
                signInfoResponse?.promotion_voucher_info?.run {
                    this.promotion_prefix + this.promotion_desc
                } ?: ""
            )
            this.safePut(
                "is_paymethod",
                if (signInfoResponse?.sign_information?.first_asset_info != null) "1" else "0"
            )
        }

        // 以下info字段冲突以后面为准
        logParams.apply {
            // For example, a trace_params entry named "source" would replace the "sign" value set
            // above.
            this.safePutAll(signInfoResponse?.trace_params)
        }

        // Only a null bean or an AP-sign bean gets past here. Those get sign_page_source from the
        // bean's "page_source" extra and have default_method replaced by the first asset's type
        // string, or "" when there is none.
        if (outerPayBean != null && !outerPayBean.isBdPayAPSign) {
            return logParams
        }
        logParams.safePut(
            "sign_page_source",
            outerPayBean?.getExtraParam("page_source")
        )
        logParams.safePut(
            "default_method",
            signInfoResponse?.sign_information?.first_asset_info?.asset_meta_info?.asset_type
                ?: ""
        )

        return logParams
    }

    fun uploadCheckAgainPop() {
        uploadEvent("wallet_withhold_sign_double_check_pop_imp") {}
    }

    fun uploadCheckAgainPopClick(buttonName: String) {
        uploadEvent("wallet_withhold_sign_double_check_pop_click") {
            it.safePut("button_name", buttonName)
        }
    }

    /**
     * Returns an empty array when any step of the retain chain is null. Each message is serialized
     * to a JSON object.
     */
    fun buildRetainMsgList(): JSONArray {
        val retainMsgList = JSONArray()
        signInfoResponse?.retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info?.retain_msg_list?.let {
            it.forEach { retainMessage ->
                retainMsgList.put(CJPayJsonParser.toJsonObject(retainMessage))
            }
        }
        return retainMsgList
    }

    /** Sends [eventName] with the common fields, then what [doExtra] adds. */
    fun uploadEvent(eventName: String, doExtra: (JSONObject) -> Unit) = UploadEventParams(this).invoke(eventName, doExtra)

    /**
     * The retain list is rebuilt from signInfoResponse on every call.
     */
    fun uploadRetainPageShow(popType: String) {
        uploadEvent("wallet_o_cashier_keep_pop_show") {
            it.safePut("pop_type", popType)
            it.safePut("retain_msg_list", buildRetainMsgList())
        }
    }

    /**
     * is_close is the inverse of isConfirm: a confirm sends "0" and a close sends "1".
     */
    fun uploadRetainPageClick(buttonName: String, isConfirm: Boolean) {
        val isClose = if (isConfirm) "0" else "1"
        uploadEvent("wallet_o_cashier_keep_pop_click") {
            it.safePut("button_name", buttonName)
            it.safePut("is_close", isClose)
            it.safePut("retain_msg_list", buildRetainMsgList())
        }
    }

    fun uploadConfirmCallback() {
        // Event only, with no extra fields.
        uploadEvent("wallet_sign_confirm_callback_action") {}
    }

    // 标准化签约项目专用埋点
    fun stdUploadSignResult(status: String, code: String, msg: String, assetInfo: AssetInfo?) {
        val isSuccess = true
        uploadEvent("wallet_withhold_open_result") {
            it.safePut("result", if (isSuccess) "1" else "0")
            it.safePut("status", status)
            it.safePut("error_code", code)
            it.safePut("error_message", msg)
            it.safePut("choose_method", assetInfo?.asset_meta_info?.asset_type ?: "")
        }
    }

    /**
     * Standard-sign impression. byte_sub_pay_list comes from specified_sort_asset_infos rather
     * than pay_type_list, and btm is the page code passed to reportBtmEvent.
     */
    fun uploadStdWithholdOpenPage(assetInfo: AssetInfo?, btm: String) {
        val specifiedSortAssetInfos = JSONArray().apply {
            this@CJPaySignOnlyLogger.signInfoResponse?.sign_information?.specified_sort_asset_infos?.forEach {
                put(CJPayJsonParser.toJsonObject(it))
            }
        }

        this.uploadEvent(
            "wallet_withhold_open_page_imp"
        ) { json ->
            json.safePut(
                "merchant_name",
                signInfoResponse?.sign_information?.merchant_name
            )

            json.safePut(
                "byte_sub_pay_list",
                specifiedSortAssetInfos
            )

            json.safePut(
                "choose_method",
                assetInfo?.asset_meta_info?.asset_type ?: ""
            )

            json.safePut(
                "button_name",
                signInfoResponse?.confirm_sign_button
            )

            json.safePut(
                "promotion_desc",
                signInfoResponse?.promotion_voucher_info?.promotion_desc
            )

            // Exposure is "1" only when both protocol lists are non-empty and active_tick equals
            // "1". For example, non-empty names with empty protocol_info give "0", and a null
            // active_tick also gives "0".
            val assetList = signInfoResponse?.protocol_group_names
            val protocolList = signInfoResponse?.protocol_info
            val hasProtocolInfo = assetList?.isNotEmpty() == true && protocolList?.let { it.isNotEmpty() } == true
            val protocolExposure = if (
                hasProtocolInfo && signInfoResponse?.sign_information?.active_tick.equals("1")
            ) "1" else "0"
            json.safePut("agreement_checkbox_exposure", protocolExposure)
        }
        // The BTM page params leave out agreement_checkbox_exposure but keep the other fields of
        // the event.
        val params = JSONObject().apply {
            this.safePut(
                "promotion_desc",
                signInfoResponse?.promotion_voucher_info?.promotion_desc
            )
            this.safePut(
                "merchant_name",
                signInfoResponse?.sign_information?.merchant_name
            )
            this.safePut("byte_sub_pay_list", specifiedSortAssetInfos)
            this.safePut("choose_method", assetInfo?.asset_meta_info?.asset_type ?: "")
            this.safePut("button_name", signInfoResponse?.confirm_sign_button)
        }
        reportBtmEvent(btm, params)
    }

    fun stdUploadWithholdOpenPageClick(buttonName: String, click: String, btmPoint: String?, autoFinish: Boolean) {
        // The chosen asset is looked up once and shared by the event and the BTM params. It is
        // null when signInfoResponse is null.
        val assetInfo = signInfoResponse?.let {
            CJSignHelper.findChosenAssetInfo(it)
        }
        this.uploadEvent("wallet_withhold_open_page_click") { json ->
            json.safePut(
                "promotion_desc",
                signInfoResponse?.promotion_voucher_info?.promotion_desc
            )
            json.safePut("button_name", buttonName)
            json.safePut("button_action", signInfoResponse?.sign_information?.button_action)
            json.safePut("choose_method", assetInfo?.asset_meta_info?.asset_type ?: "")

            // The same exposure rule as in uploadStdWithholdOpenPage, recomputed from the current
            // response.
            val assetList = signInfoResponse?.protocol_group_names
            val protocolList = signInfoResponse?.protocol_info
            val hasProtocolInfo = assetList?.isNotEmpty() == true && protocolList?.let { it.isNotEmpty() } == true

            val protocolExposure = if (
                hasProtocolInfo && signInfoResponse?.sign_information?.active_tick.equals("1")
            ) "1" else "0"
            json.safePut("agreement_checkbox_exposure", protocolExposure)
            json.safePut("click", click)
        }

        // The BTM click carries the chosen-asset choose_method, which replaces the first-asset
        // value in reportBtmModuleEvent. autoFinish controls the token.
        if (btmPoint != null) {
            val params = JSONObject().apply {
                this.safePut(
                    "promotion_desc",
                    signInfoResponse?.promotion_voucher_info?.promotion_desc
                )
                this.safePut("button_name", buttonName)
                this.safePut(
                    "button_action",
                    signInfoResponse?.sign_information?.button_action
                )
                this.safePut("choose_method", assetInfo?.asset_meta_info?.asset_type ?: "")
                this.safePut("click", click)
            }
            reportBtmModuleEvent(
                "btm_module_click",
                btmPoint,
                params,
                autoFinish
            )
        }
    }
}
