/*
 * Shared helpers for tap throttling, sizes, connectivity, toasts, amounts, request headers, a
 * local encryption key and a device capability report. The size helpers fall back to the system
 * Resources when the context is null, so they still return device metrics. The tap throttle and
 * the key generator are synchronized because each reads and then writes shared state:
 * lastClickTime in memory, and the key through CJPaySharedPrefUtils.
 */
package com.android.ttcjpaysdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.toMap
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject
import java.io.File
import java.math.BigDecimal
import java.security.SecureRandom

object CJPayBasicUtils {
    private const val CLICK_INTERVAL_MS = 500L
    private const val TFCC_KEY_PREF = "cj_pay_tfcc_key"

    /**
     * Shared across the whole process, so an accepted tap on one button blocks taps on every other
     * button for 500 ms.
     */
    @Volatile
    private var lastClickTime = 0L

    /** False when the previous call that returned true was less than 500 ms ago (repeated taps). */
    @JvmStatic
    @Synchronized
    fun isClickValid(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // 0 means no tap has been accepted yet. elapsedRealtime is monotonic, so wall-clock
        // changes do not affect it. Example: after a tap is accepted at 1000, a call at 1400
        // returns false and keeps 1000, and a call at 1500 is accepted.
        if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL_MS) return false
        lastClickTime = now
        return true
    }

    @JvmStatic
    fun dipToPX(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28 px.
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: Resources.getSystem()
        // Looks up the framework's own dimen by name; returns 0 when the system defines none.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Height of the app's display area in pixels. */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

    /** Width of the app's display area in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    /** The full physical width of the display in pixels, including areas the app window does not cover. */
    @JvmStatic
    fun getAbsolutePhysicalWidthOfScreen(context: Context?): Int {
        // Without a context or a window service, falls back to the app-area width from
        // getScreenWidth.
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return getScreenWidth(context)
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealMetrics(metrics)
        return metrics.widthPixels
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network, or no capabilities for it, counts as unavailable. The INTERNET
        // capability says the network should reach the internet, not that it was validated.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Shows [msg] as a toast on the main thread; nothing for an empty text or a finishing Activity.
     * [duration] is Toast.LENGTH_SHORT / LENGTH_LONG or a time in ms (3500 ms or more is long).
     */
    @JvmStatic
    @JvmOverloads
    fun displayToast(context: Context?, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (context == null || msg.isNullOrEmpty()) return
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            displayToastInternal(context, msg, duration)
        } else {
            // A Toast needs a Looper thread, so calls from background threads are posted to the
            // main looper.
            Handler(Looper.getMainLooper()).post { displayToastInternal(context, msg, duration) }
        }
    }

    @JvmStatic
    fun displayToast(context: Context?, resId: Int) {
        displayToast(context, context?.getString(resId))
    }

    /** Shows the toast at once, on the calling (main) thread. */
    @JvmStatic
    fun displayToastInternal(context: Context?, msg: String?, duration: Int) {
        if (context == null || msg.isNullOrEmpty()) return
        // LENGTH_LONG (1), or any time of 3500 ms or more, maps to long. LENGTH_SHORT (0) and
        // shorter times such as 2000 map to short.
        val length = if (duration == Toast.LENGTH_LONG || duration >= 3500) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        // Uses the application context so the toast does not hold on to the Activity that asked
        // for it.
        Toast.makeText(context.applicationContext ?: context, msg, length).show()
    }

    @JvmStatic
    fun loge(tag: String, msg: String) = CJLogger.e(tag, msg)

    @JvmStatic
    fun Json2Map(json: JSONObject?): Map<String, Any> = json?.toMap() ?: emptyMap()

    /** An amount in fen as yuan with two decimals: 1234 gives "12.34". */
    @JvmStatic
    fun getValueStr(amountInFen: Long): String = BigDecimal.valueOf(amountInFen, 2).toPlainString()

    /** Headers for a request to [url]: the SDK's common network headers. */
    @JvmStatic
    fun getHeaderParams(context: Context?, url: String?, isWebView: Boolean): Map<String, String> {
        val headers = HashMap<String, String>()
        CJPayParamsUtils.getNetHeaderData(url ?: "", "", null)?.let { headers.putAll(it) }
        return headers
    }

    /**
     * This install's key for the TFCC (SM) encryption of local data: 32 hex characters (128 bits),
     * made once from a secure random source and kept in the SDK's shared preferences.
     */
    @JvmStatic
    @Synchronized
    fun getTfccKey(): ByteArray {
        var key = CJPaySharedPrefUtils.getStr(TFCC_KEY_PREF, "")
        // The first call on an install creates and stores the key, and later calls read it back.
        // Without an application context the read returns "" and the write is dropped, so every
        // call makes a new key.
        if (key.isEmpty()) {
            val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
            // Each byte becomes two lowercase hex digits. A negative Kotlin Byte still formats
            // with %02x as 80 to ff.
            key = bytes.joinToString("") { "%02x".format(it) }
            CJPaySharedPrefUtils.singlePutStr(TFCC_KEY_PREF, key)
        }
        // Returns the UTF-8 bytes of the 32 hex characters, which is 32 bytes and not the 16
        // random ones.
        return key.toByteArray()
    }

    /**
     * What this device offers for biometric pay, as JSON: is_jailbreak ("1" when an su binary is
     * present) and bio_type (1 when the device has a fingerprint sensor, else 0). Nothing here is
     * per user yet, so [uid] does not change the answer.
     */
    @JvmStatic
    fun getBiometricsInfo(uid: String?): String {
        val rooted = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
            .any { File(it).exists() }
        val fingerprint = CJPayHostInfo.applicationContext?.packageManager
            ?.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) == true
        return JSONObject().apply {
            put("is_jailbreak", if (rooted) "1" else "0")
            put("bio_type", if (fingerprint) 1 else 0)
        }.toString()
    }
}
