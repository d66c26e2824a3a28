/*
 * Stands in for the Pitaya on-device decision engine (outside system). It runs the SDK's decision
 * script on Rhino: the script's functions decideWndType / decideAvailableWndType take the input JSON
 * text and return the output JSON text; the script reaches the SDK's store and A/B values through
 * the global `clientDecision` (the ClientDecisionCallback). Engine tasks (the engine's own packaged
 * models) are not here: runTask has no output. Reported events are not kept.
 */
package com.bytedance.caijing.sdk.infra.base.api.pitaya

import org.json.JSONObject
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PitayaServiceStandIn(private val callback: ClientDecisionCallback) : PitayaService {

    // Rhino contexts are per thread: the script is loaded and run on this one thread.
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "cjpay-pitaya").apply { isDaemon = true } }

    @Volatile
    private var scope: Scriptable? = null

    private fun <T> withContext(block: (Context) -> T): T {
        val cx = Context.enter()
        try {
            cx.setInterpretedMode(true)
            return block(cx)
        } finally {
            Context.exit()
        }
    }

    override fun evaluateJavaScript(js: String) {
        worker.submit {
            withContext { cx ->
                // The standard objects are made at once (sealed), not on first use, so that no decision
                // pays for loading them; the script's scope sits on top of them.
                val standard = cx.initSafeStandardObjects(null, true)
                val global = cx.newObject(standard).apply {
                    prototype = standard
                    parentScope = null
                }
                ScriptableObject.putProperty(global, "clientDecision", Context.javaToJS(callback, global))
                cx.evaluateString(global, js, "pay_intelligence.js", 1, null)
                scope = global
            }
        }.get()
    }

    override fun decideWndTypeViaJs(input: String, timeoutMillis: Long, function: RetainDecisionModuleExecFunction): Pair<Boolean, String?> {
        val name = when (function) {
            RetainDecisionModuleExecFunction.DECIDE_WND_TYPE -> "decideWndType"
            RetainDecisionModuleExecFunction.DECIDE_AVAILABLE_WND_TYPE -> "decideAvailableWndType"
        }
        val future = worker.submit<String?> {
            val global = scope ?: return@submit null
            withContext { cx ->
                val fn = ScriptableObject.getProperty(global, name) as? Function ?: return@withContext null
                Context.toString(fn.call(cx, global, global, arrayOf(input)))
            }
        }
        return try {
            val output = future.get(timeoutMillis, TimeUnit.MILLISECONDS)
            Pair(output != null, output)
        } catch (e: Exception) {
            future.cancel(true)
            Pair(false, null)
        }
    }

    override fun runTask(taskName: String, taskGroup: String, params: JSONObject, timeoutMillis: Long): Pair<Boolean, JSONObject?> =
        Pair(false, null)

    override fun onSubmitEvent(eventName: String, params: Map<String, Any?>) {}
}
