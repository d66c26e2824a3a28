/*
 * Plays the outer-pay entry as another app calling into the SDK. It files the order given for the
 * token in BdpayBackendState and calls CJPayOuterPayApi.pay with fixed merchant and app ids. It
 * then builds the activity that the call started and prints its texts. A method row can optionally
 * be clicked by its title. The action input either clicks the first LoadingButton or presses back.
 * texts and find walk the view tree depth first.
 */
package com.android.ttcjpaysdk.example

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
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
        // If pay started no activity, start returns here and neither the method step nor the
        // action step runs.
        val intent = shadowOf(app).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        println("opened ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        // The method row whose title is input.method is selected first.
        input.optString("method").takeIf { it.isNotEmpty() }?.let { method ->
            val list = find(activity.window.decorView, RecyclerView::class.java).firstOrNull()
            // Only the first RecyclerView and its currently laid-out children are searched; the
            // row clicked is the first whose texts include method exactly, and when none matches
            // nothing is clicked.
            list?.let { (0 until it.childCount).map(it::getChildAt) }?.firstOrNull { texts(it).contains(method) }?.performClick()
            idle()
            println("selected $method")
            texts(activity.window.decorView).forEach { println("  $it") }
        }
        // Any other action, or none, leaves the page as it is; idle still runs afterwards.
        when (input.optString("action")) {
            "pay" -> find(activity.window.decorView, LoadingButton::class.java).firstOrNull()?.performClick()
            "back" -> activity.onBackPressed()
        }
        idle()
    }

    /**
     * Hidden views drop their whole subtree; texts come out in depth-first child order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, cls: Class<T>): List<T> = when {
        // A match is returned without searching inside it, so a view of cls nested in another
        // match is not listed.
        cls.isInstance(view) -> listOf(cls.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), cls) }
        else -> emptyList()
    }
}
