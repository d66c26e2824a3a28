/*
 * Result sink for one code generation, where only success and error are required. The defaults
 * fold step codes and password requests into onError, so a caller that doesn't override them sees
 * them as plain errors.
 */
package com.bytedance.caijing.sdk.biz.ccm.code

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.StepCode

/**
 * The outcome of one code generation, tagged [id] (the caller's generation count): the code
 * ([onSuccess] with a [CcmCode]), a failure, a step code, or a password check with its data.
 */
abstract class GenerateCallback(val id: Int = 0) {
    abstract fun onSuccess(result: Any)

    abstract fun onError(errorInfo: ErrorInfo)

    open fun onStepCode(stepCode: StepCode) = onError(ErrorInfo.ofStep(stepCode.value))

    /**
     * By default fid is ignored, and the error always carries DEVICE_CHECK_PWD's code.
     */
    open fun onPasswordRequired(fid: String?) = onError(ErrorInfo.ofStep(StepCode.DEVICE_CHECK_PWD.value))
}
