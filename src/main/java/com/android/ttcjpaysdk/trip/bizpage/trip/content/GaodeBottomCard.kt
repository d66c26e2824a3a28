/*
 * Hosts a hybrid card at the bottom of the trip page, loaded from the schema in the shared home
 * response. initViewController registers the controller with the base card. initView binds a
 * callback that supplies the schema and init data, then starts the load. Show, hide and release
 * are forwarded to the controller's view.
 */
package com.android.ttcjpaysdk.trip.bizpage.trip.content

import android.content.Context
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXView
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridLogger
import com.android.ttcjpaysdk.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import org.json.JSONObject

class GaodeBottomCard(context: Context, parentView: CJPayStdPageView<*, *>) :
    BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, parentView) {

    /**
     * One controller per card; its apiView is used for binding, lifecycle forwarding and release.
     */
    private var lynxViewController: CJPayStdAnnieXView.LynxViewController = CJPayStdAnnieXView.LynxViewController()

    override fun shouldShowTitleBar(): Boolean = false

    override fun initView() {
        val lynxCallback = object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String {
                return schema
            }

            override fun getRawInitData(): Any? {
                // Init data is a JSON string with biz_params from the home response's business
                // data and container_params from the context; both chains can be null when the
                // context lacks the home response.
                val initData = JSONObject()
                initData.safePut(
                    "biz_params",
                    getCtx(BizPageManager.ITripHomeResponse::class.java)?.getHomeResponse()?.taxi_service_data?.biz_data
                )
                initData.safePut("container_params", getCtx(BizPageManager.ITripHomeResponse::class.java)?.getContainerParams())
                return initData.toString()
            }

            override fun onLoadFailed(errorInfo: CJAnnieXCard.ErrorInfo) {

            }
        }
        lynxViewController.apiView?.run {
            // The callback is bound before load so the load can read the schema and init data; the
            // card is also put into the view's context so the view can reach it.
            bindCardView(lynxCallback)
            (this as ICJContextProvider).putCtx(ICJContextProvider::class.java, this@GaodeBottomCard)
            load()
        }
        // Set even when apiView is null and nothing loads.
        session.loadStartTime = System.currentTimeMillis()
        logger?.setSchema(schema)
    }

    override fun bindView() {

    }

    override val pageMode: PageMode
        get() = PageMode.CARD

    override val contentPosition: ContentPosition
        get() = ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP

    override fun getModel(): StdModel? {
        return null
    }

    override val layoutId: Int? = null

    override fun initAction() {

    }

    override val schema: String
        get() {
            // Falls back to an empty string when the context or response has no schema.
            return getCtx(BizPageManager.ITripHomeResponse::class.java)?.getHomeResponse()?.taxi_service_data?.biz_schema
                ?: ""
        }

    override fun onUiShow() {
        super.onUiShow()
        lynxViewController.apiView?.onShow()
    }

    override fun onUiHide() {
        super.onUiHide()
        lynxViewController.apiView?.onHide()
    }

    override fun initViewController() {
        super.initViewController()
        setHybridCardController(lynxViewController)
    }

    override fun release() {
        super.release()
        (lynxViewController.apiView as IRelease?)?.release()
    }
}
