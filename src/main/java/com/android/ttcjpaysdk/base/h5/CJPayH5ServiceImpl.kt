/*
 * Turns ICJPayH5Service requests into launches of CJPayH5Activity, with every option passed as a
 * string extra through the shared open helper. Plain pages may get extra query params. When they
 * are opened from a bridge call, they also get a lifecycle watcher that posts
 * CJPayFinishH5ActivityEvent once. Scheme pages always show the title and may carry a callback id,
 * and pay pages open the URL found in the pay data. The companion's enterFrom tests are shared
 * with the activity, so both sides classify a page the same way.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import com.android.ttcjpaysdk.base.serverevent.CJPayLifecycle
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.service.bean.H5SchemeParamBuilder
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The SDK's H5 container service: each call opens [CJPayH5Activity] for the page it is given. A
 * page opened from a bridge call (enterFrom "..._from_bullet") is watched with [CJPayLifecycle]:
 * when the container closes, [CJPayFinishH5ActivityEvent] tells the waiting bridge method. A scheme
 * page opened with a callback id answers that callback when it closes (see [CJPayH5Activity.KEY_CALLBACK_ID]).
 */
class CJPayH5ServiceImpl : ICJPayH5Service {

    override fun startH5(builder: H5ParamBuilder) {
        // Extra params go into the URL query before launch.
        val url = appendParams(builder.url.orEmpty(), builder.extendParams)
        // open returns null when no context can be found, and the return after the block then
        // skips the watcher.
        val context = open(builder.context, url) {
            putExtra(CJPayH5Activity.KEY_TITLE, builder.title.orEmpty())
            // Booleans travel as "1" or "0" because the activity only checks for "1".
            putExtra(CJPayH5Activity.KEY_SHOW_TITLE, if (builder.showTitle) "1" else "0")
            putExtra(CJPayH5Activity.KEY_TRANS_TITLE_BAR, builder.isTransTitleBar.orEmpty())
            putExtra(CJPayH5Activity.KEY_STATUS_BAR_COLOR, builder.statusBarColor.orEmpty())
            // A missing host info travels as "{}", which hostInfoFromJson turns back into null.
            putExtra(CJPayH5Activity.KEY_HOST_INFO, (builder.hostInfo ?: JSONObject()).toString())
            putExtra(CJPayH5Activity.KEY_DISABLE_H5_HISTORY, if (builder.disableH5History) "1" else "0")
            putExtra(CJPayH5Activity.KEY_ENTER_FROM, builder.enterFrom.orEmpty())
        } ?: return
        val enterFrom = builder.enterFrom.orEmpty()
        // Only pages whose enterFrom ends in "_from_bullet" are watched, e.g. "pay_from_bullet".
        // The face flag (prefix "face", case-sensitive) travels with the event, so only matching
        // pages react.
        if (isFromBullet(enterFrom)) watchClose(context, isFaceH5(enterFrom))
    }

    override fun startH5ByScheme(builder: H5SchemeParamBuilder) {
        open(builder.context, builder.url.orEmpty()) {
            putExtra(CJPayH5Activity.KEY_SHOW_TITLE, "1")
            putExtra(CJPayH5Activity.KEY_HOST_INFO, (builder.hostInfo ?: JSONObject()).toString())
            // -1 means no caller, so no callback extra is set and the activity keeps its default
            // of -1.
            if (builder.callbackId != -1) putExtra(CJPayH5Activity.KEY_CALLBACK_ID, builder.callbackId.toString())
        }
    }

    override fun openH5ForWXPay(context: Context?, payData: JSONObject, hostInfo: JSONObject?) = openWX(context, payData, hostInfo)

    override fun openH5ForWXMiniApp(context: Context?, payData: JSONObject, hostInfo: JSONObject?) = openWX(context, payData, hostInfo)

    /** WeChat's H5 page ("mweb_url" of the pay data); its weixin:// hand-over goes to the host's scheme opener. */
    private fun openWX(context: Context?, payData: JSONObject, hostInfo: JSONObject?) {
        val url = payData.optString("mweb_url")
        // An empty or missing mweb_url is logged, and nothing opens.
        if (url.isEmpty()) {
            CJLogger.e(TAG, "mweb_url is empty")
            return
        }
        open(context, url) {
            putExtra(CJPayH5Activity.KEY_HOST_INFO, (hostInfo ?: JSONObject()).toString())
        }
    }

    /** Starts the container for [url]; the context it was started from, or null when there is none. */
    private fun open(context: Context?, url: String, extras: Intent.() -> Unit): Context? {
        // Falls back to the host's application context; with neither, it logs and returns null.
        val from = context ?: CJPayHostInfo.applicationContext ?: return null.also { CJLogger.e(TAG, "no context for $url") }
        val intent = Intent(from, CJPayH5Activity::class.java).putExtra(CJPayH5Activity.KEY_URL, url).apply(extras)
        // A context that is not an activity cannot start one without the new-task flag.
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
        return from
    }

    private fun watchClose(context: Context, fromFaceH5: Boolean) {
        // When the application context is not an Application, no watcher is set.
        val application = context.applicationContext as? Application ?: return
        // Declared before the listener so the listener can unregister this same watcher.
        var watcher: CJPayLifecycle? = null
        watcher = CJPayLifecycle(CJPayH5Activity::class.java.name, object : CJPayLifecycle.OnAppStatusListener {
            override fun onAppStatusChanged(stopped: Boolean) {
                // Callbacks with stopped true are ignored. The first one with stopped false
                // unregisters the watcher, so the event is sent at most once per launch.
                if (stopped) return
                application.unregisterActivityLifecycleCallbacks(watcher)
                EventManager.notify(CJPayFinishH5ActivityEvent(true, fromFaceH5))
            }
        })
        application.registerActivityLifecycleCallbacks(watcher)
    }

    companion object {
        private const val TAG = "CJPayH5Service"

        /** A page opened from a bridge call, by the enterFrom its builder had. */
        @JvmStatic
        fun isFromBullet(enterFrom: String): Boolean = enterFrom.endsWith("_from_bullet")

        /** A face-verify page, by the enterFrom its builder had. */
        @JvmStatic
        fun isFaceH5(enterFrom: String): Boolean = enterFrom.startsWith("face")

        /** [url] with [params] added to its query. */
        @JvmStatic
        fun appendParams(url: String, params: Map<String, String?>?): String {
            // Null or empty params, or an empty URL, return the URL unchanged.
            if (params.isNullOrEmpty() || url.isEmpty()) return url
            val builder = Uri.parse(url).buildUpon()
            // Uri.Builder percent-encodes each value and appends it after any existing query, and
            // a null value becomes empty. For example, query "x=1" plus {y=null} gives "x=1&y=". A
            // key already in the query is appended again, not replaced.
            params.forEach { (key, value) -> builder.appendQueryParameter(key, value.orEmpty()) }
            return builder.build().toString()
        }
    }
}
