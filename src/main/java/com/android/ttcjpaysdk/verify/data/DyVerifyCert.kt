/*
 * Holds certificate-signing verification data: prompt texts, signing factors and an optional
 * bottom button. Its validity also depends on the shared customized config held by DyVerifyCenter.
 */
package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.verify.base.DyVerifyCenter

class DyVerifyCert(
    var cert_dn: String? = "",
    var cert_sn: String? = "",
    var did: String = "",
    var sign_factor: String = "",
    var sign_factor_id: String = "",
    var title: String = "",
    var sub_title: String = "",
    var confirm_btn: String = "",
    var bottom_btn_action: String = "",
    var bottom_btn_text: String = ""
) : DyVerifyBase() {

    /**
     * Only the exact actions "change" or "cancel" with non-blank text pass, so any other action
     * string fails.
     */
    fun isBottomBtnActionValid(): Boolean {
        return (bottom_btn_action == "change" || bottom_btn_action == "cancel") && bottom_btn_text.isNotBlank()
    }

    fun isValid(): Boolean {
        if (merchant_id.isBlank() || app_id.isBlank()) {
            return false
        }

        val customConfig: CustomizedConfig? = DyVerifyCenter.customizedConfig

        // If needCertSign is true and signData is present, the step can run and is valid.
        if (customConfig != null && !customConfig.signData.isNullOrBlank()) {
            if (customConfig.needCertSign == true) {
                return true
            }
        }

        // This is reached with needCertSign true only when signData is null or blank, so signing
        // is required but there is no data; a null config or a false flag falls through to true.
        if (customConfig?.needCertSign == true) {
            return false
        }

        return true
    }
}
