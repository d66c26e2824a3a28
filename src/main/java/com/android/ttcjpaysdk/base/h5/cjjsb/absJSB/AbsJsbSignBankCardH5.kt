/*
 * Fixes the bridge name, input and output of ttcjpay.signBankCardH5. One input class serves every
 * action, so a call leaves each field it doesn't send at its default. The output's code and msg go
 * inside the answer's data, apart from the outer 1/0 code.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput

/** ttcjpay.signBankCardH5: the bank's sign web page (preload, open, openOverlay, releasePreload). */
abstract class AbsJsbSignBankCardH5 :
    AbsJSBMethod<AbsJsbSignBankCardH5.SignBankCardH5Input, AbsJsbSignBankCardH5.SignBankCardH5Output>() {

    final override fun getName(): String = "ttcjpay.signBankCardH5"

    /**
     * unused_release_time is the only numeric field and defaults to 0. enable_font_scale and
     * override_loading are strings like the rest, so a subclass must interpret their text.
     */
    class SignBankCardH5Input(
        var action: String = "",
        var preconnect_urls: String = "",
        var prefetch_urls: String = "",
        var unused_release_time: Long = 0,
        var overlay_schema: String = "",
        var bank_sign_url: String = "",
        var bank_sign_data: String = "",
        var bank_name: String = "",
        var return_url: String = "",
        var back_hook_action: String = "",
        var enable_font_scale: String = "",
        var override_loading: String = ""
    ) : IJSBParams

    class SignBankCardH5Output(
        var code: Int = 0,
        var msg: String = ""
    ) : JSBBaseOutput()
}
