package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model

/** How a pre-verify step ended, as the home page's listener branches on it. */
enum class PreVerifyResultAction {
    /** The user gave up the verify: the cashier closes with the cancel code. */
    CANCELABLE_PAY,

    /** The session is no longer logged in. */
    LOGIN_INVALID,

    /** Leave the verify and show the cashier home page again. */
    BACK_TO_CASHIER_HOME,

    /** The user asked to pay with another method. */
    CHANGE_PAY_METHOD,

    /** The step collected its proof (data holds the request fields): the trade confirm checks it on the server. */
    CHECK_BY_SERVER,

    /** The cashier is refreshed (data "code": the server code that asked for it). */
    REFRESH,
}
