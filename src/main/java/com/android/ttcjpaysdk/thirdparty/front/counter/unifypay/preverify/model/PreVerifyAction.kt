package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model

/** What a pre-verify step asks of the home page while it shows. */
enum class PreVerifyAction {
    /** data "show": a loading over the page (true) or none (false). */
    SET_LOADING_STATUS,

    /** data "visible": the confirm button shows. */
    SET_CONFIRM_STATUS,

    /** The title bar follows the step. */
    UPDATE_TITLE_BAR,
}
