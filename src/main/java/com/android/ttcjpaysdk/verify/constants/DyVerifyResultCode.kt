/*
 * Each code is a Pair: its first value is the number handed to callers and its second is the
 * message, and callers compare the number.
 */
package com.android.ttcjpaysdk.verify.constants

/**
 * The codes the verify flow answers its callers with (code to message). Callers branch on 0
 * success, 1 cancel and 4 block; any other code is a failure.
 */
object DyVerifyResultCode {
    @JvmField
    val SUCCESS = 0 to "success"

    /**
     * Same Pair object as SUCCESS, under the verify-prefixed name.
     */
    @JvmField
    val CJ_PAY_DY_VERIFY_SUCCESS = SUCCESS

    @JvmField
    val CJ_PAY_DY_VERIFY_CANCEL = 1 to "cancel"

    @JvmField
    val CJ_PAY_DY_VERIFY_FAIL = 2 to "fail"

    /** The flow ends without answering its caller (a link button opened a page instead). */
    @JvmField
    val CJ_PAY_DY_VERIFY_NOT_CALLBACK = 3 to "not callback"

    @JvmField
    val CJ_PAY_DY_VERIFY_BLOCK = 4 to "block"
}
