/*
 * Hosts a hybrid web card in the trip home page, loading a schema taken from the trip home
 * response and tying that load to an optional pre-render task. initView decides when loadCard
 * runs: at once, or after the task's control channel emits or a 3 second wait ends. loadCard
 * builds the card once, guarded by loadStarted. Its lifecycle callbacks set runtimeReady, notify
 * the state listener, write amap_* log params and emit this card back into the task's channel.
 * onShow and onHide only forward while runtimeReady is set, and touch interception feeds
 * canScroll.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content

import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXWebCard
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.ktextension.appendQueryParams
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXWebCard
import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridLogger
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IPageOnScreen
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.component.TripNestedScrollView
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.performance.GaodePreRenderTask
import com.bytedance.caijing.sdk.biz.trip.page.TripHomePage
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import com.bytedance.caijing.sdk.biz.trip.performance.TripGeckoUtils
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.annieXCard.ICJAnnieXWebCardLifeCycle
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class GaodeTripCard(context: Context, view: CJPayStdPageView<*, *>) : BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, view), BaseTripLogger.ILoggerDepend, TripNestedScrollView.IScrollViewIntercepted {

    /**
     * Set by onRuntimeReady and cleared by onLoadFail; onShow and onHide do nothing while it is
     * false.
     */
    private val runtimeReady = AtomicBoolean(false)

    private val webController = CJPayStdAnnieXWebCard.WebViewController(0)

    /**
     * Receives onSuccess/onFailed from the card lifecycle built in loadCard; only one listener is
     * held, so a later setListener replaces the earlier one.
     */
    private var stateListener: GaodeTripCardStateListener? = null

    /**
     * Resolved on first access and then cached, including a null result. It is null when the
     * container dependency, the performance manager for its process id, or the task itself is
     * absent.
     */
    private val aMapPreRenderTaskHolder: Lazy<GaodePreRenderTask?> = lazy {
        val dependency = getCtx(TripHomePage.IContainerDependency::class.java)
        val processId = dependency?.getProcessId()
        val performanceManager = CJTripPerformanceManager.getInstance(processId)
        performanceManager?.getTask(GaodePreRenderTask::class.java)
    }

    /**
     * True between ACTION_DOWN and ACTION_UP/ACTION_CANCEL as seen by onInterceptTouchEvent.
     */
    private var touchActive: Boolean = false

    interface GaodeTripCardStateListener {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Returns false while a touch on this card is in progress, so a caller asking through
     * IScrollViewIntercepted is told not to scroll.
     */
    override fun canScroll(): Boolean {
        return !touchActive
    }

    internal fun getAMapPreRenderTask(): GaodePreRenderTask? {
        return aMapPreRenderTaskHolder.value
    }

    override fun getHybridApiView(): HybridViewController.IHybridApiView? {
        return webController.apiView
    }

    override fun bindView() {

    }

    /**
     * Registers webController as the card controller; getHybridApiView, loadCard, onShow, onHide
     * and release all reach the web view through its apiView.
     */
    override fun initViewController() {
        super.initViewController()
        this@GaodeTripCard.setHybridCardController(webController)
    }

    override fun initAction() {
    }

    override fun isNeedTitleBar(): Boolean {
        return false
    }

    /**
     * The base release runs first; the api view is then released only if it implements IRelease.
     */
    override fun release() {
        super.release()
        (webController.apiView as? IRelease)?.release()
    }

    override fun initCtx() {
        super.initCtx()
        // Registers a page-on-screen hook whose callbacks do nothing.
        putCtx(IPageOnScreen::class.java, object : IPageOnScreen {
            override fun onPageShown() {}

            fun release() {}
        })
        logger?.let {
            // The contains check keeps this card from being added twice as a logger dependency if
            // initCtx runs again.
            if (!it.loggerDepends.contains(this)) {
                it.loggerDepends.add(this)
            }
        }
    }

    override fun initView() {
        //use prerender
        getAMapPreRenderTask()?.let {
            CJLogger.i("GaodePreRenderTask", it.toString())
            CJLogger.i("GaodePreRenderTask", "getControlChannel controlChannel: ${it.controlChannel}")
            // The deferred path applies only when a task exists, its state is ready and it has a
            // control channel; otherwise execution falls through to the direct loadCard call
            // below.
            it.preRenderState?.let { s ->
                if (s.ready == true) {
                    it.controlChannel?.let { channel ->
                        CoroutineScope(Dispatchers.Default).launch {
                            var hasInit = false
                            // Collection is cut off after 3000 ms. Each emission inside that
                            // window calls loadCard on the main thread, and loadStarted turns
                            // every call after the first into a no-op.
                            withTimeoutOrNull(3000L) {
                                channel.collect {
                                    hasInit = true
                                    withContext(Dispatchers.Main) {
                                        loadCard()
                                    }
                                }
                            }

                            // No emission arrived before the timeout, so the card is loaded
                            // anyway; a task that never emits delays loading by 3 s.
                            if (!hasInit) {
                                withContext(Dispatchers.Main) {
                                    loadCard()
                                }
                            }
                        }
                        // Skips the immediate loadCard below, because the coroutine now owns
                        // loading.
                        return
                    }
                }
            }

        }


        loadCard()
    }

    /**
     * Tracks whether onShow has been forwarded without a matching onHide, so repeated show or hide
     * calls forward only once.
     */
    private val visible = AtomicBoolean(false)

    override fun onHide() {
        // compareAndSet(true, true) only tests that the runtime is ready. The second compareAndSet
        // flips visible and succeeds only from the opposite state, and onShow mirrors this.
        if (runtimeReady.compareAndSet(true, true) && visible.compareAndSet(true, false)) {
            super.onHide()
            webController.apiView?.onViewHide()
        }
    }

    override fun onShow() {
        if (runtimeReady.compareAndSet(true, true) && visible.compareAndSet(false, true)) {
            super.onShow()
            webController.apiView?.onViewShow()
        }
    }

    override fun getPageMode(): CJPayStdPageView.PageMode {
        return CJPayStdPageView.PageMode.CARD
    }

    override fun getLayoutId(): Int? {
        return null
    }

    override fun getContentPosition(): CJPayStdPageView.ContentPosition {
        return CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    override fun getModel(): StdModel? {
        return null
    }

    fun setListener(listener: GaodeTripCardStateListener) {
        stateListener = listener
    }

    /**
     * Merges the map into the logger context's event params, so keys such as amap_state are
     * overwritten by each later call.
     */
    fun setLogState(map: MutableMap<String, Any>) {
        logger?.cjContext?.addOrUpdateEventParams(map)
    }

    override fun getCJContext(): CJContext? {
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // keep the parent from taking over the gesture while a touch is in progress on the map
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                touchActive = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                touchActive = false
            }
        }
        // Interception itself is left to the base class; this override only records touch state.
        return super.onInterceptTouchEvent(ev)
    }

    private val loadStarted = AtomicBoolean(false)

    fun loadCard() {
        // getAndSet lets only the first caller proceed, whether it comes from initView directly or
        // from the channel coroutine. If createCard returns null, the flag stays set and the card
        // is never loaded.
        if (loadStarted.getAndSet(true)) {
            return
        }
        webController.apiView?.prepareView()
        webController.apiView?.createCard(object : CJAnnieXWebCard.ICJAnnieXCardView {
            override fun getSchema(): String {
                return this@GaodeTripCard.getSchema()
            }

            override fun getGlobalProps(): Map<String, Any>? {
                return null
            }

            override fun getPageHeight(): Int? {
                return null
            }

            override fun getLifecycle(): ICJAnnieXWebCardLifeCycle? {
                return object: ICJAnnieXWebCardLifeCycle {

                    override fun onRuntimeReady(uri: String?, view: WebView?) {
                        super.onRuntimeReady(uri, view)
                        // Enables forwarding in onShow and onHide.
                        runtimeReady.set(true)
                    }

                    override fun onLoadFail(uri: String?, view: WebView?, e: Throwable) {
                        super.onLoadFail(uri, view, e)
                        stateListener?.onFailed()
                        // Clearing the flag stops later onShow and onHide calls from reaching the
                        // api view after a failed load.
                        runtimeReady.set(false)
                        setLogState(mutableMapOf("amap_state" to "load_fail", "amap_load_fail_reason" to (e.message ?: "")))
                        logger?.onEvent("trip_card_load_error_event", LinkedHashMap<String, Any>().apply {
                            put("error_msg", e.message ?: "")
                        })
                    }

                    override fun onLoadUriSuccess(uri: String?, view: WebView?) {
                        super.onLoadUriSuccess(uri, view)
                        stateListener?.onSuccess()
                        // onShow forwards only if onRuntimeReady has already set runtimeReady;
                        // otherwise this call changes nothing.
                        onShow()

                        webController.apiView?.setViewWindowProps(mapOf(
                                "__trip_viewAppeared__" to "1",
                                "__viewAppeared__" to "1",
                        ))

                        // Emits this card on the task's control channel from a background
                        // coroutine, so the suspending emit runs outside this callback.
                        CoroutineScope(Dispatchers.Default).launch {
                            getAMapPreRenderTask()?.fetchControlChannel()?.emit(this@GaodeTripCard)
                        }

                        // amap_is_prerender is "1" only when the api view reports a pre-rendered
                        // view, and "0" otherwise, including when apiView is null.
                        setLogState(mutableMapOf("amap_state" to "load_success", "amap_is_prerender" to ((webController.apiView?.isPrerender()?.tf("1", "0")) ?: "0")))
                    }
                }
            }

        })?.also {card ->
            card.putCtx(ICJContextProvider::class.java, this@GaodeTripCard)
            // The start time is stored on the session and logged before card.load(), so it is
            // recorded ahead of the lifecycle callbacks.
            val startMills = System.currentTimeMillis()
            session.loadStartTime = startMills
            logger?.logLoadStart(getSchema())
            setLogState(mutableMapOf(
                    "amap_state" to "load_start",
                    "amap_load_start_timestamp" to startMills
            ))
            card.load()
        }
    }

    override fun getSchema(): String {
        // Custom gecko is flagged only when the custom gecko utility is available and the
        // tripCustomGecko experiment reads "1".
        val isOpenGeckoCustom = TripGeckoUtils.isCustomGeckoAvailable() && "1" == CJPayABExperimentKeys.tripCustomGecko.value(true)

        val temporaryTokenCacheKey = getAMapPreRenderTask()?.let {
            CJLogger.i("GaodePreRenderTask", it.toString())
            CJLogger.i("GaodePreRenderTask", "getResult: ${it.preRenderState}")
            // When the pre-render state passes the filter, it is marked cancelled and its cacheKey
            // becomes view_cache_key. When no state passes, nothing is marked and the key falls
            // back to an empty value.
            it.preRenderState?.takeIf { s -> s.succeeded && !s.consumed || s.consumed }.let { s ->
                s?.cancelled = true
                s?.cacheKey
            }
        }
        val realCache = temporaryTokenCacheKey ?: ""

        // Appends the three query params to the schema from the trip home response. If the
        // response or schema is missing, the result is an empty string, which loadCard passes
        // straight to the card.
        return getCtx(BizPageManager.ITripHomeResponse::class.java)?.tripHomeResponse?.taxi_service_data?.gaode_h5_schema?.appendQueryParams(
                "use_cj_res_prefetch" to "1",
                "use_cj_custom_gecko" to isOpenGeckoCustom.tf("1", "0"),
                "view_cache_key" to realCache
        ) ?: ""
    }

    override fun getCommonParams(): Map<String, Any?> {
        // is_prerender is reported as a "1"/"0" string, with the two pre-render experiment values
        // read alongside it.
        return mutableMapOf(
                "is_prerender" to ((webController.apiView?.isPrerender() ?: false).tf("1", "0")),
                "pre_render_ab_value" to CJPayABExperimentKeys.tripPreRender.value(false),
                "pre_render_ab_value2" to CJPayABExperimentKeys.tripPreRender2.value(false)
        )
    }
}
