/*
 * Reads a JavaScript bundle and hands it to the Pitaya service for evaluation, then marks
 * CJPayIntelligenceService as available. run first asks Gecko for the file under the "native_file"
 * channel. When that stream is null, it falls back to the bundled asset pay_intelligence.js.
 * CJPayIntelligenceService.executePiTask refuses work until isAvailable has been set at the end of
 * this run.
 */
package com.android.ttcjpaysdk.clientdecision

import android.content.Context
import com.android.ttcjpaysdk.base.gecko.CJPayGeckoXUtils
import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.io.BufferedReader
import java.io.InputStreamReader

class CJPayIntelligenceJsLoader(private val context: Context) : Runnable {
    override fun run() {
        try {
            CJLogger.i("CJPi", "before read")
            val inputStream = CJPayGeckoXUtils.getGeckoFileInputStream(channelName = "native_file", relativePath = "cashdesk/cj_pay_intelligence.js")
            if (inputStream != null) {
                var line: String?
                val reader = BufferedReader(InputStreamReader(inputStream))
                val buffer = StringBuilder()
                // readLine strips line terminators, so the newline appended after each line keeps
                // the script's line boundaries; without it a // comment in the JS would swallow
                // the following line.
                line = reader.readLine()
                while (line != null) {
                    buffer.append(line)
                    buffer.append('\n')
                    line = reader.readLine()
                }
                reader.close()
                inputStream.close()
                val service = CJServiceManager.getService(PitayaService::class.java)
                // If no PitayaService is registered, the script is not evaluated, yet isAvailable
                // is still set to true below.
                service?.evaluateJavaScript(buffer.toString())
                CJLogger.i("CJPi", "lineForGecko=-$buffer")

            } else {
                CJLogger.i("CJPi", "lineForGecko=null")
                // assets.open throws if the asset is absent, which lands in the catch below and
                // leaves isAvailable false.
                val inputStreamForAssets = context.assets.open("pay_intelligence.js")
                var line: String?
                val reader = BufferedReader(InputStreamReader(inputStreamForAssets))
                val buffer = StringBuilder()

                line = reader.readLine()
                while (line != null) {
                    buffer.append(line)
                    buffer.append('\n')
                    line = reader.readLine()
                }
                reader.close()
                inputStreamForAssets.close()
                val service = CJServiceManager.getService(PitayaService::class.java)
                service?.evaluateJavaScript(buffer.toString())
                CJLogger.i("CJPi", "line=-$buffer")
            }
            // Reached only when either branch finished without throwing.
            CJPayIntelligenceService.isAvailable = true
        } catch (e: Exception) {
            // Any read, asset or evaluation exception is logged here and isAvailable keeps its
            // previous value.
            CJLogger.e("CJPi", "a", e)
        }
    }


}
