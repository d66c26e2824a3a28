/*
 * Runs the cert's own script in a fresh Rhino scope on every generation and accepts its output
 * only when it is whole-byte hex. A missing script, a missing generate function or a bad result
 * all return null, which run reports as ERROR_CERT.
 */
package com.bytedance.caijing.sdk.biz.ccm.code.protocol

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime
import com.google.gson.Gson
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function

/**
 * Script protocol (useScript 1): the cert carries a JavaScript that defines
 * `generate(cert, nowSeconds)`, given the cert as a JSON string; it returns the code as hex. It
 * runs in Rhino's interpreter, with the standard objects only.
 */
class DynamicScriptProtocol : IGenerateProtocol {
    override fun generate(ccm: Ccm, basicInfo: TrafficBasicInfo, certInfo: LaunchParam.CardCertInfo, cert: CardCert, callback: GenerateCallback) =
        CodeBytes.run(cert, NAME, callback) {
            val script = cert.script
            if (script.isNullOrEmpty()) return@run null
            // Context.enter binds a context to this pool thread; the finally block always exits
            // it, also on the early null returns and on exceptions.
            val cx = Context.enter()
            try {
                // Interpreted mode runs the script without generating Java classes.
                cx.isInterpretedMode = true
                val scope = cx.initSafeStandardObjects()
                cx.evaluateString(scope, script, "ccm_code_script", 1, null)
                certInfo.markScriptEnd()
                val function = scope.get("generate", scope) as? Function ?: return@run null
                // The time is passed as a Double because script numbers are doubles.
                val result = function.call(cx, scope, scope, arrayOf(Gson().toJson(cert), (UtcTime.now() / 1000).toDouble()))
                // The regex needs a non-zero, even count of hex digits: "0a1B" passes, while "abc"
                // and "" fail and give null.
                Context.toString(result).takeIf { it.matches(HEX) }
            } finally {
                Context.exit()
            }
        }

    companion object {
        const val NAME = "dynamic_script"
        private val HEX = Regex("^([0-9a-fA-F]{2})+$")
    }
}
