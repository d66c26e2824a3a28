/*
 * Declares the show and click events of the switch-account half panel for an implementer to
 * report; the click methods take the click type as text.
 */
package com.android.ttcjpaysdk.thirdparty.data

/** Events of the switch-account half panel (recommend another account or log in). */
interface CJPaySwitchAccountPanelLogger {
    fun uploadRecommendAccountHalfPop()

    fun uploadRecommendLoginHalfPop()

    fun recommendAccountHalfPopClick(clickType: String)

    fun recommendLoginHalfPopClick(clickType: String)
}
