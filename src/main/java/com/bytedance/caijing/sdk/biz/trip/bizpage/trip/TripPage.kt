/*
 * A native tab page built from an XML layout. initView fills the supplier brand row from taxi
 * service data in context and adds a map card, a bottom card and a notice card to their
 * containers, each sharing this page's context. While the map card loads, a skeleton image with a
 * sweeping light may cover it. The skeleton is removed by success, failure or a timeout, all
 * through hideGaodeCardLoading. Title bar background alpha follows scroll position, both while
 * scrolling and on each show.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip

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
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.sweepingLight.CJPaySweepingLightHelper
import com.android.ttcjpaysdk.base.ui.sweepingLight.SweepingLightFrameLayout
import com.bytedance.caijing.sdk.biz.settings.CJTripSettings
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IBizPageLoggerInfo
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.component.TripNestedScrollView
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content.GaodeBottomCard
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content.GaodeTripCard
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content.TripNoticeCard
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.logger.TripPageLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.aweme.cjplugin.R

class TripPage(
    context: Context,
    parent: CJPayStdPageView<*, *>?,
): CJPayStdPageView<StdPresenterNothing, TripPageLogger>(context, parent), IBizPageLoggerInfo {
    override fun getLoggerPageName(): String = "wallet_travel_page"

    override fun getLayoutId(): Int? = R.layout.a9s

    override fun isNeedTitleBar(): Boolean = false

    private var scrollView: TripNestedScrollView? = null

    private var gaodeCardContainer: FrameLayout? = null

    private var bottomCardContainer: FrameLayout? = null

    private var noticeContainer: FrameLayout? = null

    private var brandIcon: ImageView? = null
    private var brandText: TextView? = null
    private var moreBrandsText: TextView? = null

    private var loadingImage: ImageView? = null

    private var sweepingLayout: SweepingLightFrameLayout? = null

    override fun getModel(): StdModel? = null

    override fun getPageMode(): PageMode = PageMode.CARD

    override fun getContentPosition(): ContentPosition = ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP

    /**
     * Keeps the pending timeout so it can be cancelled when the card finishes first or is set up
     * again. It is null when no timeout is pending.
     */
    private var loadingTimeoutTask: Runnable? = null;

    override fun initAction() {
        // scrollView is set in bindView. If it is still null here, no scroll listener is attached.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            setTitleBarScrollBgColor(scrollY)
        })
    }
    override fun bindView() {
        scrollView = findViewById(R.id.bb4)
        findViewById<View>(R.id.ao4)
        sweepingLayout = findViewById(R.id.ao7)
        findViewById<View>(R.id.bb2)
        brandIcon = findViewById(R.id.ao0)
        brandText = findViewById(R.id.ao1)
        moreBrandsText = findViewById(R.id.cd)
        gaodeCardContainer = findViewById(R.id.ao3)
        bottomCardContainer = findViewById(R.id.b_j)
        noticeContainer = findViewById(R.id.ba5)
        loadingImage = findViewById(R.id.ao6)

    }

    override fun initView() {
        // Only the first supplier brand is shown. A missing response or list leaves the icon
        // unloaded and both texts empty.
        val serviceData = getCtx(BizPageManager.ITripHomeResponse::class.java)?.tripHomeResponse?.taxi_service_data
        val brandIconUrl = serviceData?.supplier_brand_list?.firstOrNull()?.icon
        val brandTextString = serviceData?.supplier_brand_list?.firstOrNull()?.text
        val moreBrandsTextString = serviceData?.more_brands_desc?.text
        brandIcon?.let { img -> brandIconUrl?.also { url ->
            loadImage(img, url)
        } }
        brandText?.text = brandTextString ?: ""
        moreBrandsText?.text = moreBrandsTextString ?: ""

        gaodeCardContainer?.also {
            val gaodeTripCard = GaodeTripCard(context, this).also { card ->
                if ("1" == CJPayABExperimentKeys.tripMapSkeletonLoading.value(true)) {
                    loadingTimeoutTask?.also(CJPool::removeUITask);
                    loadingImage?.setVisibility(View.VISIBLE);
                    CJPaySweepingLightHelper.startSweepingLight(sweepingLayout);
                    val timeoutTask = object: Runnable {
                        override fun run() {
                            hideGaodeCardLoading();
                        }
                    };
                    loadingTimeoutTask = timeoutTask;
                    // Whichever comes first among this timeout, onSuccess and onFailed hides the
                    // loading. Because hideGaodeCardLoading also cancels the timeout, it does not
                    // fire afterwards.
                    CJPool.postUIDelay(
                        timeoutTask,
                        CJTripSettings.getTripConfig().map_area_skeleton_timeout_time
                    );
                } else {
                    // With the flag off, neither the sweeping light nor a timeout is started.
                    loadingImage?.setVisibility(View.GONE);
                }

                // Copies this page's context so the card can resolve the same dependencies, such
                // as ITripHomeResponse.
                card.copyCtxFrom(this)
                card.setListener(object: GaodeTripCard.GaodeTripCardStateListener {
                    override fun onSuccess() {
                        hideGaodeCardLoading();
                    }

                    override fun onFailed() {
                        hideGaodeCardLoading();
                    }
                })
            }
            it.addView(gaodeTripCard, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        bottomCardContainer?.also {
            val bottomCard = GaodeBottomCard(context, this)
                .also { bc ->
                    bc.copyCtxFrom(this)
                }
            it.addView(bottomCard, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        noticeContainer?.also {
            val card = TripNoticeCard(context, this).also {
                it.copyCtxFrom(this)
                // Lets the notice card show or hide the whole container frame rather than only
                // itself.
                it.container = (object : TripNoticeCard.IContainer {
                    override fun setVisibility(visibility: Int) {
                        noticeContainer?.setVisibility(visibility)
                    }
                })
            }
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.addView(card, params)
        }
    }

    /**
     * Can run more than once, from the timeout, onSuccess or onFailed. A later call finds
     * loadingTimeoutTask null, so it only stops the light and hides the image again.
     */
    fun hideGaodeCardLoading() {
        CJPaySweepingLightHelper.stopSweepingLight(sweepingLayout);
        loadingTimeoutTask?.also {
            CJPool.removeUITask(it);
            loadingTimeoutTask = null;
        }

        loadingImage?.setVisibility(View.GONE);
    }

    fun setTitleBarScrollBgColor(
        scrollY: Int,
    ) {
        // gradient from 0-1 of top-threshold
        val scale = scrollY.toFloat() / dp(50f)
        // Alpha is scale clamped to 0..1, times 255, put in the top byte over white's RGB. At
        // scale 0.5 the alpha is 127, giving 0x7FFFFFFF. Full alpha, 255 shl 24, wraps to a
        // negative Int, which is the ARGB bit pattern for opaque white.
        val color = Color.parseColor("#FFFFFF").let {
            (255.coerceAtMost(0.coerceAtLeast(((scale.coerceAtMost(1f).coerceAtLeast(0f)) * 255).toInt())) shl 24) + (it and 0x00ffffff)
        }
        val titleBarUiApiView = getCtx(BizPageManager.ITripHomePageUiDepend::class.java)?.titleBarController?.apiView as? ITitleBarApiView
        titleBarUiApiView?.setBgColor(color)
        titleBarUiApiView?.setScrollAlpha(scale)
    }

    override fun onShow() {
        super.onShow()
        // Reapplies the title bar state from the current scroll offset, because the host title bar
        // may have been changed while another tab was shown.
        scrollView?.also {
            setTitleBarScrollBgColor(it.scrollY)
        }
        logger?.also {
            // shouldLog.getAndSet(false) sends is_first_show "1" only on this logger's first
            // impression. Later shows send "0".
            it.onEvent("wallet_travel_page_imp", mutableMapOf("is_first_show" to if (it.shouldLog.getAndSet(false)) "1" else "0"))
        }
    }
}
