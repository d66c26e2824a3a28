/*
 * Holds face verification data that wraps VerifyUrlParams. isValid checks the required URL fields
 * and passes configuration_params to a private checker whose rules depend on is_signed.
 */
package com.android.ttcjpaysdk.verify.data

import org.json.JSONObject

class DyVerifyFace(
    var verify_url_params: VerifyUrlParams = VerifyUrlParams()
) : DyVerifyBase() {

    fun isValid(): Boolean {
        return verify_url_params.member_biz_order_no.isNotBlank() &&
                verify_url_params.live_route.isNotBlank() &&
                verify_url_params.is_signed.isNotBlank() &&
                verify_url_params.source.isNotBlank() &&
                isConfigurationParamsValid(
                    verify_url_params.configuration_params,
                    verify_url_params.is_signed == "1"
                )
    }

    private fun isConfigurationParamsValid(configurationParamsStr: String?, isSigned: Boolean): Boolean {
        if (configurationParamsStr.isNullOrBlank()) {
            return false
        }
        return try {
            // When signed, any non-blank string passes without being parsed as JSON.
            if (isSigned) {
                return true
            }
            // When unsigned, the string must parse as a JSON object with non-blank agreement_desc
            // and agreement_url; a parse failure is caught below and gives false.
            val agreementDesc = JSONObject(configurationParamsStr).optString("agreement_desc")
            val agreementUrl = JSONObject(configurationParamsStr).optString("agreement_url")
            return agreementDesc.isNotBlank() && agreementUrl.isNotBlank()
        } catch (e: Exception) {
            false
        }
    }
}
