/*
 * Callback of one card-cert request: only onSuccess and onError must be implemented; the
 * server-card, step and password-check answers are empty by default, so an implementer that skips
 * them drops those answers silently.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo

/** Answer of a card-cert request: the new cert, or what to do instead. */
interface ICardCertNetworkCallback {
    fun onSuccess(cardCert: CardCert)

    fun onError(error: ErrorInfo)

    /** The server sent a card to show (title, text, button). */
    fun onServerRetCmd(cmd: CardCertServerRetCmd) {}

    /** A step the user or the page must take first. */
    fun onIndicateStep(stepCode: StepCode) {}

    /** The user must check the password first, with these verify parameters. */
    fun onVerify(verifyPara: String?) {}
}
