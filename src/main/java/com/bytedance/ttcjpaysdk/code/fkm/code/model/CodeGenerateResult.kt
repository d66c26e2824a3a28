/*
 * The value handed to CodeGenerateCallback for each code made or not made.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.model

import com.bytedance.ttcjpaysdk.code.fkm.model.FkmValidStatus

/**
 * A pay code made, or why none was: [reason] "" with [codeValue] on success, else a 1400xx reason
 * (or the server's code), the code instance's status when that was the cause, and the error text.
 */
data class CodeGenerateResult(
    val reason: String = "",
    val source: CodeGenerateSource,
    val failStatus: FkmValidStatus? = null,
    val codeType: FkmCodeType,
    val codeValue: String = "",
    val errorMsg: String = "",
    val errorType: String = ""
) {
    /**
     * Success needs both an empty reason and a non-empty code, so a result with no reason and no
     * code still counts as failed.
     */
    fun isSuccess(): Boolean = reason.isEmpty() && codeValue.isNotEmpty()
}
