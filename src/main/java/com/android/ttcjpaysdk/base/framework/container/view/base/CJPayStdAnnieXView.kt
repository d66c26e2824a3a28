/*
 * Hosts at most one CJAnnieXCard filling the slot and rounds its corners by clipping at draw time.
 * createAnnieXCard releases the previous card before adding the new one, and release frees the
 * card and empties the slot. LynxViewController builds the slot with its dp radius on both axes.
 * The theme is only stored, and the visibility calls do nothing.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.BaseViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease

/** A std page's Lynx card slot: shows the CJAnnieXCard made by [createAnnieXCard], clipped to its corner radius. */
@SuppressLint("ViewConstructor")
class CJPayStdAnnieXView(context: Context) : FrameLayout(context), IApiView<BaseViewUiInfo>, HybridViewController.IHybridApiView, IRelease {
    private var curTheme = Theme.SYSTEM
    private var card: CJAnnieXCard? = null
    /**
     * Reused by every draw so that dispatchDraw allocates no new Path.
     */
    private val clipPath = Path()
    private var radiusX = 0f
    private var radiusY = 0f

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
    }

    /** Replaces the shown card with a new one that loads from [cardView]; call load() on it. */
    fun createAnnieXCard(cardView: CJAnnieXCard.ICJAnnieXCardView): CJAnnieXCard? {
        // Releasing first keeps a single card in the slot and frees the old one before it is
        // dropped.
        release()
        return CJAnnieXCard(context, cardView).also {
            card = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    /** Rounds the corners with radii [rx] and [ry] in px. */
    fun setCornerRadius(rx: Int, ry: Int) {
        radiusX = rx.toFloat()
        radiusY = ry.toFloat()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // With both radii at zero no clip is needed, so the children draw directly.
        if (radiusX <= 0f && radiusY <= 0f) return super.dispatchDraw(canvas)
        // Rebuilt on each draw from the current size, so the rounding follows resizes.
        clipPath.reset()
        clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radiusX, radiusY, Path.Direction.CW)
        // save and restore keep the clip from reaching any drawing done after the children.
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    // The Lynx stand-in renderer takes no visibility events.
    override fun onViewShow() {}

    /**
     * Like onViewShow, this leaves the card untouched.
     */
    override fun onViewHide() {}

    override fun release() {
        card?.release()
        removeAllViews()
        // Nulled after release so that a second call does not release the card again.
        card = null
    }

    /** [cornerRadius] in dp rounds the card's corners (0: square). */
    class LynxViewController @JvmOverloads constructor(private val cornerRadius: Int = 0) :
        HybridViewController<BaseViewUiInfo, CJPayStdAnnieXView>(null) {
        override fun onCreateView(context: Context) =
            CJPayStdAnnieXView(context).also { it.setCornerRadius(dp(cornerRadius), dp(cornerRadius)) }
    }
}
