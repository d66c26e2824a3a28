/*
 * Gives every home-page card a common frame and lifecycle. The home page's resume, pause and
 * destroy are forwarded to the card's show, hide and destroy hooks, and attaching to a window also
 * counts as a show.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.infra.base.compat.CJLayoutInflater

/**
 * Base of the home page's cards: a frame the card inflates its layout into, with the session and
 * the card manager it reports to. Cards laid over others are made with the context alone.
 */
abstract class AbsCardView(context: Context) : FrameLayout(context), ICardView {
    lateinit var ccm: Ccm
        private set
    /**
     * Unlike ccm, this can be set after construction through setCardManager.
     */
    lateinit var cardManager: IHomeCardManager
        private set

    /**
     * The only constructor that sets ccm; on a card made with the context alone, any read of ccm,
     * bindRegBannerHint included, throws.
     */
    constructor(ccm: Ccm, cardManager: IHomeCardManager, context: Context) : this(context) {
        this.ccm = ccm
        this.cardManager = cardManager
    }

    /**
     * Null when the card's context is not itself an Activity, such as a wrapped context.
     */
    val activity: Activity? get() = context as? Activity

    fun setCardManager(cardManager: IHomeCardManager) {
        this.cardManager = cardManager
    }

    override fun getView(): View = this

    /** The cards' layouts in the 0x46 resource package: their views get their package byte back. */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        CJLayoutInflater.restorePackageByte(child)
    }

    /** The card's regions are shown on screen: the bound registration hint shows while a re-registration is owed. */
    fun bindRegBannerHint(viewId: Int) {
        // A missing view is skipped; visibility depends only on whether lastRegInfo is set.
        findViewById<View>(viewId)?.visibility = if (ccm.lastRegInfo != null) VISIBLE else GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // So onShow runs on every attach as well as from onHomeResume, and it may run twice in a
        // row.
        onShow()
    }

    /** The card's status title (the text view [textId]) in the cards' bold title style. */
    fun applyStyle(textId: Int) {
        // A null typeface with BOLD gives the default font in bold; a missing view is skipped.
        findViewById<TextView>(textId)?.setTypeface(null, Typeface.BOLD)
    }

    fun bindStatusText(textId: Int) = applyStyle(textId)

    fun bindTitle(textId: Int) = applyStyle(textId)

    override fun onShow() {}

    override fun onHide() {}

    override fun onRemoved() {}

    override fun onDestroy() {}

    override fun onHomeResume() = onShow()

    override fun onHomePause() = onHide()

    override fun onHomeDestroy() = onDestroy()
}
