/*
 * Keeps one shared offset, which prefetch sets from a network answer and reset sets back to zero;
 * currentTimeMillis adds it to the device clock. Until an answer arrives, or after a failure,
 * times are plain device time.
 */
package com.android.ttcjpaysdk.thirdparty.verify.mode

import android.os.SystemClock
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyHttpParamsUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * Corrects the clock of the fingerprint one-time password by the server's: when the cashier opens it
 * asks the gateway for its time and keeps the difference to the device's clock; the TOTP is then
 * made at the server's time. Reset when the cashier closes.
 */
object FingerPrintTotpProofread {
    const val METHOD = "tp.cashier.get_server_time"
    private const val PATH = "/gateway-cashier2/tp/cashier/get_server_time"

    /** Server time less device time (ms), 0 until an answer came. */
    @Volatile
    var offsetMillis: Long = 0L
        private set

    /**
     * Device time 1000 with an offset of 250 gives 1250.
     */
    fun currentTimeMillis(): Long = System.currentTimeMillis() + offsetMillis

    /** Asks for the server's time; the answer's server_time (ms) against the request's midpoint gives the offset. */
    @JvmStatic
    fun prefetch() {
        val url = CJUnifyHttpParamsUtils.getRequestUrl(true, PATH)
        // The elapsed clock times the round trip because wall-clock adjustments do not change it;
        // the wall time is kept to compute the offset.
        val sentAt = SystemClock.elapsedRealtime()
        val sentWall = System.currentTimeMillis()
        CJPayNetworkManager.postForm(url, mapOf("method" to METHOD), CJPayParamsUtils.getNetHeaderData(url, METHOD, null),
            object : ICJPayCallback {
                override fun onResponse(json: JSONObject?) {
                    // server_time is read inside data when the answer has a data object, otherwise
                    // at the top level. A missing or non-positive value keeps the old offset.
                    val serverTime = json?.optJSONObject("data")?.optLong("server_time", 0L) ?: json?.optLong("server_time", 0L) ?: 0L
                    if (serverTime <= 0L) return
                    val half = (SystemClock.elapsedRealtime() - sentAt) / 2
                    // Takes the server's stamp as falling halfway through the trip: sent at wall
                    // time 10000, answered after 200 ms, with server_time 10600, the offset is
                    // 10600 - 10100 = 500.
                    offsetMillis = serverTime - (sentWall + half)
                    CJLogger.i("FingerPrintTotpProofread", "offset $offsetMillis ms")
                }

                override fun onFailure(json: JSONObject?) {
                    CJLogger.i("FingerPrintTotpProofread", "server time unavailable")
                }
            })
    }

    /** The first home page's name for [prefetch]. */
    @JvmStatic
    fun proofread() = prefetch()

    @JvmStatic
    fun reset() {
        offsetMillis = 0L
    }
}
