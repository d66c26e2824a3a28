/*
 * Reports analytics for the credit sign flow by overriding the hooks of CJPaySignOnlyLogger.
 * Start, bind-card and result hooks send a named event through uploadEvent and then a record with
 * a fixed code through reportBdpayStandardData. Result hooks always send the named event with the
 * real outcome, but send the standard record only when the step succeeded. Panel and protocol
 * hooks send only reportBdpayModuleData, with a payload built from page_type "0", the entries of
 * CJSignHelper.toBaseMap(outerPayBean) and, once signInfoResponse is set, the entries of
 * CJSignHelper.toSignInfoMap. The last two methods send only a named event.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import org.json.JSONObject

/**
 * Passes null as the parent's third constructor argument; outerPayBean and signInfoResponse, as
 * read in the methods below, are the parent's properties.
 */
class CJPayCreditSignStdLogger(info: CJPayHostInfo?, outerPayBean: CJOuterPayBean?) : CJPaySignOnlyLogger(info, outerPayBean, null) {
    override fun uploadStartAuth() {
        // The empty lambda adds no keys, so only the event name goes out; the standard record that
        // follows has no content object.
        uploadEvent("wallet_sign_auth_start") { }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c31801.d0",
                content = null
        )
    }

    override fun uploadStartSetPwd() {
        uploadEvent("wallet_sign_set_password_start") { }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c12841.d0",
                content = null
        )
    }

    override fun uploadStartVerify() {
        uploadEvent("wallet_sign_risk_start") { }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c12845.d0",
                content = null
        )
    }

    override fun onPanelDismiss() {
        // The payload is built in the same order as the other panel reports: page type, then base
        // entries, then sign-info entries.
        val content = JSONObject().apply {
            safePut("page_type", "0")
            CJSignHelper.toBaseMap(outerPayBean).forEach { (key, value) ->
                safePut(key, value)
            }
            // signInfoResponse may still be null here, and then the sign-info entries are left out
            // and only the base entries are sent.
            signInfoResponse?.let { query ->
                CJSignHelper.toSignInfoMap(query).forEach { (key, value) ->
                    safePut(key, value)
                }
            }
        }
        // The trailing true is positional after named arguments, which Kotlin accepts only while
        // each named argument sits in its own parameter slot; reordering them would stop this
        // compiling.
        reportBdpayModuleData(
                eventCode = "btm_page_show",
                eventModuleCode = "a0578121.b72551.c0.d0",
                content = content,
                true
        )
    }

    override fun onPanelShow() {
        val content = JSONObject().apply {
            safePut("page_type", "0")
            // Walks four nullable links to the bottom retain button text; a null at any step gives
            // "", so button_name is always present.
            safePut("button_name", signInfoResponse?.retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info?.bottom_retain_button_text ?: "")
            CJSignHelper.toBaseMap(outerPayBean).forEach { (key, value) ->
                safePut(key, value)
            }
            signInfoResponse?.let { query ->
                CJSignHelper.toSignInfoMap(query).forEach { (key, value) ->
                    safePut(key, value)
                }
            }
        }
        reportBdpayModuleData(
                eventCode = "btm_module_click",
                eventModuleCode = "a0578121.b72551.c54003.d59009",
                content = content,
                true
        )
    }

    override fun onPanelHide() {
        val content = JSONObject().apply {
            safePut("page_type", "0")
            // Same chain as in onPanelShow but reads the top button text, which sets this report
            // apart from the show report.
            safePut("button_name", signInfoResponse?.retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info?.top_retain_button_text ?: "")
            CJSignHelper.toBaseMap(outerPayBean).forEach { (key, value) ->
                safePut(key, value)
            }
            signInfoResponse?.let { query ->
                CJSignHelper.toSignInfoMap(query).forEach { (key, value) ->
                    safePut(key, value)
                }
            }
        }
        reportBdpayModuleData(
                eventCode = "btm_module_click",
                eventModuleCode = "a0578121.b72551.c54003.d57185",
                content = content,
                true
        )
    }

    override fun uploadGoBindCard(enterFrom: String) {
        // enter_from goes into both the named event and the standard record below, so the two
        // carry the same source.
        uploadEvent("wallet_sign_addcard_start") {
            it.safePut("enter_from", enterFrom)
        }
        val content = JSONObject().apply {
            safePut("enter_from", enterFrom)
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c55064.d0",
                content = content
        )
    }

    override fun onProtocolChecked(protocolName: String) {
        val content = JSONObject().apply {
            safePut("page_type", "0")
            // Looks up the display name for protocolName; an unknown name, a missing map or a
            // missing response all give "".
            safePut("button_name", signInfoResponse?.protocol_group_names?.get(protocolName) ?: "")
            CJSignHelper.toBaseMap(outerPayBean).forEach { (key, value) ->
                safePut(key, value)
            }
            signInfoResponse?.let { query ->
                CJSignHelper.toSignInfoMap(query).forEach { (key, value) ->
                    safePut(key, value)
                }
            }
        }
        reportBdpayModuleData(
                eventCode = "btm_module_click",
                eventModuleCode = "a0578121.b72551.c81936.d11781",
                content = content,
                true
        )
    }

    override fun uploadSetPwdResult(errorCode: String, success: Boolean) {
        uploadEvent("wallet_sign_set_password_result") {
            it.safePut("result", if (success) "1" else "0")
            it.safePut("error_code", errorCode)
            // This hook gets no message parameter, so error_message is always sent as "".
            it.safePut("error_message", "")
        }
        // A failure stops after the named event: success=false sends result "0" but no standard
        // record.
        if (!success) return
        val content = JSONObject().apply {
            // result can be fixed at "1" because only the success path reaches this point.
            safePut("result", "1")
            safePut("error_code", errorCode)
            safePut("error_message", "")
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c88139.d0",
                content = content
        )
    }

    override fun uploadAuthResult(errorCode: String, errorMessage: String, success: Boolean) {
        uploadEvent("wallet_sign_auth_result") {
            it.safePut("result", if (success) "1" else "0")
            it.safePut("error_code", errorCode)
            it.safePut("error_message", errorMessage)
        }
        if (!success) return
        val content = JSONObject().apply {
            safePut("result", "1")
            safePut("error_code", errorCode)
            safePut("error_message", errorMessage)
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c91942.d0",
                content = content
        )
    }

    override fun uploadBindCardResult(
            result: String,
            pageForm: String,
            isSetPassword: String
    ) {
        // Unlike the boolean hooks, result arrives as a string and is forwarded unchanged in the
        // named event.
        uploadEvent("wallet_orderqueue_setup_addcard_result") {
            it.safePut("result", result)
            it.safePut("page_form", pageForm)
            it.safePut("is_set_password", isSetPassword)
        }
        // This is a string comparison, so only exactly "1" counts as success; "0", "" or "true"
        // all return here after the named event.
        if (result != "1") return
        val content = JSONObject().apply {
            safePut("result", "1")
            safePut("page_form", pageForm)
            safePut("is_set_password", isSetPassword)
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c55373.d0",
                content = content
        )
    }

    override fun uploadVerifyResult(errorCode: String, errorMessage: String, success: Boolean) {
        uploadEvent("wallet_sign_risk_result") {
            it.safePut("result", if (success) "1" else "0")
            it.safePut("error_code", errorCode)
            it.safePut("error_message", errorMessage)
        }
        // As in the other result hooks, failures are sent only through the named event; for
        // example, success=false with errorCode "E1" sends result "0" and "E1" and nothing more.
        if (!success) return
        val content = JSONObject().apply {
            safePut("result", "1")
            safePut("error_code", errorCode)
            safePut("error_message", errorMessage)
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c85309.d0",
                content = content
        )
    }

    override fun uploadSignResult(
            status: String,
            errorCode: String,
            errorMessage: String,
            success: Boolean
    ) {
        // Besides result and the error fields, this is the only result hook that also carries
        // status, in both the named event and the standard record.
        uploadEvent("wallet_withhold_open_result") {
            it.safePut("result", if (success) "1" else "0")
            it.safePut("status", status)
            it.safePut("error_code", errorCode)
            it.safePut("error_message", errorMessage)
        }
        // The standard record is sent only when success is true.
        if (!success) return
        val content = JSONObject().apply {
            safePut("result", "1")
            safePut("status", status)
            safePut("error_code", errorCode)
            safePut("error_message", errorMessage)
        }
        reportBdpayStandardData(
                eventCode = "a0578121.b44719.c63204.d0",
                content = content
        )
    }

    /** The host login ended in success after [duration] ms. */
    fun logLoginResult(duration: Long) {
        uploadEvent("wallet_sign_login_result") {
            it.safePut("result", "1")
            // duration is passed as a Long rather than as a string like the other fields, and
            // result is fixed at "1" because this method has no failure input.
            it.safePut("duration", duration)
        }
    }

    /** The sign page closed. */
    fun logPageExit() {
        // There is no standard or module record for page exit, only the named event.
        uploadEvent("wallet_withhold_open_page_exit") { }
    }
}
