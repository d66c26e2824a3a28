/*
 * A tab page with no native layout or model that hosts one hybrid card. The card's schema comes
 * from the "my" bottom tab of the home response held in context. The card is created, loaded and
 * reported as an impression on the first show only. Show, hide and release are passed on to the
 * card view each time. Every show also makes the host title bar fully transparent.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.my

import android.content.Context
import android.graphics.Color
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.framework.container.view.components.ITitleBarApiView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridLogger
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IBizPageLoggerInfo
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class MyPage(
    context: Context,
    parent: CJPayStdPageView<*, *>?
): BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, parent), IBizPageLoggerInfo {

    override fun getLoggerPageName(): String = "wallet_travel_mine_page"

    override fun getLayoutId(): Int? = null

    override fun getModel(): StdModel? = null

    override fun getPageMode(): PageMode = PageMode.CARD

    override fun getContentPosition(): ContentPosition = ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP

    override fun isNeedTitleBar(): Boolean = false

    /**
     * Installed as hybridCardController and used for corner radius, card creation, show, hide and
     * release. Its apiView may be null, so every use goes through a safe call.
     */
    private val lynxViewController = CJPayStdAnnieXView.LynxViewController()

    override fun getHybridApiView(): HybridViewController.IHybridApiView? = lynxViewController.apiView

    override fun bindView() {
    }

    override fun initAction() {
    }

    override fun initViewController() {
        super.initViewController()
        // Assigned after super so that this controller replaces whatever the base setup left
        // there.
        hybridCardController = lynxViewController
    }

    override fun initView() {
        lynxViewController.apiView?.setCornerRadius(dp(12), dp(12))
    }

    /**
     * Picks the bottom tab whose key is "my" and returns its schema. A missing context, response
     * or tab list, or no matching key, gives an empty string.
     */
    override fun getSchema(): String {
            return getCtx(BizPageManager.ITripHomeResponse::class.java)
                ?.tripHomeResponse
                ?.bottom_tabs
                ?.find { it.key == "my" }
                ?.schema
                .orEmpty()
        }

    /**
     * Starts false, and getAndSet(true) in onShow lets only the first show create and load the
     * card.
     */
    private val cardLoaded = AtomicBoolean(false)
    override fun onShow() {
        super.onShow()
        // Sets a fixed transparent background and zero scroll alpha, because this page does not
        // track scroll.
        val titleBarUiApiView = getCtx(BizPageManager.ITripHomePageUiDepend::class.java)?.titleBarController?.apiView as? ITitleBarApiView
        titleBarUiApiView?.setBgColor(Color.TRANSPARENT)
        titleBarUiApiView?.setScrollAlpha(0f)
        if (!cardLoaded.getAndSet(true)) {
            // card setData
            (lynxViewController.apiView)?.createAnnieXCard(object: CJAnnieXCard.ICJAnnieXCardView {
                override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {
                }

                override fun onLoadStart() {
                }

                override fun getGlobalProps(): Map<String, Any>? = null

                override fun getSchema(): String? = this@MyPage.getSchema()
                override fun getCJData(): Any? = JSONObject().also { json ->
                        json.safePut("biz_params", JSONObject())
                        json.safePut("container_params", getCtx(BizPageManager.ITripHomeResponse::class.java)?.containerParams)
                    }.toString()
            })?.also { it.putCtx(ICJContextProvider::class.java, this@MyPage) }?.load()
            // The session time and the impression report are recorded once, right after load is
            // started.
            session.startTimeMiddle = System.currentTimeMillis()
            logger?.reportImp(getSchema())
        }
        // Runs on every show, including the first one right after load.
        lynxViewController.apiView?.onViewShow()
    }

    override fun onHide() {
        super.onHide()
        lynxViewController.apiView?.onViewHide()
    }

    override fun release() {
        super.release()
        (lynxViewController.apiView as? IRelease)?.release()
    }
}
