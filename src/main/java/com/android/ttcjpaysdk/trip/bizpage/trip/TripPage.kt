/*
 * Builds the trip home page from the home response in the shared context: a brand row on top, then
 * two hybrid cards in their containers. The base page calls bindView to find views, initView to
 * fill them and add the cards, and initAction to hook scrolling. Scroll offset drives the title
 * bar's background alpha and progress through setTitleBarScrollBgColor, which reaches the bar via
 * the page UI dependency in the context.
 */
package com.android.ttcjpaysdk.trip.bizpage.trip

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.components.ITitleBarApiView
import com.android.ttcjpaysdk.base.imageloader.loadImage
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.trip.R
import com.android.ttcjpaysdk.trip.bizpage.BizPageManager
import com.android.ttcjpaysdk.trip.bizpage.base.IBizPageLoggerInfo
import com.android.ttcjpaysdk.trip.bizpage.trip.component.TripNestedScrollView
import com.android.ttcjpaysdk.trip.bizpage.trip.content.GaodeBottomCard
import com.android.ttcjpaysdk.trip.bizpage.trip.content.GaodeTripCard
import com.android.ttcjpaysdk.trip.bizpage.trip.logger.TripPageLogger

class TripPage(context: Context, parentView: CJPayStdPageView<*, *>) :
    CJPayStdPageView<StdPresenterNothing, TripPageLogger>(context, parentView), IBizPageLoggerInfo {

    private var contentScrollView: TripNestedScrollView? = null
    private var brandIconView: ImageView? = null
    private var brandNameView: TextView? = null
    private var moreBrandsDescView: TextView? = null
    private var tripCardContainer: FrameLayout? = null
    private var bottomCardContainer: FrameLayout? = null
    override val layoutId: Int
        get() = R.layout.cj_trip_page_trip

    override fun initAction() {
        // Each scroll event recomputes the title bar color from the new vertical offset.
        contentScrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            setTitleBarScrollBgColor(scrollY)
        })
    }

    override fun onUiShow() {
        super.onUiShow()
        // Re-applies the color on show, so a page shown again at a scrolled position does not keep
        // a stale title bar.
        contentScrollView?.let {
            setTitleBarScrollBgColor(it.scrollY)
        }

        logger?.let {
            // isFirstEnter is read and cleared in one atomic step, so only the first show through
            // this logger reports the first-show value and later shows report the other.
            it.onEvent(
                "wallet_travel_page_imp",
                mutableMapOf("is_first_show" to it.isFirstEnter.getAndSet(false).tf("1", "0"))
            )
        }
    }

    override fun bindView() {
        contentScrollView = findViewById(R.id.scroll_view)
        findViewById<View>(R.id.home_page_title)
        findViewById<View>(R.id.home_page_cancel)
        brandIconView = findViewById(R.id.brand_icon)
        brandNameView = findViewById(R.id.brand_text)
        moreBrandsDescView = findViewById(R.id.more_brands_desc)
        tripCardContainer = findViewById(R.id.trip_content_card_container)
        bottomCardContainer = findViewById(R.id.trip_bottom_card_container)
    }

    override fun initView() {
        // Any missing link in this chain leaves it null, and the brand texts below then fall back
        // to empty strings.
        val tripHomeResponse = getCtx(BizPageManager.ITripHomeResponse::class.java)?.getHomeResponse()?.taxi_service_data
        // Only the first supplier brand is used; an empty list means no icon load and an empty
        // name.
        val brandIcon = tripHomeResponse?.supplier_brand_list?.firstOrNull()?.icon
        if (brandIcon != null) {
            brandIconView?.loadImage(brandIcon)
        }
        brandNameView?.text = tripHomeResponse?.supplier_brand_list?.firstOrNull()?.text ?: ""
        moreBrandsDescView?.text = tripHomeResponse?.more_brands_desc?.text ?: ""
        tripCardContainer?.let {
            val tripCard = GaodeTripCard(context, this)
            // Copies this page's context providers so the card can look up the home response
            // itself.
            tripCard.copyCtxFrom(this)
            it.addView(
                tripCard,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        bottomCardContainer?.let {
            val bottomCard = GaodeBottomCard(context, this)
            bottomCard.copyCtxFrom(this)
            // The bottom card fills the width but sizes its height to its content, unlike the trip
            // card, which fills its container.
            it.addView(
                bottomCard,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    override val loggerPageName: String
        get() {
            return "wallet_travel_page"
        }

    override val pageMode: PageMode
        get() = PageMode.CARD

    override val contentPosition: ContentPosition
        get() = ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP

    override fun getModel(): StdModel? {
        return null
    }

    override fun shouldShowTitleBar(): Boolean = false

    // Fades the title bar background in over the first 50dp of scrolling.
    fun setTitleBarScrollBgColor(scrollY: Int) {
        // Example: scrollY equal to dp(25f) gives ratio 0.5, alpha (0.5 * 255).toInt() = 127 and
        // newColor 0x7FFFFFFF; from 50dp on, alpha stays 255.
        val ratio = scrollY.toFloat() / dp(50f)
        val startColor = Color.parseColor("#FFFFFF")
        val newColor =
            (startColor and 0x00FFFFFF) + ((ratio.coerceAtMost(1f).coerceAtLeast(0f) * 255f).toInt().coerceAtLeast(0).coerceAtMost(255) shl 24)

        val controller = this.getCtx(BizPageManager.ITripHomePageUiDepend::class.java)?.getTitleBarController()
        val titleBarView = controller?.apiView as ITitleBarApiView?
        titleBarView?.setBgColor(newColor)
        // The progress gets the unclamped ratio, so it can exceed 1.
        titleBarView?.setScrollProgress(ratio)
    }

    companion object
}
