/*
 * Asks the settings manager on every call for the unify_fetch_otp flag of cjpay_degrade_settings,
 * and gets false when the flag is unset.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager

/**
 * Whether the home page's unified OTP fetch (the fingerprint TOTP proofread it starts on open) is
 * turned off by the degrade settings; off unless the setting says so.
 */
class IsDegradeUnifyFetchOtp : () -> Boolean {
    override fun invoke(): Boolean =
        CJPaySettingsManager.getInstance().getSettingBoolean("cjpay_degrade_settings", "unify_fetch_otp", false)
}
