/*
 * Hosts a CJAnnieXWebCard filling the slot and forwards show, hide, window props and prerender
 * queries to it. Callers call prepareView, which releases the old card, before createCard, because
 * createCard adds a card without releasing anything. WebViewController rounds the corners through
 * the view outline instead of clipping at draw time. The theme is only stored.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.BaseViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXWebCard
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease

/** A std page's web card slot: shows the CJAnnieXWebCard made by [createCard]. */
@SuppressLint("ViewConstructor")
class CJPayStdAnnieXWebCard(context: Context) : FrameLayout(context), IApiView<BaseViewUiInfo>, HybridViewController.IHybridApiView, IRelease {
    private var curTheme = Theme.SYSTEM
    private var card: CJAnnieXWebCard? = null

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
    }

    /** Clears the slot for a new card: the card shown before is released. */
    fun prepareView() = release()

    /** Adds a new card that loads from [cardView]; call load() on it. */
    fun createCard(cardView: CJAnnieXWebCard.ICJAnnieXCardView): CJAnnieXWebCard? =
        CJAnnieXWebCard(context, cardView).also {
            // Skipping prepareView leaves the earlier card added and unreleased next to this one.
            card = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    fun setViewWindowProps(props: Map<String, Any>) {
        // Does nothing while no card exists.
        card?.setWindowProps(props)
    }

    /**
     * False when there is no card.
     */
    fun isPrerender(): Boolean = card?.isPrerender == true

    override fun onViewShow() {
        card?.onShow()
    }

    override fun onViewHide() {
        card?.onHide()
    }

    /**
     * Frees the card, then empties the slot and clears the reference so that later calls do
     * nothing to it.
     */
    override fun release() {
        card?.release()
        removeAllViews()
        card = null
    }

    /** [cornerRadius] in dp rounds the card's corners (0: square). */
    class WebViewController @JvmOverloads constructor(private val cornerRadius: Int = 0) :
        HybridViewController<BaseViewUiInfo, CJPayStdAnnieXWebCard>(null) {
        override fun onCreateView(context: Context) = CJPayStdAnnieXWebCard(context).also {
            // At zero or below, the default outline stays and no clipping is set.
            if (cornerRadius > 0) {
                it.outlineProvider = object : ViewOutlineProvider() {
                    // Reads the view's current size whenever the outline is recomputed, so the
                    // rounding follows resizes.
                    override fun getOutline(view: View, outline: Outline) =
                        outline.setRoundRect(0, 0, view.width, view.height, dp(cornerRadius).toFloat())
                }
                // Without this the outline only shapes shadows, and the children are not clipped.
                it.clipToOutline = true
            }
        }
    }
}
