/*
 * Returns the settings' replacement when the brand object has a non-empty verify_password_title,
 * else default. A missing setting, or a value that is not a JSONObject, also gives default.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager

/** Brand texts that the settings may replace ("cjpay_brand_promotion": {"verify_password_title": ...}). */
object CJPayBrandPromotionUtils {
    @JvmStatic
    fun getVerifyPasswordTitle(default: String): String {
        val brand = CJPaySettingsManager.getInstance().getValue("cjpay_brand_promotion") as? org.json.JSONObject
        return brand?.optString("verify_password_title").orEmpty().ifEmpty { default }
    }
}
