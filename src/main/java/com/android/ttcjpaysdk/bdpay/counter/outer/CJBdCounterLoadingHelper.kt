/*
 * Holds the outer counter page's loading state and the pieces its loadings need. The constructor
 * reads the pay bean's extras once to build mall, and loadingType starts as NONE for callers to
 * set. The full-page loading view is built on first use and attached to rootView, hidden until a
 * caller shows it; fade later hides it again. The security loading service is looked up afresh on
 * each read rather than held.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService

/**
 * The loadings of the outer counter page: which kind shows now ([loadingType]), and the views and
 * services they use. [mall] is the loading wish of a caller that invokes the counter from its own
 * page (e.g. a mall): null when the caller expressed none.
 */
class CJBdCounterLoadingHelper(
    val hostActivity: Activity,
    private val rootView: ViewGroup,
    payBean: CJOuterPayBean?,
) {
    enum class LoadingType { NO_SHOW, BIZ_LOADING, DIALOG, FULLSCREEN, NONE }

    /** What the invoking page asked for: its own (outer) loading, inner invoke, or no page loading. */
    class MallInvokeData(
        val callbackId: Int,
        private val useOuterLoading: Boolean?,
        private val invokeForInner: Boolean?,
        private val hidePageLoading: Boolean?,
    ) {
        fun isUseOuterLoading(): Boolean? = useOuterLoading

        fun isInvokeForInner(): Boolean? = invokeForInner

        fun isHidePageLoading(): Boolean? = hidePageLoading
    }

    /** The full-page loading: a gif (or its placeholder) and a text over a white layer. */
    class FullScreenLoadingView(val context: Context, parent: ViewGroup) {
        var gifView: ImageView? = null
        var loadingAnimatable: Animatable? = null
        val loadingLayout: FrameLayout = FrameLayout(context)
        val container: FrameLayout = FrameLayout(context)
        val tvLoadingText: TextView = TextView(context).apply { gravity = Gravity.CENTER }

        init {
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                // SIZE goes to LayoutParams, which take raw pixels, so the box is 240 px square on
                // every screen density.
                addView(container, LinearLayout.LayoutParams(SIZE, SIZE))
                addView(tvLoadingText)
            }
            loadingLayout.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Starts hidden. Because init adds it to parent, it is attached exactly once, when the
            // object is made.
            loadingLayout.visibility = View.GONE
            parent.addView(loadingLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        /** Fades the loading out, then hides it and stops the gif. */
        fun fade() {
            loadingLayout.animate().alpha(0f).setDuration(FADE_MS).withEndAction {
                // Runs only once the fade ends; a null animatable just skips the stop.
                loadingAnimatable?.stop()
                loadingLayout.visibility = View.GONE
                tvLoadingText.visibility = View.GONE
                // Alpha returns to 1 so the next show is visible without a reset, while GONE keeps
                // the layout hidden in the meantime.
                loadingLayout.alpha = 1f
            }.start()
        }

        private companion object {
            const val SIZE = 240
            const val FADE_MS = 200L
        }
    }

    var loadingType: LoadingType = LoadingType.NONE

    /**
     * Null when there is no pay bean, or when neither extra is present and the call is not an
     * inner invoke. Otherwise each flag is true only for the exact value "1": for example,
     * use_outer_loading "0" or absent gives false, and hide_page_loading "1" gives true.
     */
    val mall: MallInvokeData? = payBean?.let { bean ->
        val outer = bean.getExtraParam("use_outer_loading")
        val hide = bean.getExtraParam("hide_page_loading")
        if (outer == null && hide == null && !bean.isInvokeForInner) null
        else MallInvokeData(bean.callbackId, outer == "1", bean.isInvokeForInner, hide == "1")
    }

    /** The page's trade-confirm layout, whose background the caller's own loading clears. */
    var tradeConfirmLayout: View? = rootView

    val securityLoadingService: ICJPaySecurityLoadingService?
        get() = CJPayServiceManager.getInstance().getIService(ICJPaySecurityLoadingService::class.java)

    /**
     * Kept so that the view is built and added to rootView only once.
     */
    private var fullScreenLoadingView: FullScreenLoadingView? = null

    /** The full-page loading, made on first use. */
    fun useFullScreenLoadingView(): FullScreenLoadingView? =
        fullScreenLoadingView ?: FullScreenLoadingView(hostActivity, rootView).also { fullScreenLoadingView = it }
}
