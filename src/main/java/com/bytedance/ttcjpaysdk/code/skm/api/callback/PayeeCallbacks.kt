// The payee-code (SKM) callbacks: of the code image and of the voice broadcast.
package com.bytedance.ttcjpaysdk.code.skm.api.callback

import android.graphics.Bitmap

/**
 * Both methods default to doing nothing, so implementers override only the one their call uses:
 * onGetImgResult for getDownloadPayeeCodeImg, onSaveImgResult for savePayeeCodeToAlbum.
 */
interface PayeeSaveCodeImgCallback {
    fun onGetImgResult(codeImg: Bitmap?) {}

    /** errCode 1 is success. */
    fun onSaveImgResult(errCode: Int) {}
}

/** The payee voice broadcast: its on/off switch and playing an amount or an audio URL. */
interface PayeeVoiceBroadcastAbility {
    fun getSwitch(callback: Any?, cb: Callback)
    fun setSwitch(callback: Any?, on: Boolean, cb: Callback)
    fun playVoice(amount: String, voiceUrl: String, cb: Callback)

    /**
     * code is the numeric form of the result: 1 for success, 0 for failure.
     */
    enum class SwitchResultState(val isSuccess: Boolean, val code: Int) {
        SUCCESS(true, 1), FAIL(false, 0)
    }

    /**
     * Every method defaults to doing nothing; each ability method answers through exactly one of
     * them.
     */
    interface Callback {
        fun onGetSwitchResult(result: Boolean) {}
        fun onSetSwitchResult(retState: SwitchResultState, msg: String) {}
        fun onPlayResult(isSuccess: Boolean, amount: String, msg: String) {}
    }
}
