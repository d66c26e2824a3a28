/*
 * Keeps one elapsedRealtime start mark per scene name in a concurrent map, behind a single eager
 * instance. start writes the mark, elapsed subtracts it from the current time, and doTrackReport
 * logs that difference at a named step.
 */
package com.android.ttcjpaysdk.base

import android.os.SystemClock
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.util.concurrent.ConcurrentHashMap

/** Times the SDK's user-visible scenes (e.g. the pay process) from their start. */
class CJPayTrackReport private constructor() {

    enum class Scenes(val value: String) {
        START_PAY_PROCESS("start_pay_process"),
        START_INTEGRATED_COUNTER("start_integrated_counter"),
        START_CARD_BIN("start_card_bin")
    }

    /**
     * Starting a scene again overwrites its mark, so elapsed counts from the latest start.
     */
    private val startTimes = ConcurrentHashMap<String, Long>()

    /** Marks [scene] as started [offsetMs] ms ago. */
    fun start(scene: String, offsetMs: Long) {
        // elapsedRealtime does not jump with wall-clock changes. offsetMs backdates the mark, so
        // start(s, 200) followed at once by elapsed(s) gives about 200.
        startTimes[scene] = SystemClock.elapsedRealtime() - offsetMs
        CJLogger.i(TAG, "start $scene")
    }

    /** Milliseconds since [scene] started, or -1 when it was not started. */
    fun elapsed(scene: String): Long = startTimes[scene]?.let { SystemClock.elapsedRealtime() - it } ?: -1

    /** Logs how long [scene] has run when its step [stepName] is reached; [extra] tells which flow. */
    @JvmOverloads
    fun doTrackReport(scene: String, stepName: String, extra: String = "") {
        // A scene that was never started logs -1 ms.
        CJLogger.i(TAG, "$scene $stepName $extra: ${elapsed(scene)} ms")
    }

    companion object {
        private const val TAG = "CJPayTrackReport"
        private val instance = CJPayTrackReport()

        @JvmStatic
        fun getInstance(): CJPayTrackReport = instance
    }
}
