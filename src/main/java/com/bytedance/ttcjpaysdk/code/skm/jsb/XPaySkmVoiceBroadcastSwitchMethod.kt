/*
 * Handles the skmVoiceBroadcastSwitch bridge call, which reads or changes the payee voice
 * broadcast switch. callNative checks the action and, for set, the switch value. It then forwards
 * the request to the voice broadcast ability and reports the outcome asynchronously through that
 * ability's callback: a result flag for get, and success or a coded failure for set.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility
import org.json.JSONObject

class XPaySkmVoiceBroadcastSwitchMethod : XPaySkmBaseMethod() {
    override val name: String = "ttcjpay.skmVoiceBroadcastSwitch"
    private val actions = arrayOf("set", "get")
    private val switchValues = arrayOf("on", "off")
    /**
     * Resolved from skmService on first use and reused by later calls on this instance.
     */
    private val voiceBroadcastAbility = lazy {
        skmService.voiceBroadcastAbility
    }

    /**
     * The `as` cast throws if the ability is not a PayeeVoiceBroadcastAbility.
     */
    private fun getVoiceAbility() = voiceBroadcastAbility.value as PayeeVoiceBroadcastAbility

    override fun callNative(
            context: Context,
            params: JSONObject,
            callback: IXPayBaseMethod.ICJPayXBridgeCallback
    ) {
        super.callNative(context, params, callback)
        val action = params.optString("action", "")
        val switchStatus = params.optString("switch", "")

        // Matching is exact and case-sensitive, so an action of "Set" or a missing action fails
        // with the parameter error.
        if (action.isEmpty() || !actions.contains(action)) {
            fail("参数异常")
            return
        }

        if (action == "set" && !switchValues.contains(switchStatus)) {
            fail("参数异常")
            return
        }

        if (action == "get") {
            getVoiceAbility().getSwitch(this.callback, object :PayeeVoiceBroadcastAbility.Callback {
                override fun onGetSwitchResult(result: Boolean) {
                    val resultJson = JSONObject()
                    resultJson.put("result", result)
                    success(resultJson)
                }
            })
        } else if (action == "set") {
            // The check above leaves only "on" or "off" here, so anything other than "on" means
            // off.
            val switchValueBoolean = switchStatus == "on"
            getVoiceAbility().setSwitch(this.callback, switchValueBoolean, object :PayeeVoiceBroadcastAbility.Callback {
                override fun onSetSwitchResult(retState: PayeeVoiceBroadcastAbility.SwitchResultState, msg: String) {
                    if (retState.isSuccess) {
                        success()
                    } else {
                        failWithCode(retState.code, msg)
                    }
                }
            })
        }
    }

    companion object
}
