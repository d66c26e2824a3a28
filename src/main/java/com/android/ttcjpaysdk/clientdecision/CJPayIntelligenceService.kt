/*
 * Routes client-side retain-dialog decisions to the Pitaya service, either as a JS rule function
 * or as a named Pitaya task. Every outcome is wrapped in a CJPiResult whose data carries err_code
 * and err_msg on failure. executePiTask is the entry point and returns err_code -2 until
 * CJPayIntelligenceJsLoader has set isAvailable. For the plain retain-dialog type, it tries a
 * Pitaya task when a task name and group are given, reports a failure event, then falls back to
 * the JS rule. Both executors read the timeout from settings and use 200 when the setting is zero
 * or negative.
 */
package com.android.ttcjpaysdk.clientdecision

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaService
import com.bytedance.caijing.sdk.infra.base.api.pitaya.RetainDecisionModuleExecFunction
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.event.CJReporterOnEventListener
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ies.bullet.kit.resourceloader.loader.LoaderUtil
import org.json.JSONObject

object CJPayIntelligenceService {
    /**
     * Set to true by CJPayIntelligenceJsLoader after the script is evaluated; nothing here resets
     * it.
     */
    var isAvailable = false

    var reporterListener: CJReporterOnEventListener? = null

    /**
     * The ViaRule kind always goes straight to the JS rule, while the other kind may try a Pitaya
     * task first.
     */
    enum class CJPayRetainType(val value: String) {
        CJPayIntelligenceTaskGetRetainDialogViaRule("cjpay_intelligence_task_retain_dialog_via_rule"),
        CJPayIntelligenceTaskGetRetainDialog("cjpay_intelligence_task_retain_dialog")
    }

    /**
     * Sends the input as a JSON string to decideWndTypeViaJs and maps the returned pair. A true
     * flag with non-empty output yields the parsed JSON as a success. A true flag with null or
     * empty output gives -7. A false flag, or a missing service (null pair), gives -1. Unparsable
     * output gives -5.
     */
    private fun executeRetainWndViaRule(inputParams: JSONObject, functionId: RetainDecisionModuleExecFunction): CJPiResult {
        val timeoutFromConfig = CJPaySettingsManager.getInstance().getClientDecisionTimeout()
        var timeout = 200L
        if (timeoutFromConfig > 0L) {
            timeout = timeoutFromConfig
        }
        CJLogger.i("CJPi", "timeoutFromConfig=${timeoutFromConfig} ,timeout=${timeout}")
        val service = CJServiceManager.getService(PitayaService::class.java)
        val success = service?.decideWndTypeViaJs(
                inputParams.toString(), timeout, functionId)
        CJLogger.i("CJPi", "executeRetainWndViaRule success=${success?.first ?: false} output=${success?.second ?: ""}")
        try {
            return if (success?.first != null && success.first == true
                    && success.second?.isNotEmpty() == true) {
                var isSuccess = true
                val output = if (success.second != null) {
                    JSONObject(success.second as String)
                } else {
                    isSuccess = false
                    JSONObject().apply {

                        safePut(this, "err_code", "-8")
                        safePut(this, "err_msg", "js返回结果解析json失败")
                    }
                }
                CJPiResult(
                        isSuccess = isSuccess, data = output)

            } else if (success?.first == true) {
                CJPiResult(
                        isSuccess = false, data = JSONObject().apply {

                    safePut(this, "err_code", "-7")

                    safePut(this, "err_msg", "js返回结果为空")
                })
            } else {
                CJPiResult(
                        isSuccess = false, data = JSONObject().apply {

                    safePut(this, "err_code", "-1")

                    safePut(this, "err_msg", "js执行超时")
                })
            }
        } catch (e: Exception) {
            return CJPiResult(
                    isSuccess = false, data = JSONObject().apply {

                safePut(this, "err_code", "-5")

                safePut(this, "err_msg", e.message ?: "")
            })
        }
    }


