/*
 * What the payee-code service offers: the voice broadcast ability, and the code image, which it
 * delivers by callback either as a bitmap or saved to the album.
 */
package com.bytedance.ttcjpaysdk.code.skm.api

import android.content.Context
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility

/** The payee-code service, looked up through CJServiceManager (CJSkmServiceImpl, registered by the SDK init). */
interface CJSkmService {
    /**
     * The voice switch and the playing of amounts.
     */
    val voiceBroadcastAbility: PayeeVoiceBroadcastAbility

    /** The user's payee code as the downloadable image; null when there is none. */
    fun getDownloadPayeeCodeImg(callback: PayeeSaveCodeImgCallback)

    /** Saves that image to the album; errCode 1 is success. */
    fun savePayeeCodeToAlbum(context: Context, callback: PayeeSaveCodeImgCallback)
}
