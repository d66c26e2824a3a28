/*
 * Builds tracking events for pre-verify steps and sends them through CJUnifyPayEventUtils. Every
 * report starts from buildEventParams, which fills a fresh JSONObject with the step's check name
 * and showNode; the report then adds its own fields before naming the event. Only onVerifyRes
 * derives part of the event name from the step type, through pageName.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.utils

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import org.json.JSONObject

/** The events of the pre-verify steps, each carrying the step's type and where it was opened from. */
object PreVerifyEventUtils {

    /**
     * A new object per call, so one event's fields never leak into another; pop_source is an empty
     * string when the start data had no "popSource".
     */
    fun buildEventParams(vm: UnifyPreVerifyBaseVM): JSONObject {
        return JSONObject().apply {
            safePut("check_type", vm.getPreVerifyType().toCheckName())
            safePut("pop_source", vm.showNode)
        }
    }

    /** The server's answer to a verify submission: [result] 1 passed, 0 failed; [time] the submission count. */
    fun onVerifyRes(vm: UnifyPreVerifyBaseVM, result: Int, code: String?, msg: String?, time: Int) {
        // For a password step the event is wallet_password_verify_page_result; a type without its
        // own page name puts its value in that place.
        val params = buildEventParams(vm)
        params.safePut("result", result)
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
        params.safePut("time", time)
        CJUnifyPayEventUtils.onEvent("wallet_${pageName(vm)}_verify_page_result", params)
    }

    /** The fingerprint step started; [popupFlag] "1" when the settings show the fingerprint dialog. */
    fun reportFpPopup(vm: UnifyPreVerifyBaseVM, popupFlag: String) {
        val params = buildEventParams(vm)
        params.safePut("is_popup", popupFlag)
        CJUnifyPayEventUtils.onEvent("wallet_fingerprint_verify_page_imp", params)
    }

    /** A fingerprint result arrived; [count] results so far in this dialog. */
    fun reportFpValidateResult(vm: UnifyPreVerifyBaseVM, count: Int) {
        val params = buildEventParams(vm)
        params.safePut("time", count)
        CJUnifyPayEventUtils.onEvent("wallet_fingerprint_verify_page_validate", params)
    }

    /**
     * Unlike onVerifyRes, errorCode is an Int and errorMsg cannot be null; result and count are
     * reported exactly as given.
     */
    fun reportFpPopupValidate(vm: UnifyPreVerifyBaseVM, result: Int, errorCode: Int, errorMsg: String, count: Int) {
        val params = buildEventParams(vm)
        params.safePut("result", result)
        params.safePut("error_code", errorCode)
        params.safePut("error_message", errorMsg)
        params.safePut("time", count)
        CJUnifyPayEventUtils.onEvent("wallet_fingerprint_verify_pop_validate_result", params)
    }

    /** The fingerprint dialog was left for the password ([reason]: the button or "系统取消"). */
    fun reportFpCancelClickVerify(vm: UnifyPreVerifyBaseVM, reason: String) {
        val params = buildEventParams(vm)
        params.safePut("button_name", reason)
        CJUnifyPayEventUtils.onEvent("wallet_fingerprint_verify_page_click", params)
    }

    /**
     * Only password and fingerprint have page names; every other type falls back to its value
     * string.
     */
    private fun pageName(vm: UnifyPreVerifyBaseVM): String = when (vm.getPreVerifyType()) {
        UnifyPreVerifyType.VERIFY_TYPE_PWD -> "password"
        UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT -> "fingerprint"
        else -> vm.getPreVerifyType().value
    }
}
