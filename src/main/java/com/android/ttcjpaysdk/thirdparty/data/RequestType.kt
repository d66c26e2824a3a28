package com.android.ttcjpaysdk.thirdparty.data

/** The req_type a pre-pay step answers with: which verify the trade confirm after it needs. */
enum class RequestType(val type: String) {
    /** The step verified the user itself: the confirm needs no further verify. */
    CHECK_NOTHING_VERIFY("0"),
}
