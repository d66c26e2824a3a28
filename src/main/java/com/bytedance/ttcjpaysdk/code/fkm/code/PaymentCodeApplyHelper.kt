/*
 * Collects the answers to an online and an offline payment code request, which may arrive in
 * either order, and turns them into a code result for the callback. The online answer decides when
 * it carries a usable code, an invalid status or an invalid account. Otherwise
 * handleOnlineApplyResult falls back to the offline answer. The flags record which answers have
 * arrived and whether the online path has already reported, so that once each request has answered
 * once, the callback gets one result. Nothing here resets the flags.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.bytedance.ttcjpaysdk.code.fkm.ErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.code.callback.CodeGenerateCallback
import com.bytedance.ttcjpaysdk.code.fkm.code.model.ApplyPaymentCodeValueRespBean
import com.bytedance.ttcjpaysdk.code.fkm.code.model.CodeGenerateResult
import com.bytedance.ttcjpaysdk.code.fkm.code.model.CodeGenerateSource
import com.bytedance.ttcjpaysdk.code.fkm.code.model.FkmCodeType
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.FkmValidStatus

// 合并在线码与离线码的申请结果并回调
class PaymentCodeApplyHelper constructor(private val callback: CodeGenerateCallback) {

    /**
     * Set at the end of onOnlineApplyResponse whatever the outcome; the offline handler may report
     * only after this is true.
     */
    private var onlineApplied = false
    /**
     * Set once the offline answer is handled; until then the online fallback waits instead of
     * reporting.
     */
    private var offlineApplied = false
    /**
     * Starts as VALID and only a successful offline response changes it, so a failed offline
     * request never takes the 140004 branch in the fallback.
     */
    private var offlineValidStatus = FkmValidStatus.VALID
    /**
     * True only after a non-blank offline code was saved, which lets the online fallback build the
     * offline code at once.
     */
    private var offlineSuccess = false
    /**
     * True only when the online path reported on its own. A result sent through
     * handleOnlineApplyResult leaves it false.
     */
    private var onlineNotified = false

    fun onOfflineApplyResponse(response: ApplyPaymentCodeValueRespBean?) {
        // Evaluated before any state changes. The offline answer reports only if the online answer
        // came first and deferred, for example online failed while offline was still pending.
        val needCallback = onlineApplied && !onlineNotified
        val codeGenerateSource = CodeGenerateSource.APPLY_OFFLINE
        if (response != null && response.success()) {
            offlineValidStatus = FkmValidStatus.fromValue(response.status)
            if (offlineValidStatus == FkmValidStatus.VALID) {
                val offlinePaymentCode = response.getOfflineCode()
                if (!offlinePaymentCode.isNullOrBlank()) {
                    FkmLogger.i("FkmCodeServiceEngine", "offline type success")
                    // Saved even when no report is due, so a later online fallback can rebuild the
                    // code from storage in generateOfflineCode.
                    FkmOfflineCodeDataManager.saveOfflineCode(offlinePaymentCode)
                    offlineSuccess = true
                    if (needCallback) {
                        generateOfflineCode()
                    }
                } else {
                    if (needCallback) {
                        FkmLogger.i("FkmCodeServiceEngine", "offline other exp, can retry")
                        // Gives 140008 when the raw offlineCodeValue is null or empty, and 140000
                        // when it has text yet getOfflineCode returns blank.
                        val reason = if (response.offlineCodeValue.isNullOrEmpty()) {
                            "140008"
                        } else {
                            "140000"
                        }
                        notifyResult(CodeGenerateResult(reason, codeGenerateSource, codeType = FkmCodeType.OFFLINE))
                    }
                }
            } else {
                if (needCallback) {
                    notifyResult(
                        CodeGenerateResult(
                            "140004",
                            codeGenerateSource,
                            offlineValidStatus,
                            FkmCodeType.OFFLINE
                        )
                    )
                }
            }
        } else {
            if (needCallback) {
                FkmLogger.i("FkmCodeServiceEngine", "offline other exp, can retry")
                // A response that failed keeps its own error code and message, while a null
                // response is reported as a network error.
                val result = response?.let { data ->
                    CodeGenerateResult(
                        data.errorCode ?: "unknown",
                        codeGenerateSource,
                        codeType = FkmCodeType.OFFLINE,
                        errorMsg = data.errorMsg ?: ""
                    )
                } ?: CodeGenerateResult(
                    reason = ErrorInfo.networkError().errorCode,
                    source = codeGenerateSource,
                    codeType = FkmCodeType.OFFLINE,
                    errorType = "network"
                )
                notifyResult(result)
            }
        }
        // Set in every branch, including those that report nothing, so a later online fallback
        // treats the stored offline state as final.
        offlineApplied = true
    }

    fun onOnlineApplyResponse(response: ApplyPaymentCodeValueRespBean?) {
        val codeGenerateSource = CodeGenerateSource.APPLY_ONLINE
        if (response != null && response.success()) {
            val onlineValidStatus = FkmValidStatus.fromValue(response.status)
            if (onlineValidStatus == FkmValidStatus.VALID) {
                val onlineCodeValue = run {
                    val rawValue = response.onlineCodeValue
                    // Only a non-empty value flagged as encrypted is decrypted. A null plain value
                    // becomes an empty string and then counts as blank.
                    if (response.isOnlineCodeEncrypted() && !rawValue.isNullOrEmpty()) {
                        CJPayEncryptHelper.decrypt(
                            CJEncryptScene.FKM,
                            rawValue,
                            "fkm",
                            "onlineCodeValue"
                        )
                    } else {
                        rawValue ?: ""
                    }
                }
                // A blank value, plain or decrypted, is not reported as a code; the fallback tries
                // the offline answer instead.
                if (!onlineCodeValue.isNullOrBlank()) {
                    FkmLogger.i("FkmCodeServiceEngine", "online type success")
                    onlineNotified = true
                    notifyResult(
                        CodeGenerateResult(
                            source = codeGenerateSource,
                            codeType = FkmCodeType.ONLINE,
                            codeValue = onlineCodeValue
                        )
                    )
                } else {
                    handleOnlineApplyResult(response)
                }
            } else {
                FkmLogger.i("FkmCodeServiceEngine", "online apply invalid")
                // Marked so that a later offline answer stays silent.
                onlineNotified = true
                notifyResult(
                    CodeGenerateResult(
                        reason = "140004",
                        source = codeGenerateSource,
                        failStatus = onlineValidStatus,
                        codeType = FkmCodeType.ONLINE
                    )
                )
            }
            // Set only after the report or fallback, so it is still false while
            // handleOnlineApplyResult runs.
            onlineApplied = true
            return
        }
        // An account-invalid failure is final and is reported without looking at the offline
        // answer. Other failures, including a null response, fall back.
        if (response?.isAccountInvalid() == true) {
            FkmLogger.i("FkmCodeServiceEngine", "online apply accountInvalid")
            onlineNotified = true
            notifyResult(
                CodeGenerateResult(
                    reason = response.errorCode ?: "unknown",
                    source = codeGenerateSource,
                    codeType = FkmCodeType.ONLINE,
                    errorMsg = response.errorMsg ?: ""
                )
            )
        } else {
            handleOnlineApplyResult(response)
        }
        onlineApplied = true

    }

    /**
     * Runs when the online answer gave no code. The checks run in order: wait for the offline
     * answer, use the saved offline code, report the offline invalid status, or else report the
     * online error.
     */
    private fun handleOnlineApplyResult(response: ApplyPaymentCodeValueRespBean?) {
        if (!offlineApplied) {
            // Returning here leaves onlineNotified false, so when the offline answer arrives after
            // onlineApplied is set, that handler sends the result.
            FkmLogger.i("FkmCodeServiceEngine", "offline apply not handled, return and wait")
            return
        }
        if (offlineSuccess) {
            generateOfflineCode()
            return
        }
        if (offlineValidStatus != FkmValidStatus.VALID) {
            FkmLogger.i("FkmCodeServiceEngine", "offline apply invalid, return result")
            val result = CodeGenerateResult(
                reason = "140004",
                source = CodeGenerateSource.APPLY_OFFLINE,
                failStatus = offlineValidStatus,
                codeType = FkmCodeType.OFFLINE
            )
            notifyResult(result)
            return
        }
        FkmLogger.i("FkmCodeServiceEngine", "other exp, can retry")
        val codeGenerateSource = CodeGenerateSource.APPLY_ONLINE
        val result = response?.let {
            // For example, a success response whose onlineCodeValue is null gives 140006, while
            // one with text that still ended up blank gives 140007. A failed response uses its
            // errorCode, or "unknown" if that is null.
            val reason = if (it.success()) {
                if (it.onlineCodeValue.isNullOrEmpty()) "140006" else "140007"
            } else {
                it.errorCode
            }
            CodeGenerateResult(
                reason = reason ?: "unknown",
                source = codeGenerateSource,
                codeType = FkmCodeType.ONLINE,
                errorMsg = it.errorMsg ?: ""
            )
        } ?: CodeGenerateResult(
            reason = ErrorInfo.networkError().errorCode,
            source = codeGenerateSource,
            codeType = FkmCodeType.ONLINE,
            errorType = "network"
        )
        notifyResult(result)
    }

    /**
     * Builds the code from the stored offline data rather than from a response, so the same method
     * serves the immediate and the deferred path.
     */
    private fun generateOfflineCode() {
        val source = CodeGenerateSource.APPLY_OFFLINE
        val data = FkmOfflineCodeDataManager.getOfflineCodeValue()
        // Missing or invalid stored data gives 140001, and an empty generated value gives 140003.
        if (data != null && data.isValid()) {
            // A new engine instance is created on each call.
            val value: String = FkmCodeServiceEngine().generateOfflineCodeValue(data)
            if (value.isEmpty()) {
                notifyResult(
                    CodeGenerateResult(
                        "140003",
                        source,
                        codeType = FkmCodeType.OFFLINE,
                        codeValue = value
                    )
                )
            } else {
                notifyResult(
                    CodeGenerateResult(
                        reason = "",
                        source = source,
                        codeValue = value,
                        codeType = FkmCodeType.OFFLINE
                    )
                )
            }
        } else {
            notifyResult(
                CodeGenerateResult(
                    "140001",
                    source,
                    codeType = FkmCodeType.OFFLINE
                )
            )
        }
    }

    /**
     * Every result, success or failure, reaches the single callback through this method.
     */
    private fun notifyResult(result: CodeGenerateResult) {
        callback.onCodeGenerated(result)
    }
}
