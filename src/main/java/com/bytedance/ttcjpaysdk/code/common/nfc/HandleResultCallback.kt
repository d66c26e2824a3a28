/*
 * Records a ResultCallback outcome in a caller-supplied Ref.BooleanRef and logs it; onSuccess
 * stores true, onFail stores false, so whichever callback runs last decides the value.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ttcjpaysdk.code.common.api.ResultCallback
import kotlin.jvm.internal.Ref

internal class HandleResultCallback(val resultRef: Ref.BooleanRef) : ResultCallback {
    override fun onSuccess() {
        CJLogger.i("NfcDegradeHandler", "onSuccess")
        resultRef.element = true
    }

    override fun onFail(errCode: String, errMsg: String) {
        CJLogger.e("NfcDegradeHandler", "onFail: errCode=$errCode, errMsg=$errMsg")
        resultRef.element = false
    }
}
