/*
 * Only onEntranceResult and onBindCardCancel must be implemented. With the defaults left alone, a
 * caller uses the Lynx page, is not unified, gets no card result and still has the result reported
 * to the host.
 */
package com.android.ttcjpaysdk.base.service

import org.json.JSONObject

/** Told by the bind-card flow how it goes. */
interface INormalBindCardCallback {
    /** The bind-card entrance answered; "0" means it failed to open. */
    fun onEntranceResult(result: String)

    /**
     * cancelReason is nullable, so a cancel may arrive without a reason.
     */
    fun onBindCardCancel(cancelReason: String?)

    /** Whether the flow runs its native pages rather than the Lynx page. */
    fun useNativeProcess(): Boolean = false

    /** A card was bound: its info, the member biz order number and the bind result extras. */
    fun onBindCardResult(bankCardInfo: JSONObject?, bizOrderNo: String?, extraInfo: JSONObject?) {}

    /** Whether the unified pay process started the flow; it then gets [onUnifyBindCardResult]. */
    fun isUnifyProcess(): Boolean = false

    /**
     * The default body is empty, so a caller that answers true to isUnifyProcess must override
     * this to see the result.
     */
    fun onUnifyBindCardResult(result: JSONObject?) {}

    /** Whether the flow reports its result to the host through the callback center. */
    fun needNotifyBindCardResult(): Boolean = true

    /** Called with the new card's info just before the flow pays with it. */
    fun onExtraInvokeBeforePayNewCard(cardInfo: JSONObject?) {}
}
