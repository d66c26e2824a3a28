/*
 * Handles the payee voice broadcast. getSwitch and setSwitch read and write one boolean per host
 * user in a KV store, and playVoice chooses a playback path by its URL. A non-empty URL goes to a
 * MediaPlayer that prepares asynchronously and starts when ready; it reports through the callback
 * once, on completion or on error, and is released either way. An empty URL speaks the formatted
 * amount through a TextToSpeech engine, which is shut down once that utterance ends or fails.
 */
package com.bytedance.ttcjpaysdk.code.skm.api

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore
import com.bytedance.ttcjpaysdk.code.skm.R
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility
import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger

/**
 * The payee voice broadcast: its switch is kept per user in the SDK's KV store; a check plays the
 * audio URL with MediaPlayer, or speaks the amount with the system's text-to-speech.
 */
class CJSkmVoiceBroadcastAbility : PayeeVoiceBroadcastAbility {
    private val sp by lazy { CJKvStore.getSp("cj_pay_skm_voice") }

    /** The players still playing, held so that none is collected (and released) before it ends. */
    private val players = mutableSetOf<MediaPlayer>()

    /**
     * One key per host user, so a different user reads a different switch; for user id 42 the key
     * is voice_broadcast_42.
     */
    private fun key() = "voice_broadcast_" + CJEnv.getHostUserId()

    /**
     * An unset key reads as off.
     */
    override fun getSwitch(callback: Any?, cb: PayeeVoiceBroadcastAbility.Callback) =
        cb.onGetSwitchResult(sp.getBoolean(key(), false))

    override fun setSwitch(callback: Any?, on: Boolean, cb: PayeeVoiceBroadcastAbility.Callback) {
        // commit writes synchronously and returns whether it succeeded, which decides between
        // SUCCESS and FAIL below.
        val saved = sp.edit().putBoolean(key(), on).commit()
        CJSkmLogger.i(TAG, "setSwitch on=$on saved=$saved")
        if (saved) {
            cb.onSetSwitchResult(PayeeVoiceBroadcastAbility.SwitchResultState.SUCCESS, "")
        } else {
            cb.onSetSwitchResult(PayeeVoiceBroadcastAbility.SwitchResultState.FAIL, "switch not saved")
        }
    }

    override fun playVoice(amount: String, voiceUrl: String, cb: PayeeVoiceBroadcastAbility.Callback) {
        if (voiceUrl.isNotEmpty()) playUrl(amount, voiceUrl, cb) else speakAmount(amount, cb)
    }

    private fun playUrl(amount: String, voiceUrl: String, cb: PayeeVoiceBroadcastAbility.Callback) {
        val player = MediaPlayer()
        players.add(player)
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            player.setDataSource(voiceUrl)
            // Playback starts only once the asynchronous prepare has finished.
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener {
                players.remove(it)
                it.release()
                cb.onPlayResult(true, amount, "")
            }
            player.setOnErrorListener { mp, what, extra ->
                players.remove(mp)
                mp.release()
                cb.onPlayResult(false, amount, "play error $what/$extra")
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and report success.
                true
            }
            player.prepareAsync()
        } catch (e: Exception) {
            CJSkmLogger.e(TAG, "playUrl: $e")
            players.remove(player)
            player.release()
            cb.onPlayResult(false, amount, e.message ?: "play error")
        }
    }

    private fun speakAmount(amount: String, cb: PayeeVoiceBroadcastAbility.Callback) {
        val app = CJEnv.getApplication()
        // Declared before construction so the init listener can reach the engine; if that listener
        // runs before the assignment, engine is null and the failure branch handles it.
        var tts: TextToSpeech? = null
        tts = TextToSpeech(app) { status ->
            val engine = tts
            if (status != TextToSpeech.SUCCESS || engine == null) {
                engine?.shutdown()
                cb.onPlayResult(false, amount, UNAVAILABLE)
                return@TextToSpeech
            }
            // Set before speak so the done and error callbacks for this utterance are received.
            engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}

                override fun onDone(utteranceId: String?) {
                    engine.shutdown()
                    cb.onPlayResult(true, amount, "")
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    engine.shutdown()
                    cb.onPlayResult(false, amount, UNAVAILABLE)
                }
            })
            val text = app.getString(R.string.cj_pay_skm_voice_amount, amount)
            // QUEUE_FLUSH drops anything still queued, and the utterance id is what lets the
            // progress listener fire. If speak is rejected no callback will come, so the engine is
            // shut down and failure is reported here.
            if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID) != TextToSpeech.SUCCESS) {
                engine.shutdown()
                cb.onPlayResult(false, amount, UNAVAILABLE)
            }
        }
    }

    companion object {
        private const val TAG = "VoiceBroadcast"
        private const val UTTERANCE_ID = "cj_pay_skm_amount"
        /**
         * The message reported for every text-to-speech failure.
         */
        const val UNAVAILABLE = "voice broadcast unavailable"
    }
}
