package com.bytedance.caijing.sdk.infra.base.api.pitaya

import org.json.JSONObject

/** The on-device decision engine (Pitaya, outside system). Registered by the host when it has one. */
interface PitayaService {
    /** Loads the decision script [js]. */
    fun evaluateJavaScript(js: String)

    /**
     * Runs [function] of the loaded script on [input] (JSON text) within [timeoutMillis]: whether it
     * ran, and its output (JSON text).
     */
    fun decideWndTypeViaJs(input: String, timeoutMillis: Long, function: RetainDecisionModuleExecFunction): Pair<Boolean, String?>

    /** Runs engine task [taskName] of [taskGroup] on [params] within [timeoutMillis]: success and output. */
    fun runTask(taskName: String, taskGroup: String, params: JSONObject, timeoutMillis: Long): Pair<Boolean, JSONObject?>

    /** Feeds a reported event to the engine. */
    fun onSubmitEvent(eventName: String, params: Map<String, Any?>)
}
