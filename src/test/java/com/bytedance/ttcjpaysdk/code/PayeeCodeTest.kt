/*
 * Calls the payee-code bridge methods through JSBTestSupport.call and CJJSBDispatcher.
 * skmGetPayeeCodeInfo returns the code image, skmSavePayeeCodeToAlbum writes it to the media
 * store, and skmVoiceBroadcastSwitch sets and gets the voice switch. skmVoiceCheck speaks an
 * amount through TextToSpeech and turns away a second check while one is running. A logged-out
 * user gets an empty image, and the save answers code 0.
 */
package com.bytedance.ttcjpaysdk.code

import android.app.Activity
import android.content.ContentUris
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.call
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.data
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicReference

/** The payee code behind the XPay methods: image from the server's code, album, voice switch. */
@RunWith(RobolectricTestRunner::class)
class PayeeCodeTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = CodeTestSupport.start()
    }

    @After
    fun tearDown() = CodeTestSupport.stop()

    private fun codeImg(): String {
        val params = JSONObject().put("keyList", JSONArray().put("downloadCodeImg"))
        // The image string sits three levels deep, under data, data and data again, keyed by the
        // name asked for in keyList.
        return call(activity, "ttcjpay.skmGetPayeeCodeInfo", params, waitMs = 10_000)!!
            .data().getJSONObject("data").getJSONObject("data").getString("downloadCodeImg")
    }

    @Test
    fun payeeCodeImageSavedAndVoiceSwitchKept() {
        assertTrue(codeImg().isNotEmpty())
        val album = ByteArrayOutputStream()
        (0L..3L).forEach { shadowOf(activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it), album) }
        // A successful save answers code 1 inside data, and the stream then holds the image bytes.
        assertEquals(1, call(activity, "ttcjpay.skmSavePayeeCodeToAlbum", waitMs = 10_000)!!.data().getJSONObject("data").getInt("code"))
        assertTrue(album.size() > 0)
        // The set call's answer is not checked; the get call that follows shows the switch was
        // kept.
        call(activity, "ttcjpay.skmVoiceBroadcastSwitch", JSONObject().put("action", "set").put("switch", "on"))
        val get = call(activity, "ttcjpay.skmVoiceBroadcastSwitch", JSONObject().put("action", "get"))!!
        assertTrue(get.data().getJSONObject("data").getJSONObject("data").getBoolean("result"))
    }

    @Test
    fun loggedOutUserHasNoPayeeCode() {
        CJEnv.init(RuntimeEnvironment.getApplication(), hostUserId = "")
        assertEquals("", codeImg())
        // When logged out, code 0 sits at the top level of the answer, not inside data.
        assertEquals(0, call(activity, "ttcjpay.skmSavePayeeCodeToAlbum", waitMs = 10_000)!!.getInt("code"))
    }

    @Test
    fun voiceCheckSpeaksTheAmountOneCheckAtATime() {
        val answer = AtomicReference<JSONObject?>()
        // Dispatched directly, without waiting, so the first check is still pending when the
        // second one is made.
        CJJSBDispatcher.call(activity, "ttcjpay.skmVoiceCheck", JSONObject().put("amount", "1.00"), null, "") { answer.set(it) }
        // Waits until the first check has created its TextToSpeech engine.
        val engine = CodeTestSupport.await { ShadowTextToSpeech.getLastTextToSpeechInstance() }
        val busy = call(activity, "ttcjpay.skmVoiceCheck", JSONObject().put("amount", "2.00"))!!
        assertEquals("voice is checking", busy.data().getJSONObject("data").getString("msg"))
        val tts = shadowOf(engine)
        // Completing init by hand starts the speech; the spoken text carries the amount 1.00 from
        // the first call.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("收款1.00元", tts.lastSpokenText)
        // Finishing the utterance with id cj_pay_skm_amount is what answers the first call, with
        // code 1.
        tts.utteranceProgressListener.onDone("cj_pay_skm_amount")
        assertEquals(1, CodeTestSupport.await { answer.get() }.getInt("code"))
    }
}
