/*
 * Opens an offline file that the GeckoService has downloaded for the SDK, and returns null when
 * any step is missing.
 */
package com.android.ttcjpaysdk.base.gecko

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.bytedance.caijing.sdk.infra.base.api.gecko.GeckoService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import java.io.File
import java.io.InputStream

/**
 * The SDK's offline files that the host's Gecko system downloads: channel directories under
 * [OFFLINE_DIR] of the app's files, by the SDK's access key.
 */
object CJPayGeckoXUtils {
    private const val OFFLINE_DIR = "cj_pay_gecko"
    private const val ACCESS_KEY = "cjpay"

    /** The file [relativePath] of [channelName]; null when the host has no Gecko or the channel is not downloaded. */
    @JvmStatic
    fun getGeckoFileInputStream(channelName: String, relativePath: String): InputStream? {
        val service = CJServiceManager.getService(GeckoService::class.java) ?: return null
        val filesDir = CJPayHostInfo.applicationContext?.filesDir ?: return null
        val offlineDir = File(filesDir, OFFLINE_DIR)
        // The service decides whether the channel is present before the path is built.
        if (!service.checkExist(offlineDir, ACCESS_KEY, channelName)) return null
        // For example, channel "x" and path "a.js" give filesDir/cj_pay_gecko/cjpay/x/a.js.
        val file = File(offlineDir, "$ACCESS_KEY/$channelName/$relativePath")
        // Directories and missing files give null; the caller must close a returned stream.
        return if (file.isFile) file.inputStream() else null
    }
}
