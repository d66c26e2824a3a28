/*
 * A single-method callback through which code generation reports each result, success and failure
 * alike.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.callback

import com.bytedance.ttcjpaysdk.code.fkm.code.model.CodeGenerateResult

/** Gets each pay code made (or the reason none was). */
interface CodeGenerateCallback {
    fun onCodeGenerated(result: CodeGenerateResult)
}
