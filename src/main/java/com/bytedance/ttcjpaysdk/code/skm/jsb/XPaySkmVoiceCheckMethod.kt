/*
 * Handles the skmVoiceCheck bridge call, which asks the voice broadcast ability to play an amount
 * or an audio URL and reports whether playback succeeded. An instance flag rejects overlapping
 * calls until the playback result arrives.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility
import org.json.JSONObject

class XPaySkmVoiceCheckMethod : XPaySkmBaseMethod() {
    override val name: String = "ttcjpay.skmVoiceCheck"
    /**
     * Set just before playVoice and cleared only in onPlayResult, so every call in between fails
     * with "voice is checking".
     */
    private var isVoiceChecking = false
    override fun callNative(
        context: Context,
        params: JSONObject,
        callback: IXPayBaseMethod.ICJPayXBridgeCallback
    ) {
        super.callNative(context, params, callback)

        if (isVoiceChecking) {
            fail("voice is checking")
            return
        }

        val amount = params.optString("amount")
        val voiceUrl = params.optString("audio_url")
        // Either field alone is enough; for example, amount "12.00" with no audio_url proceeds,
        // and only both empty fails.
        if (amount.isEmpty() && voiceUrl.isEmpty()) {
            fail()
            return
        }
        isVoiceChecking = true
        val ability = skmService.voiceBroadcastAbility
        // A call rejected meanwhile replaces mCallback; the result goes back to this call.
        val playCallback = mCallback
        ability.playVoice(amount, voiceUrl, object : PayeeVoiceBroadcastAbility.Callback {
            override fun onPlayResult(isSuccess: Boolean, amount: String, msg: String) {
                mCallback = playCallback
                if (isSuccess) {
                    success()
                } else {
                    fail(msg)
                }
                isVoiceChecking = false
            }
        })
    }
}
