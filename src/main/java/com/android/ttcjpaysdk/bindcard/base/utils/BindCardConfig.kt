/*
 * A thin facade for the bind-card pages. The host comes straight from BindCardCommonInfoUtil, and
 * the background flag is read from the settings singleton on every call.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager

/** The bind-card pages' configuration: the flow's host, and the look the settings choose. */
object BindCardConfig {
    @JvmStatic
    fun getHostInfo(): CJPayHostInfo = BindCardCommonInfoUtil.getHostInfo()

    /** The password page's other background (setting "cjpay_bindcard_ui_config".use_alt_background). */
    @JvmStatic
    fun useAltBackground(): Boolean = CJPaySettingsManager.getInstance().bindCardUIConfig.use_alt_background
}
