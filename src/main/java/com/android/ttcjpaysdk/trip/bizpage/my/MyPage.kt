/*
 * Shows the "my" tab as a hybrid card inside a Lynx view controller. The controller is handed to
 * the base class and its view is padded. On the first show the card delegate is wired, loading
 * starts and the shared session gets its start time, while every show or hide is forwarded to the
 * view. Both the schema and the container params come from the ITripHomeResponse dependency.
 */
package com.android.ttcjpaysdk.trip.bizpage.my

import android.content.Context
import android.graphics.Color
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXView
import com.android.ttcjpaysdk.base.framework.container.view.components.ITitleBarApiView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridLogger
import com.android.ttcjpaysdk.trip.bizpage.BizPageManager
import com.android.ttcjpaysdk.trip.bizpage.base.IBizPageLoggerInfo
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class MyPage(context: Context, v: CJPayStdPageView<*, *>?) : BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, v), IBizPageLoggerInfo {

    private val lynxController = CJPayStdAnnieXView.LynxViewController()
    /**
     * Flips to true on the first onUiShow, and getAndSet makes the check and the set one atomic
     * step.
     */
    private val loaded = AtomicBoolean(false)

    override fun bindView() {}

    override fun onUiShow() {
        super.onUiShow()
        val depend = getCtx(BizPageManager.ITripHomePageUiDepend::class.java)
        (depend?.getTitleBarController()?.view as ITitleBarApiView?)?.apply {
            setBgColor(Color.parseColor("#00000000"))
            setTitleAlpha(0f)
        }
        // The card is set up and loaded only on the first show
        if (!loaded.getAndSet(true)) {
            lynxController.view?.apply {
                setCardViewDelegate(object : CJAnnieXCard.ICJAnnieXCardView {
                    // Built each time the card asks for data: an empty biz_params object plus
                    // container params read fresh from the home-response dependency.
                    override fun getCardData() = JSONObject().apply {
                        safePut("biz_params", JSONObject())
                        safePut("container_params", getCtx(BizPageManager.ITripHomeResponse::class.java)?.getContainerParams())
                    }.toString()

                    override fun getSchema() = this@MyPage.getSchema()

                    override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {
                    }
                })
                (this as ICJContextProvider).putCtx(ICJContextProvider::class.java, this@MyPage)
                load()
            }
            // The start time is taken after load() is called and kept in the base session, where
            // the load_finish bridge event later adds the finish time.
            session.loadStartTime = System.currentTimeMillis()
            logger?.setSchema(getSchema())
        }
        // Runs on every show, the first included.
        lynxController.view?.onShow()
    }

    override fun release() {
        super.release()
        (lynxController.view as IRelease?)?.release()
    }

    override fun getLoggerPageName(): String {
        return "wallet_travel_mine_page"
    }

    override fun getLayoutId(): Int? {
        return null
    }

    override fun initViewController() {
        super.initViewController()
        // Hands the controller to the base class as this page's hybrid card.
        setHybridCardController(lynxController)
    }

    override fun initView() {
        lynxController.view?.apply {
            setPadding(12.dp(), 0, 12.dp(), 0)
        }
    }

    override fun initAction() {
    }

    override fun onUiHide() {
        super.onUiHide()
        lynxController.view?.onHide()
    }

    override fun getModel(): StdModel? {
        return null
    }

    override fun shouldShowTitleBar(): Boolean {
        return false
    }

    override fun getContentPosition(): CJPayStdPageView.ContentPosition {
        return CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    override fun getPageMode(): CJPayStdPageView.PageMode {
        return CJPayStdPageView.PageMode.CARD
    }

    // Schema of the "my" bottom tab from the home response
    override fun getSchema(): String {
        // For example, tabs keyed "trip" then "my" give the second tab's schema, while a missing
        // response, tab or schema gives an empty string.
        return getCtx(BizPageManager.ITripHomeResponse::class.java)?.getHomeResponse()?.bottom_tabs?.firstOrNull { it.key == "my" }?.schema
            ?: ""
    }

    companion object
}
