/*
 * Builds and sends the bind-card analytics events. Each report merges the common params (merchant
 * and app id of the current flow) with getBindCardExtra plus its own fields, and onEventV3 hands
 * the result to CJPayCallBackCenter. Keys from params are put last, so an event's own field
 * overrides a common one of the same name.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import org.json.JSONObject

/** The bind-card flow's analytics events. */
object CJPayBindCardLogUtils {
    /** Params every bind-card event carries: the flow's source and whether the sms agreement applies. */
    @JvmStatic
    fun getBindCardExtra(): JSONObject = JSONObject().apply {
        // The only field added here: the saved fetch_url bean's source mType, or -1 when no bean
        // or no source has been saved yet.
        safePut("bind_source", BindCardCommonInfoUtil.getBindCardInfoSPModel()?.sourceType?.mType ?: -1)
    }

    @JvmStatic
    fun onEventV3(event: String, commonParams: JSONObject?, params: JSONObject?) {
        // Copies commonParams through its text, so the caller's object is left untouched; null
        // starts from an empty object.
        val json = JSONObject(commonParams?.toString() ?: "{}")
        params?.keys()?.forEach { json.safePut(it, params.opt(it)) }
        CJPayCallBackCenter.getInstance().onEvent(event, json)
    }

    /** Whether the user is authenticated (0 yes) and must set a password (0 yes), and the third flag. */
    @JvmStatic
    @JvmOverloads
    fun reportBindcardAuthResult(
        isAuth: Int,
        isSetPwd: Int,
        flag: Int,
        type: ICJPayNormalBindCardService.SourceType? = null,
        isBindCardCallback: Boolean = false,
    ) {
        onEventV3("wallet_addbcard_isauth_result", common(), getBindCardExtra().apply {
            safePut("is_auth", isAuth)
            safePut("is_setpwd", isSetPwd)
            safePut("flag", flag)
            // source is written only when a type is passed; is_callback maps true to 1 and false
            // to 0.
            type?.let { safePut("source", it.mType) }
            safePut("is_callback", if (isBindCardCallback) 1 else 0)
        })
    }

    @JvmStatic
    fun reportSMSResult(needAuthorize: Int, hasMobile: Int) {
        onEventV3("wallet_addbcard_sms_result", common(), getBindCardExtra().apply {
            safePut("need_authorize", needAuthorize)
            safePut("has_mobile", hasMobile)
        })
    }

    @JvmStatic
    fun putSmsAgreementLog(params: JSONObject) {
        // Writes into the caller's own object, replacing any existing sms_agreement value.
        params.put("sms_agreement", 1)
    }

    /**
     * Reads the ids at call time, so events sent after updateMerchantId carry the new merchant.
     */
    private fun common() = CJPayParamsUtils.getCommonLogParams(BindCardCommonInfoUtil.getMerchantId(), BindCardCommonInfoUtil.getAppId())
}