    /**
     * runTask returns a pair whose second value is cast to JSONObject and whose first value
     * becomes isSuccess, with false if it is not a Boolean. A null service or null output gives
     * -3. A cast failure gives -4 with the exception message.
     */
    private fun executeRetainWndViaPitaya(
            taskName: String,
            taskGroup: String,
            params: JSONObject
    ): CJPiResult {
        val timeoutFromConfig = CJPaySettingsManager.getInstance().getClientDecisionTimeout()
        var timeout = 200L
        if (timeoutFromConfig > 0L) {
            timeout = timeoutFromConfig
        }
        CJLogger.i("CJPi", "timeoutFromConfig=${timeoutFromConfig} ,timeout=${timeout}")
        val service = CJServiceManager.getService(PitayaService::class.java)
        val success = service?.runTask(taskName, taskGroup, params, timeout)
        CJLogger.i("CJPi", "executeRetainWndViaPitaya success=${success?.first ?: false} output=${success?.second ?: ""}")
        try {
            return if (success?.second != null) {
                CJPiResult(
                        isSuccess = success.first as? Boolean ?: false,
                        data = success.second as JSONObject)
            } else {
                CJPiResult(isSuccess = false, data = JSONObject().apply {
                    safePut(this, "err_code", "-3")
                    safePut(this, "err_msg", "找不到pitaya service")
                })
            }
        } catch (e: Exception) {
            return CJPiResult(
                    isSuccess = false, data = JSONObject().apply {
                safePut(this, "err_code", "-4")
                safePut(this, "err_msg", e.message ?: "")
            })
        }
    }


    /**
     * taskName and taskGroup are only consulted for CJPayIntelligenceTaskGetRetainDialog.
     */
    fun executePiTask(bizName: CJPayRetainType, params: JSONObject, taskName: String? = null, taskGroup: String? = null): CJPiResult {
        if (!isAvailable) {
            CJLogger.i("CJPi", "executePiTask worker is not isAvailable")
            return CJPiResult(
                    isSuccess = false,
                    data = JSONObject().apply {
                        // Unlike the other failures, this result carries only err_code, with no
                        // err_msg.
                        put("err_code", "-2")
                    })
        }
        var output = JSONObject()
        CJLogger.i("CJPi", "executePiTask=${bizName} inputParams=${params}")
        when (bizName) {
            CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule -> {
                return executeRetainWndViaRule(params, RetainDecisionModuleExecFunction.DECIDE_WND_TYPE)
            }
            CJPayRetainType.CJPayIntelligenceTaskGetRetainDialog -> {
                val expvid = CJPaySettingsManager.getInstance().getRetainExperimentVid()
                var isExpVid = false

                if (expvid.isNotEmpty()) {
                    // Substring match: with expvid "123" and abtest_vids "100,123", isExpVid
                    // becomes true and the Pitaya task is skipped in favour of the JS rule.
                    isExpVid = params.optString("abtest_vids")?.contains(expvid) ?: false
                }
                if (!isExpVid && LoaderUtil.isNotNullOrEmpty(taskName) && LoaderUtil.isNotNullOrEmpty(taskGroup)) {
                    // 先尝试pitaya任务，失败时回退到js规则
                    output.put("err_code", "-1")
                    // The non-null assertions rest on the isNotNullOrEmpty checks just above.
                    val pitayaRes = executeRetainWndViaPitaya(taskName!!, taskGroup!!, params)
                    if (pitayaRes.isSuccess) {
                        return pitayaRes
                    } else {
                        // A failed task is reported with its err_code and err_msg, then control
                        // falls through to the JS rule.
                        CJPayCallBackCenter.getInstance().onEvent("wallet_rd_pitaya_run_task_fail",
                                JSONObject().apply {
                                    safePut(this, "code", pitayaRes.data.optString("err_code"))
                                    safePut(this, "msg", pitayaRes.data.optString("err_msg"))
                                })
                    }
                }
                // This path uses DECIDE_AVAILABLE_WND_TYPE, whereas the ViaRule kind uses
                // DECIDE_WND_TYPE.
                return executeRetainWndViaRule(params, RetainDecisionModuleExecFunction.DECIDE_AVAILABLE_WND_TYPE)
            }
            else -> {
                return CJPiResult(
                        isSuccess = false, data = JSONObject().apply {

                    safePut(this, "err_code", "-9")

                    safePut(this, "err_msg", "bizName is not support")
                })
            }
        }
    }
}
