// Stand-in for the payee-code (SKM) subsystem's service (com.bytedance.ttcjpaysdk.code.skm.api), looked
// up through CJServiceManager. The real one draws the user's payee code from the server and plays
// voice broadcasts; that subsystem is not in this build, see CJSkmServiceStandIn.
package com.bytedance.ttcjpaysdk.code.skm.api

import android.content.Context
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility

interface CJSkmService {
    val voiceBroadcastAbility: PayeeVoiceBroadcastAbility
    fun getDownloadPayeeCodeImg(callback: PayeeSaveCodeImgCallback)
    fun savePayeeCodeToAlbum(context: Context, callback: PayeeSaveCodeImgCallback)
}

/**
 * No payee code exists without the subsystem: the image is null and saving fails (code 0). The
 * voice switch is a plain in-memory setting; playing needs the subsystem's player and fails.
 */
class CJSkmServiceStandIn : CJSkmService {
    override val voiceBroadcastAbility = object : PayeeVoiceBroadcastAbility {
        @Volatile
        private var switchOn = false

        override fun getSwitch(callback: Any?, cb: PayeeVoiceBroadcastAbility.Callback) = cb.onGetSwitchResult(switchOn)

        override fun setSwitch(callback: Any?, on: Boolean, cb: PayeeVoiceBroadcastAbility.Callback) {
            switchOn = on
            cb.onSetSwitchResult(PayeeVoiceBroadcastAbility.SwitchResultState.SUCCESS, "")
        }

        override fun playVoice(amount: String, voiceUrl: String, cb: PayeeVoiceBroadcastAbility.Callback) =
            cb.onPlayResult(false, amount, "voice broadcast unavailable")
    }

    override fun getDownloadPayeeCodeImg(callback: PayeeSaveCodeImgCallback) = callback.onGetImgResult(null)

    override fun savePayeeCodeToAlbum(context: Context, callback: PayeeSaveCodeImgCallback) = callback.onSaveImgResult(0)
}
