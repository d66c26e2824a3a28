package com.android.ttcjpaysdk.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.HostSideBarContext
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSideBarAbility
import com.bytedance.caijing.sdk.infra.base.api.trip.TripContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, run under Robolectric: it calls the SDK's init once, then one SDK entry named
 * on the command line, and prints what came back. The SDK's server is the backend stand-in, started
 * here on a free loopback port unless -Dcjpay.server names one.
 *
 *   activity:<Activity class>   JSON input: its keys become string extras
 *   bridge:<method name>        JSON input: the method's params
 *   trip:openTripPage           JSON input: {"schema": ..., "process_id": ...}
 *   trip:sidebar                JSON input: a ByteSync push for the trip topic, sent first (optional)
 */
object HostExample {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("cjpay.entry", args.getOrElse(0) { "" })
        System.setProperty("cjpay.input", args.getOrElse(1) { "" })
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Host {
        @Test
        fun run() {
            val backend = CJPayBackendStub().takeIf { CJPayParamsUtils.serverUrl.isNullOrEmpty() }
            backend?.let { CJPayParamsUtils.serverUrl = "http://127.0.0.1:${it.start()}" }
            val app = RuntimeEnvironment.getApplication()
            CJPaySdkInit.init(app)
            val entry = System.getProperty("cjpay.entry").orEmpty()
            val input = JSONObject(System.getProperty("cjpay.input").orEmpty().ifEmpty { "{}" })
            val name = entry.substringAfter(':')
            try {
                when (entry.substringBefore(':')) {
                    "activity" -> {
                        val intent = Intent(app, Class.forName(name))
                        input.keys().forEach { intent.putExtra(it, input.optString(it)) }
                        show(intent)
                    }
                    "bridge" -> {
                        CJJSBDispatcher.call(app, name, input) { println("answer: $it") }
                        idle()
                    }
                    "trip" -> if (name == "openTripPage") {
                        val service = CJServiceManager.getServiceNonNull(ICJTripService::class.java)
                        service.openTripPage(app, TripContext(input.optString("schema"), input.optString("process_id")))
                        shadowOf(app).nextStartedActivity?.let { show(it) }
                    } else if (name == "sidebar") {
                        val service = CJServiceManager.getServiceNonNull(ICJTripService::class.java)
                        if (input.length() > 0) service.getTripByteSync().onDataUpdate(ByteSyncData(input.toString().toByteArray()))
                        val sidebar = service.getTripSidebarComponent()
                        sidebar.init(HostSideBarContext(app, HostSideBarContext.ComponentUiType("trip"), null), object : IHostSideBarAbility {
                            override fun setSubTitle(subTitle: String?) = println("subtitle: $subTitle")
                        })
                        sidebar.onViewCreated()
                        sidebar.onSideBarOpen()
                        sidebar.onSideBarShow()
                        sidebar.onComponentShow()
                        idle()
                        println("append query params: ${sidebar.getAppendQueryParams()}")
                    }
                    else -> println("usage: activity:<class> | bridge:<name> | trip:openTripPage | trip:sidebar, with JSON input")
                }
            } finally {
                backend?.stop()
            }
        }

        private fun idle() {
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
        }

        private fun show(intent: Intent) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            idle()
            println("opened ${activity.javaClass.name}, finishing=${activity.isFinishing}")
            printTexts(activity.window.decorView)
        }

        private fun printTexts(view: View, depth: Int = 0) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) println("  ".repeat(depth) + view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
        }
    }
}
