/*
 * A bottom card for the trip page that draws no layout of its own and instead hosts a hybrid
 * AnnieX card. Its schema and data come from the trip home response, which it looks up through
 * getCtx. initViewController installs lynxViewController as the card controller. initView then
 * builds the card through that controller's apiView, registers itself as context provider, loads
 * the card and logs. Show, hide and release are passed on to the same apiView, and a null apiView
 * turns each of these steps into a no-op.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content

import android.content.Context

import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridLogger
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider

import org.json.JSONObject

class GaodeBottomCard(context: Context, ctx: CJPayStdPageView<*, *>?) : BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, ctx) {

    /**
     * Shared by initViewController, getHybridApiView, the lifecycle callbacks and initView; its
     * apiView may be null, and every use goes through a safe call.
     */
    val lynxViewController = CJPayStdAnnieXView.LynxViewController(0)

    /**
     * No layout resource, because the visible content comes from the hybrid card created in
     * initView.
     */
    override fun getLayoutId(): Int? {
        return null
    }

    override fun isNeedTitleBar(): Boolean {
        return false
    }

    override fun getContentPosition(): CJPayStdPageView.ContentPosition {
        return CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    override fun getModel(): StdModel? {
        return null
    }

    override fun getPageMode(): CJPayStdPageView.PageMode {
        return CJPayStdPageView.PageMode.CARD
    }

    override fun getHybridApiView(): HybridViewController.IHybridApiView? {
        return lynxViewController.apiView
    }

    override fun initViewController() {
        super.initViewController()
        // Set after the base step runs, so this controller is the one in place when initialisation
        // finishes.
        hybridCardController = lynxViewController
    }

    override fun bindView() {
    }

    override fun getSchema(): String {
        // Empty string when the context entry, response, taxi_service_data or biz_schema is null;
        // this value serves both as the card's schema and as the value that gets logged.
        return getCtx(BizPageManager.ITripHomeResponse::class.java)?.tripHomeResponse?.taxi_service_data?.biz_schema ?: ""
    }

    override fun initAction() {
    }

    override fun onHide() {
        super.onHide()
        lynxViewController.apiView?.onViewHide()
    }

    override fun onShow() {
        super.onShow()
        lynxViewController.apiView?.onViewShow()
    }

    override fun release() {
        super.release()
        (lynxViewController.apiView as IRelease?)?.release()
    }

    override fun initView() {
        (lynxViewController.apiView?.createAnnieXCard(object : CJAnnieXCard.ICJAnnieXCardView{
            override fun getCJData(): Any {
                // The payload is built each time the card asks for it: biz_data goes under
                // biz_params and the response's containerParams goes under container_params, and
                // the result is returned as a JSON string.
                val jsonObject = JSONObject()
                jsonObject.safePut("biz_params", this@GaodeBottomCard.getCtx(BizPageManager.ITripHomeResponse::class.java)?.tripHomeResponse?.taxi_service_data?.biz_data)
                jsonObject.safePut("container_params", this@GaodeBottomCard.getCtx(BizPageManager.ITripHomeResponse::class.java)?.containerParams)
                return jsonObject.toString()
            }

            override fun getGlobalProps(): MutableMap<String, Any>? {
                return null
            }

            override fun getSchema(): String {
                return this@GaodeBottomCard.getSchema()
            }

            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {

            }

            override fun onLoadStart() {

            }
        }))?.also {
            // Registered before load() so the card can reach this card's context while it loads.
            it.putCtx(ICJContextProvider::class.java, this)
            it.load()
        }
        // The start time is set even when apiView was null and no card was created.
        session.startTime = System.currentTimeMillis()
        logger?.logInitView(getSchema())
    }
}
