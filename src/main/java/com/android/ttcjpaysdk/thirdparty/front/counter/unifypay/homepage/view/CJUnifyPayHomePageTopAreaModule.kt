/*
 * Renders the top account row into its container, from the init block onward, once per render
 * info. refreshView is guarded by hasRendered, so the owner must clear hasRendered after replacing
 * renderInfo to get a redraw. hasShown, which getEventParams reads, is set when a row is drawn and
 * is not reset by this class.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo

/**
 * The home page's top area: the paying account (the render info's user) with its avatar and the
 * entry to switch account. It shows only when the render info names a user.
 */
class CJUnifyPayHomePageTopAreaModule(
    private val activity: Activity,
    private val container: ViewGroup,
    var renderInfo: UnifyCashierRenderInfo?,
    private val callback: TopAreaCallback,
) {
    interface TopAreaCallback {
        fun onSwitchAccount()

        fun onAvatarClick()
    }

    /** Cleared when the render info changes, so the next [refreshView] renders again. */
    var hasRendered = false
    var hasShown = false

    init {
        refreshView()
    }

    fun refreshView() {
        // A second call returns at once unless hasRendered was cleared, even if renderInfo changed
        // in between.
        if (hasRendered) return
        hasRendered = true
        container.removeAllViews()
        val uid = renderInfo?.user_info?.uid.orEmpty()
        // A missing render info, user or uid hides the container and adds no views.
        if (uid.isEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        hasShown = true
        container.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(32, 12, 32, 12)
            addView(TextView(activity).apply {
                text = uid
                setTextColor(Color.parseColor("#FF161823"))
                // Tapping the uid text calls onAvatarClick; the row has no separate image view.
                setOnClickListener { callback.onAvatarClick() }
            })
            addView(TextView(activity).apply {
                text = "切换账号"
                setPadding(24, 0, 0, 0)
                setTextColor(Color.parseColor("#FF018FFF"))
                setOnClickListener { callback.onSwitchAccount() }
            })
        })
    }

    /** Whether the top area shows, for the page events. */
    fun getEventParams(): Map<String, String> = mapOf("is_show_top_area" to if (hasShown) "1" else "0")
}
