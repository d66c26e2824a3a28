/*
 * Gives the bridge tests their SDK init and a blocking call helper. call hands the request to
 * CJJSBDispatcher with a callback that stores the answer. It then pumps the Robolectric main
 * looper in 10 ms steps until the answer is stored or waitMs has passed.
 */
package com.android.ttcjpaysdk.base.h5

import android.content.Context
import android.os.Looper
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/** The SDK init (service stand-ins and bridge registrations), and a call that waits for its answer. */
object JSBTestSupport {

    fun registerAll() = CJPaySdkInit.init(RuntimeEnvironment.getApplication())

    /** Calls [name] and waits up to [waitMs] for the answer; null when none came. */
    fun call(
        context: Context,
        name: String,
        params: JSONObject = JSONObject(),
        provider: ICJContextProvider? = null,
        url: String = "",
        waitMs: Long = 2000
    ): JSONObject? {
        val answer = AtomicReference<JSONObject?>()
        // The callback may fire on the main looper or on another thread, so the answer is held in
        // an AtomicReference.
        CJJSBDispatcher.call(context, name, params, provider, url) { answer.set(it) }
        val end = System.currentTimeMillis() + waitMs
        while (answer.get() == null && System.currentTimeMillis() < end) {
            // idle runs the tasks posted to the main looper, so answers posted there can arrive.
            // The sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Returns null once the deadline passes, and an answer that comes later is dropped. With
        // waitMs = 100 a throttled call returns null after about 100 ms.
        return answer.get()
    }

    /**
     * Throws JSONException when the answer has no "data" object.
     */
    fun JSONObject.data(): JSONObject = getJSONObject("data")
}
