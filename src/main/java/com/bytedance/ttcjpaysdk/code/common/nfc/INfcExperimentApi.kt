package com.bytedance.ttcjpaysdk.code.common.nfc

/** The NFC entry's experiment flags. */
interface INfcExperimentApi {
    /** Whether the business may go on without NFC (the pay page opens by its scheme). */
    fun isAllowBizByNoNfcWay(): Boolean

    /** Whether a scheme outside the route white list may be opened. */
    fun isAllowRouteByPassWhiteList(): Boolean
}
