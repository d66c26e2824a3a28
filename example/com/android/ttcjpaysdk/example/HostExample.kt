package com.android.ttcjpaysdk.example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The host's part, run under Robolectric: it calls the SDK's init once, then one SDK entry named
 * on the command line, and prints what came back.
 *
 *   activity:<Activity class>   with optional JSON input: its keys become string extras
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
            val app = RuntimeEnvironment.getApplication()
            CJPaySdkInit.init(app)
            val entry = System.getProperty("cjpay.entry").orEmpty()
            val input = System.getProperty("cjpay.input").orEmpty().ifEmpty { "{}" }
            val kind = entry.substringBefore(':')
            val name = entry.substringAfter(':')
            when (kind) {
                "activity" -> openActivity(name, JSONObject(input))
                else -> println("usage: activity:<class> [json]")
            }
        }

        private fun openActivity(name: String, input: JSONObject) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Activity>
            val intent = Intent(RuntimeEnvironment.getApplication(), cls)
            input.keys().forEach { intent.putExtra(it, input.optString(it)) }
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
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
