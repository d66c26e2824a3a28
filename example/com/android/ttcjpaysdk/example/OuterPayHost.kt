package com.android.ttcjpaysdk.example

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterPayApi
import com.android.ttcjpaysdk.stub.backend.BdpayBackendState
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's outer pay call: the pay token another app handed over in, CJDyPayResult out. */
object OuterPayHost {
    fun start(app: Application, input: JSONObject, idle: () -> Unit) {
        val token = input.optString("token")
        // The merchant side created the order behind the token.
        input.optJSONObject("order")?.let { BdpayBackendState.orders[token] = it }
        CJPayOuterPayApi.pay(app, token, CJPayHostInfo().apply { merchantId = "m_outer"; appId = "a_outer" }) {
            println("outer pay result: $it")
        }
        val intent = shadowOf(app).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        println("opened ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        when (input.optString("action")) {
            "pay" -> buttons(activity.window.decorView).firstOrNull()?.performClick()
            "back" -> activity.onBackPressed()
        }
        idle()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
