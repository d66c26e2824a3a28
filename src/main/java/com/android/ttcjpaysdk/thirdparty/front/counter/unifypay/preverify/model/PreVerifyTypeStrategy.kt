/*
 * Describes which verify a payment gets and how the top-right switch behaves, as the home page
 * reads it. Every check is derived from the constructor values alone: whether any user verify is
 * needed, whether a second type can be switched to, and whether its button shows.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model

/**
 * How the home page verifies a payment before the trade confirm: with [verifyType], embedded in the
 * home page (its verify state) or as a page of its own, and with the type the top-right button
 * switches to ([secondType], shown as [rightButtonText]).
 */
class PreVerifyTypeStrategy(
    val verifyType: UnifyPreVerifyType,
    val secondType: UnifyPreVerifyType? = null,
    /** The type the server proposes for the method; a strategy on another type was switched to by the user. */
    val defaultType: UnifyPreVerifyType = verifyType,
    private val embedded: Boolean = true,
    val rightButtonText: String? = null,
    /** The in-day password must be used (no biometric switch). */
    val forceInDayPwdFlag: Boolean = false,
    /** The in-day open status is forced on: the top-right button's text is shown whatever the type. */
    val forceInDayOpenStatus: Boolean = false,
) {
    /** The verify shows inside the home page rather than as a page of its own. */
    fun isEmbedded(): Boolean = embedded

    /**
     * UNKNOWN is the only invalid type; it also counts as needing no verify in isNeedVerify.
     */
    fun isValid(): Boolean = verifyType != UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN

    /** The payment needs a verify step by the user (not a no-password or token payment). */
    fun isNeedVerify(): Boolean = verifyType !in NO_VERIFY_TYPES

    /**
     * A second type equal to the current one is not usable: PWD with secondType PWD gives false,
     * PWD with FINGERPRINT gives true.
     */
    fun isSecondTypeUsable(): Boolean =
        secondType != null && secondType != verifyType && secondType != UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN

    /** The verify flow brings its own top-right button (switching to [secondType]). */
    val hasCustomRightButton: Boolean
        get() = secondType != null

    /**
     * Both conditions must hold: a usable FINGERPRINT second type with a null or empty text keeps
     * the button hidden.
     */
    fun isRightButtonVisible(): Boolean = isSecondTypeUsable() && !rightButtonText.isNullOrEmpty()

    override fun toString(): String = "PreVerifyTypeStrategy(${verifyType.value}, second=${secondType?.value}, embedded=$embedded)"

    private companion object {
        val NO_VERIFY_TYPES = setOf(
            UnifyPreVerifyType.VERIFY_TYPE_SKIP_VERIFY,
            UnifyPreVerifyType.VERIFY_TYPE_ONE_STEP_PAY,
            UnifyPreVerifyType.VERIFY_TYPE_TOKEN,
            UnifyPreVerifyType.VERIFY_TYPE_UNKNOWN,
        )
    }
}
