/*
 * Hosts the home page: it reads launch arguments, shows a cached page for a traffic id when one
 * can be restored, then queries entry data over the network and hands the response to a
 * HomeCardManager that builds the cards. The host activity, reached through activityBridge,
 * supplies the shared Ccm instance and handles page reopening, city changes and pre-rendering.
 * Lifecycle order matters: onAttach sets activityBridge, onCreateView binds views and reads
 * arguments, and onViewCreated creates cardManager and starts the first query. onCreate registers
 * JS event subscribers, an entry-info publisher and a push listener, which onDestroy removes.
 * Every query is stamped from requestSeq, so only the newest one may change the page or report
 * failure.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.ttcjpaysdk.base.framework.IBackPressedListener
import com.android.ttcjpaysdk.base.ktextension.dip2px
import com.android.ttcjpaysdk.base.service.ICJLynxComponent
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmKeepDialogUtil
import com.bytedance.caijing.sdk.biz.ccm.api.CcmEntryInfo
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficCacheInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.HomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.HomeCardViewManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeFragmentBridge
import com.bytedance.caijing.sdk.biz.ccm.home.card.QueryEntryCurrentLaunchAction
import com.bytedance.caijing.sdk.biz.ccm.home.card.QueryEntryNewLaunchAction
import com.bytedance.caijing.sdk.biz.ccm.home.card.QueryEntryReqLaunchAction
import com.bytedance.caijing.sdk.biz.ccm.home.card.SystemErrorRetryAction
import com.bytedance.caijing.sdk.biz.ccm.home.card.SystemErrorCardClickListener
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryReq
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.SystemErrorCardView
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.TripPageInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmEntryInfoPublisher
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmJsEventCenter
import com.bytedance.caijing.sdk.biz.ccm.lynx.RegJsEventSubscriber
import com.bytedance.caijing.sdk.biz.ccm.lynx.RepaymentJsEventSubscriber
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.bytedance.caijing.sdk.biz.ccm.push.CcmByteSyncEventCenter
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmAnimateFragment
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmToolbar
import com.bytedance.caijing.sdk.biz.ccm.widget.NoticeBoardView
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.scalpel.scenemanager.core.SceneInterface
import com.bytedance.ttcjpaysdk.code.common.image.ImageLoader
import com.bytedance.ttcjpaysdk.code.common.keep.CodePayLynxKeepDialog
import com.bytedance.ttcjpaysdk.code.common.keep.KeepDialogDataBuilder
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * Acts as the back-press interceptor, the bridge the card manager calls back into, and a named
 * scene for SceneInterface.
 */
class CcmHomeFragment
    : CcmAnimateFragment(),
    IBackPressedListener,
    IHomeFragmentBridge,
    SceneInterface {

    companion object {
        /**
         * Packs the launch values into the fragment arguments under the keys that onCreateView and
         * onViewCreated read back. trafficId, cityCode and cityName may be null; onViewCreated
         * treats a missing trafficId or cityCode as no explicit traffic and falls back to the
         * stored usage record.
         */
        fun newInstance(
            entryScene: String,
            showReason: String,
            source: String,
            pageFrom: String,
            guideLogin: Boolean,
            trafficId: String?,
            cityCode: String?,
            cityName: String?,
            useCache: Boolean,
            extInfo: Map<String, String>?
        ): CcmHomeFragment {
            return CcmHomeFragment().apply {
                arguments = Bundle().apply {
                    putString("ccm_entry_scene", entryScene)
                    putString("ccm_entry_show_reason", showReason)
                    putString("source", source)
                    putString("ccm_page_from", pageFrom)
                    putBoolean("ccm_guide_login", guideLogin)
                    putString("traffic_id", trafficId)
                    putString("city_code", cityCode)
                    putString("city_name", cityName)
                    putBoolean("ccm_use_cache", useCache)
                    // The extra map is stored as a JSON string and turned back into a map in
                    // onCreateView. A null map writes no key at all, which leaves extInfo empty.
                    if (extInfo != null) putString("ccm_ext_info", GsonUtil.toJson(extInfo))
                }
            }
        }
    }

    // Lazy, so the first read must come after onAttach has assigned activityBridge; an earlier
    // read throws UninitializedPropertyAccessException from the lateinit.
    val ccm: Ccm by lazy { activityBridge.ccm }
    lateinit var activityBridge: ICcmActivityBridge

    lateinit var topBgImg: ImageView
    lateinit var topPlaceholderView: View
    lateinit var noticeBoardTopPlaceholderView: View
    lateinit var noticeBoard: NoticeBoardView
    lateinit var bottomContainer: FrameLayout
    lateinit var topContainer: FrameLayout

    lateinit var scrollContainer: CcmHomeScrollContainer
    // Only assigned in onViewCreated, and only when activity is non-null. onResume, onStop,
    // onDestroyView, the error card and the query callbacks all use it directly.
    internal lateinit var cardManager: HomeCardManager

    // Released in refreshFragment and onDestroyView; the null-safe calls make both a no-op while
    // it is null.
    var lynxComponent: ICJLynxComponent? = null
    lateinit var toolbar: CcmToolbar
    // Reset to false in onViewCreated and hideGoRidePromotion; updateToolbarTheme itself does not
    // write it.
    var toolbarDark = false

    // Both handles are the values returned by registerJsEventSubscriber in onCreate. onDestroy
    // passes them back, with the same event names, to unregister.
    var orderPayEventHandle: Any? = null
    var replenishEventHandle: Any? = null
    var qrcodePushListener: EventListener? = null

    // Each queryEntryData call increments this and captures the new value, and every callback
    // compares that value with the current one. Example: queries 1 and 2 are in flight; when 1
    // answers, get() returns 2, so its result is dropped, its error card is not shown and its
    // failure is not reported.
    val requestSeq = AtomicInteger(0)
    // Each loadGoRidePromotions call takes a new id and hands it to GoRidePromotionBitmapCallback.
    // hideGoRidePromotion bumps the counter without loading anything, so the id held by a pending
    // load no longer equals the current value.
    val promotionCounter = AtomicInteger(0)

    // Overwritten from the "source" argument in onCreateView and by openPage; reported in tracking
    // events, retain-dialog params and the entry-info publisher.
    var entrySource = "UNKNOWN"
    override fun getSourceName(): String {
        return entrySource
    }

    var pageFrom = "UNKNOWN"
    override fun getPageFromName(): String {
        return pageFrom
    }

    var guideLogin = false

    // The city whose traffic the page shows, from the last entry query.
    private var cityOpenInfo: EntryPageCityOpenInfo? = null

    // Returns an empty string until updateCityOpenInfo has stored city info; the same applies to
    // getCityName.
    override fun getCityCode(): String = cityOpenInfo?.cityCode ?: ""

    override fun getCityName(): String = cityOpenInfo?.cityName ?: ""

    // Reads through the lazy ccm, so it needs the fragment to be attached.
    override fun getSessionId(): String = ccm.sessionId
    override fun isGuideLoginFlag(): Boolean {
        return guideLogin
    }

    // 扩展字段，来自启动参数
    private val extInfo: ConcurrentHashMap<String, String> by lazy { ConcurrentHashMap<String, String>() }

    // 以新的业主码参数重新打开首页
    fun openPage(
        scene: String,
        showReason: String,
        pageFrom: String,
        trafficId: String,
        cityCode: String,
        cityName: String?,
        type: RedirectTrafficType,
        source: String,
        useCache: Boolean,
        extInfo: Map<String, String>?
    ) {
        // Reloads the page for new parameters without recreating the fragment. Source, page-from
        // and ext info are replaced first, so the tracking and requests that follow use the new
        // values.
        entrySource = source
        this.pageFrom = pageFrom
        // Clearing before putAll keeps keys from the previous launch from surviving; a null map
        // leaves ext info empty.
        this.extInfo.clear()
        if (extInfo != null) {
            this.extInfo.putAll(extInfo)
        }
        // A null cityName keeps the current toolbar label; a cache restore or the query response
        // may replace it later.
        if (cityName != null) {
            setToolbarCityName(cityName)
        }
        // One timestamp feeds both the cached launch (ofSecond) and the network launch (of), so
        // timings for both paths are measured from the same start.
        val currentTime = SystemClock.elapsedRealtime()
        // Loading is shown before any cache restore, which may then replace it with cached cards.
        cardManager.showLoading()

        var hasCache = false
        // OPEN_CARD_SUCCESS never restores from cache, so hasCache stays false and a failed query
        // shows the error card rather than leaving old cards up.
        if (useCache && type != RedirectTrafficType.OPEN_CARD_SUCCESS) {
            val cacheInfo = ccm.trafficCache.getInfo(trafficId)
            if (cacheInfo != null) {
                // hasCache is whatever cardManager reports for the restore, not merely that a
                // cache entry existed.
                hasCache = restoreFromCache(
                    LaunchParam.LaunchInfo.ofSecond(
                        currentTime,
                        showReason
                    ),
                    cacheInfo
                )
            }
        }
        // The when is used as an expression, so it must cover every RedirectTrafficType; a new
        // constant needs a branch here. All four current branches build the same request from
        // source and cityCode.
        val request = when (type) {
            RedirectTrafficType.CITY_LIST_CLICK_USE,
            RedirectTrafficType.OPEN_PAGE,
            RedirectTrafficType.OPEN_CARD_SUCCESS,
            RedirectTrafficType.RE_LAUNCH -> {
                QueryEntryReq.createReq(source, cityCode)
            }
        }
        // trafficId travels with the query so onQueryEntrySuccess can look it up in the requested
        // city's traffic list and reportQueryFailure can match it against the shown card.
        queryEntryData(scene,
            LaunchParam.LaunchInfo.of(currentTime, showReason), request, hasCache, trafficId, useCache)
    }

    // The click handler reads the traffic id from cardManager when it is clicked, not when the
    // label is set, so it always reports the traffic currently shown. It falls back to an empty
    // string before any traffic is known.
    private fun setToolbarCityName(cityName: String?) {
        toolbar.setLeftText(cityName, R.drawable.ic_ccm_entry_drop_down) { view ->
            ViewEventTracker.onViewClick(view)
            val basicInfo = cardManager.getTrafficBasicInfo()
            val trafficId = basicInfo?.trafficId ?: ""
            activityBridge.updateCityName(trafficId)

            CcmEvent.trackCityChange(
                source = entrySource,
                trafficId = trafficId,
                currentPageType = cardManager.getCurrentCardStatus(),
                pageFrom = pageFrom,
                clickContent = "切换城市"
            )
        }
    }

    // 与首页通信用
    override fun handleActivate(params: CcmActivateParams) {
        activityBridge.handleActivate(params)
    }

    override fun updateTrafficInfo(info: TrafficBasicInfo) {
        activityBridge.updateTrafficInfo(info)
    }

    override fun updateCityName(cityName: String) {
        setToolbarCityName(cityName)
    }

    // Always reopens as RE_LAUNCH through the activity, passing the given scene and show reason.
    override fun showTrafficInfo(scene: String, showReason: String, basicInfo: TrafficBasicInfo, useCache: Boolean) {
        activityBridge.openPage(
            scene,
            showReason,
            basicInfo,
            RedirectTrafficType.RE_LAUNCH,
            useCache
        )
    }

    // Both lambdas read cardManager when their event fires and do nothing when no traffic is
    // known. Otherwise they reopen the current traffic through the activity with fixed scene and
    // show-reason codes.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val onOrderPaySucceed: (Map<String, Any?>) -> Unit = {
            val info = cardManager.getTrafficBasicInfo()
            if (info != null) {
                activityBridge.openPage(
                    "10007",
                    "202",
                    info,
                    RedirectTrafficType.RE_LAUNCH
                )
            }
        }
        CcmLogger.i("CcmJsEventCenter", "注册欠费还款成功事件")
        // The returned handle is kept because onDestroy needs it to unregister this subscriber.
        orderPayEventHandle = CcmJsEventCenter.getEventCenter()
            .registerJsEventSubscriber("ccm_event_order_pay_succeed", RepaymentJsEventSubscriber(onOrderPaySucceed))

        val onReplenished: (Map<String, Any?>) -> Unit = {
            val info = cardManager.getTrafficBasicInfo()
            if (info != null) {
                activityBridge.openPage(
                    "10006",
                    "201",
                    info,
                    RedirectTrafficType.RE_LAUNCH
                )
            }
        }
        CcmLogger.i("CcmJsEventCenter", "注册补登成功事件")
        replenishEventHandle = CcmJsEventCenter.getEventCenter()
            .registerJsEventSubscriber("ccm_event_maybe_replenished_station_info", RegJsEventSubscriber(onReplenished))

        // Builds a fresh CcmEntryInfo on every call, so JS callers see the card status and traffic
        // id as they are at that moment, with an empty id before any traffic is known.
        val publisher = object : CcmEntryInfoPublisher {
            override fun getEntryInfo(): CcmEntryInfo? {
                val cardStatus = cardManager.getCurrentCardStatus()
                val trafficBasicInfo = cardManager.getTrafficBasicInfo()
                val trafficId = trafficBasicInfo?.trafficId ?: ""
                return CcmEntryInfo(
                    cardStatus,
                    trafficId,
                    pageFrom,
                    entrySource,
                    CcmEvent.getSceneId()
                )
            }
        }
        CcmLogger.i("CcmJsEventCenter", "注册乘车码首页数据提供者")
        // A single static slot on CcmJsEventCenter; onDestroy sets it back to null.
        CcmJsEventCenter.entryInfoPublisher = publisher

        // The listener is kept so onDestroy can unregister the same instance under the same event
        // name.
        CcmHomeServerPushListener(this).also {
            CcmByteSyncEventCenter.register("QrcodePushEvent", it)
            qrcodePushListener = it
        }

        // Started only after the subscribers and publisher above are registered.
        CcmJsEventCenter.start()
    }

    // Sets the toolbar to the cached city name before asking cardManager to restore, and returns
    // cardManager's answer as hasCache.
    private fun restoreFromCache(launchInfo: LaunchParam.LaunchInfo, info: TrafficCacheInfo): Boolean {
        setToolbarCityName(info.basicInfo.cityName)
        return cardManager.restoreFromCache(launchInfo, info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarDark = false
        // The scroll container drives the toolbar; on theme changes it calls back into
        // updateToolbarTheme.
        scrollContainer.bindToolbar(toolbar)
        scrollContainer.setUpdateToolbarThemeCallback(object : CcmToolbar.IUpdateToolbarThemeCallback {
            override fun updateToolbarTheme(dark: Boolean) {
                this@CcmHomeFragment.updateToolbarTheme(dark)
            }
        })
        toolbar.apply {
            setTitleImage(R.drawable.icon_ccm_entry_brand_logo)
            // The more icon clears the bottom area through the activity's refreshFragment.
            setRightIcon(R.drawable.icon_ccm_entry_more) {
                activityBridge.refreshFragment()
            }
            isClickable = true
            // Adds the status bar height to the existing top padding so the toolbar content sits
            // below the status bar.
            var statusBarHeight = CJPayImmersedStatusBarUtils.getStatusBarHeight(activity)
            setPadding(
                paddingLeft,
                paddingTop + statusBarHeight,
                paddingRight,
                paddingBottom
            )
        }

        // Sized with the same status bar plus 56dp formula that hideGoRidePromotion and
        // hideNoticeBoard restore later.
        topPlaceholderView.layoutParams?.apply {
            height = getTopPlaceholderHeight()
            topPlaceholderView.layoutParams = this
        }

        // The whole launch depends on an activity; without one, cardManager is never created and
        // only an error is logged.
        activity?.let { activity ->
            var cacheInfo: TrafficCacheInfo? = null
            val launchParam: QueryEntryReq
            var hasCache: Boolean

            // cardManager must exist before showLoading, restoreFromCache and queryEntryData
            // below, which all go through it.
            cardManager = HomeCardManager(ccm, activity, HomeCardViewManager(topContainer), this@CcmHomeFragment)
            var currentTime = SystemClock.elapsedRealtime()
            // Defaults apply when the arguments lack these keys. Caching is on unless the argument
            // explicitly disables it, including when there are no arguments at all.
            val entryScene = arguments?.getString("ccm_entry_scene") ?: "10801"
            val showReason = arguments?.getString("ccm_entry_show_reason") ?: "101"
            val enableCache = arguments?.getBoolean("ccm_use_cache", true) ?: true
            cardManager.showLoading()
            var trafficId = arguments?.getString("traffic_id")
            val cityCode = arguments?.getString("city_code")
            val cityName = arguments?.getString("city_name")
            // The explicit path needs both trafficId and cityCode. With only one of them, the
            // stored usage record is used instead.
            if (trafficId != null && cityCode != null) {
                if (enableCache) {
                    cacheInfo = ccm.trafficCache.getInfo(trafficId)
                }
                launchParam = QueryEntryReq.createReq(entrySource, cityCode)
                // The label is set only without a cache, because restoreFromCache sets it from the
                // cached basic info. A null or empty cityName shows the no-city string.
                if (cacheInfo == null) {
                    if (cityName.isNullOrEmpty()) {
                        setToolbarCityName(getResString(R.string.ccm_wallet_no_city))
                    } else {
                        setToolbarCityName(cityName)
                    }
                }
            } else {
                // The usage record is a JSON TrafficBasicInfo kept in the kv store. A missing
                // string or a record with any empty field counts as no record.
                val usageRecordCachePath = ccm.storage.kvStore.getString("usage_record")
                val usageRecordCacheInfo =
                    usageRecordCachePath?.let { GsonUtil.fromJson(it, TrafficBasicInfo::class.java) }
                // 使用记录的各项字段都不为空才视为有效
                val originInfo = if (
                    !usageRecordCacheInfo?.trafficId.isNullOrEmpty() &&
                    !usageRecordCacheInfo?.trafficName.isNullOrEmpty() &&
                    !usageRecordCacheInfo?.cityCode.isNullOrEmpty() &&
                    !usageRecordCacheInfo?.cityName.isNullOrEmpty()
                ) usageRecordCacheInfo else null
                // With caching off, trafficId becomes null even when the record is valid.
                // onQueryEntrySuccess then cannot match a specified traffic and falls through to
                // the city handling.
                if (enableCache && originInfo != null) {
                    cacheInfo = originInfo.trafficId?.let { ccm.trafficCache.getInfo(it) }
                    trafficId = originInfo.trafficId
                } else {
                    trafficId = null
                }
                // The request carries the record's city code, or null when there is no usable
                // record; the remaining arguments are the same in both branches.
                launchParam = if (originInfo != null) {
                    QueryEntryReq(entrySource, originInfo.cityCode, true, true, true, true, ToCBase.create())
                } else {
                    QueryEntryReq(entrySource, null, true, true, true, true, ToCBase.create())
                }
                if (cacheInfo == null) {
                    setToolbarCityName(getResString(R.string.ccm_wallet_no_city))
                }
            }

            // hasCache follows the outcome of the restore: false when no cache entry was found,
            // otherwise whatever cardManager reports.
            if (cacheInfo != null) {
                CcmLogger.i(
                    "CcmHomeFragment",
                    "查找到本地缓存 ${cacheInfo.basicInfo.trafficId}，使用缓存数据展示页面"
                )
                hasCache = restoreFromCache(
                    LaunchParam.LaunchInfo.ofSecond(
                        currentTime,
                        showReason
                    ),
                    cacheInfo
                )
            } else {
                hasCache = false
            }

            // The network query always runs, even after a cache restore. hasCache only decides
            // whether a failure may replace the page with the error card.
            queryEntryData(entryScene,
                LaunchParam.LaunchInfo.of(currentTime, showReason), launchParam, hasCache, trafficId, enableCache)
        } ?: CcmLogger.e("CcmHomeFragment", "onViewCreated Activity 获取失败，无法执行下一步")
    }

    // The task id and start time travel with the image callback, so the result can be checked
    // against promotionCounter and timed.
    override fun loadGoRidePromotions(
        info: GoRidePromotions,
        callback: TypedCallback<Long>
    ) {
        CcmLogger.i("CcmHomeFragment", "展示营销样式：$info")
        val taskId = promotionCounter.incrementAndGet()
        val startTime = SystemClock.elapsedRealtime()
        ImageLoader.load(
            info.imageUrl,
            "ccm_home_promotion",
            GoRidePromotionBitmapCallback(
                startTime,
                callback,
                taskId,
                this,
                info,
            )
        )
    }

    override fun preRenderTripPage(info: TripPageInfo) {
        activityBridge.preRenderTripPage(info)
    }

    // Swaps the logo, more icon, text colour and drop-down icon between the dark and light
    // resource sets.
    fun updateToolbarTheme(dark: Boolean) {
        if (dark) {
            toolbar.setTitleImage(R.drawable.icon_ccm_entry_brand_logo_dark)
            toolbar.setRightIcon(R.drawable.icon_ccm_entry_more_dark)
            toolbar.setIcons(R.color.ccm_entry_toolbar_dark, R.drawable.ic_ccm_entry_drop_down_dark)
        } else {
            toolbar.setTitleImage(R.drawable.icon_ccm_entry_brand_logo)
            toolbar.setRightIcon(R.drawable.icon_ccm_entry_more)
            toolbar.setIcons(R.color.white, R.drawable.ic_ccm_entry_drop_down)
        }
    }

    // Posted to the UI thread so it can be called from any thread. It empties the bottom
    // container, releases the lynx component and hides the notice board.
    override fun refreshFragment() {
        CJPool.runOnUIThread(object : Runnable {
            override fun run() {
                bottomContainer.removeAllViews()
                lynxComponent?.release()
                hideNoticeBoard()
            }
        })
    }

    // Undoes a promotion: it restores the default top background and its 375:182 ratio, resets the
    // placeholder height and returns the toolbar to the light theme.
    override fun hideGoRidePromotion() {
        CJPool.runOnUIThread(object : Runnable {
            override fun run() {
                CcmLogger.i("CcmHomeFragment", "清理营销样式")
                // 取消掉队列中的任务
                promotionCounter.incrementAndGet()
                topBgImg.apply {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        dimensionRatio = "375:182"
                    }
                    setBackgroundResource(R.drawable.ic_ccm_top_bg)
                }
                topPlaceholderView.apply {
                    (layoutParams)?.apply {
                        height = getTopPlaceholderHeight()
                        topPlaceholderView.layoutParams = this
                    }
                }
                toolbarDark = false
                updateToolbarTheme(false)
            }
        })
    }

    // Status bar height plus 56dp in pixels. Example: a 72px status bar at density 3 gives 72 +
    // 168 = 240.
    fun getTopPlaceholderHeight(): Int {
        return CJPayImmersedStatusBarUtils.getStatusBarHeight(activity) + 56f.dip2px(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lynxComponent?.release()
        // Relies on cardManager having been created in onViewCreated.
        cardManager.release()
    }

    override fun onStop() {
        super.onStop()
        // Paired with resumeCards in onResume.
        cardManager.pauseCards()
    }

    // Resets the notice-board placeholder to the same height as the top placeholder. Because the
    // barrier set up in onCreateView references both placeholders, the layout then lines up with
    // the top placeholder alone.
    fun hideNoticeBoard() {
        noticeBoard.visibility = View.GONE
        noticeBoardTopPlaceholderView.apply {
            (layoutParams)?.apply {
                height = getTopPlaceholderHeight()
                noticeBoardTopPlaceholderView.layoutParams = this
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each unregister uses the same event name and handle that onCreate registered; a null
        // handle is skipped.
        orderPayEventHandle?.let {
            CcmLogger.i("CcmJsEventCenter", "取消注册欠费还款成功事件")
            CcmJsEventCenter.unregisterJsEvent("ccm_event_order_pay_succeed", it)
        }
        replenishEventHandle?.let {
            CcmLogger.i("CcmJsEventCenter", "取消注册补登成功事件")
            CcmJsEventCenter.unregisterJsEvent("ccm_event_maybe_replenished_station_info", it)
        }
        CcmLogger.i("CcmJsEventCenter", "取消注册乘车码首页数据提供者")
        // Clears the shared publisher slot so JS callers no longer reach this fragment's card
        // manager.
        CcmJsEventCenter.entryInfoPublisher = null
        qrcodePushListener?.let { CcmByteSyncEventCenter.unregister("QrcodePushEvent", it) }
        qrcodePushListener = null
    }

    override fun getSceneFullName(): String {
        return "com/bytedance/caijing/sdk/biz/ccm/home/CcmHomeFragment"
    }

    override fun getSceneSimpleName(): String {
        return "CcmHomeFragment"
    }

    override fun onResume() {
        super.onResume()
        cardManager.resumeCards()

        // The last fragment in the manager's list is treated as the top one. If it is this type,
        // the bottom area is refreshed through the activity. An empty list or a missing activity
        // yields null and skips the refresh.
        val topFragment = activity?.supportFragmentManager?.fragments?.let { list ->
            if (list.isNotEmpty()) list.last() else null
        }
        CcmLogger.w("CcmHomeFragment", "TopFragment:$topFragment")
        if (topFragment is CcmHomeFragment) {
            activityBridge.refreshFragment()
        }
    }

    // Returns true only when it shows the retain dialog. Every missing piece—the dialog already
    // shown, no retain info or data, no traffic info, no activity—lets the back press through.
    override fun interceptBackPressed(): Boolean {
        if (ccm.retainDialogShown) {
            CcmLogger.i(
                "CcmHomeFragment",
                "已经展示过挽留弹窗，不拦截"
            )
            return false
        }
        val retainInfo =
            cardManager.cacheInfo?.trafficInfo?.retainPromotionInfo
        if (retainInfo == null) {
            CcmLogger.i("CcmHomeFragment", "挽留数据为空，不拦截")
            return false
        } else if (retainInfo.data == null) {
            CcmLogger.i("CcmHomeFragment", "挽留数据 Data 为空，不拦截")
            return false
        }
        val basicInfo =
            cardManager.getTrafficBasicInfo()
        if (basicInfo == null) {
            CcmLogger.e(
                "CcmHomeFragment",
                "业主信息获取失败，不拦截"
            )
            return false
        }
        val activity = activity ?: return false
        // The flag is set before the dialog shows and lives on the shared ccm, so the dialog
        // appears at most once for that instance, whatever the user chooses.
        ccm.retainDialogShown = true
        CcmLogger.i(
            "CcmHomeFragment",
            "展示挽留弹窗"
        )

        // 拦截，弹窗
        val dataBuilder = KeepDialogDataBuilder(
            "CCM_ENTRY_PAGE",
            retainInfo.data
        )
        dataBuilder.withParams(
            CcmKeepDialogUtil.createParams(basicInfo.trafficId, entrySource, "ENTRY_PAGE")
        )
        CodePayLynxKeepDialog.show(
            activity,
            retainInfo.title,
            dataBuilder.build(),
            object : CodePayLynxKeepDialog.KeepDialogCallback {
                // The exit choice is tracked as a stay click. It refreshes the bottom area and
                // pushes the current traffic info back to the activity.
                override fun onExitClick() {
                    refreshFragment()
                    activityBridge.updateTrafficInfo(basicInfo)
                    val trafficId = basicInfo.trafficId
                    CcmEvent.trackReturnDialogStayClick(
                        CcmEvent.RetainDialogSceneType.ENTRY_PAGE.scene,
                        trafficId,
                        pageFrom
                    )
                }

                override fun onCloseDialog(closeScene: String) {
                    CcmEvent.trackReturnDialogCloseClick(
                        CcmEvent.RetainDialogSceneType.ENTRY_PAGE.scene,
                        closeScene,
                        basicInfo.trafficId,
                        pageFrom
                    )
                }
            }
        )
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // ICcmActivityBridge; every later bridge call depends on it.
        activityBridge = context as ICcmActivityBridge
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView: View = inflater.inflate(R.layout.ccm_main, container, false)
        topBgImg = mainView.findViewById<ImageView>(R.id.img_top_bg)
        topPlaceholderView = mainView.findViewById<View>(R.id.view_top_placeholder)
        noticeBoardTopPlaceholderView =
            mainView.findViewById<View>(R.id.view_notice_board_top_space_placeholder)
        // The barrier references both placeholders, so content below it starts under whichever of
        // the two is taller.
        mainView.findViewById<ConstraintHelper>(R.id.top_placeholder_barrier)
            .setReferencedIds(
                intArrayOf(R.id.view_top_placeholder, R.id.view_notice_board_top_space_placeholder)
            )
        toolbar = mainView.findViewById<CcmToolbar>(R.id.fragment_ccm_home_toolbar)
        topContainer = mainView.findViewById<FrameLayout>(R.id.ccm_home_top_container)
        bottomContainer = mainView.findViewById<FrameLayout>(R.id.ccm_home_bottom_container)
        scrollContainer = mainView.findViewById<CcmHomeScrollContainer>(R.id.ccm_home_scroll_container)
        noticeBoard = mainView.findViewById<NoticeBoardView>(R.id.view_notice_board)
        arguments?.getString("source")?.let {
            entrySource = it
        }
        arguments?.getString("ccm_page_from")?.let {
            pageFrom = it
        }
        arguments?.let {
            // A missing key reads as false.
            guideLogin = it.getBoolean("ccm_guide_login")
        }
        // A parse failure is logged and leaves extInfo unchanged; a null parse result adds
        // nothing.
        arguments?.getString("ccm_ext_info")?.let {
            try {
                val type = object : TypeToken<Map<String, String>>() {}.type
                extInfo.putAll(
                    GsonUtil.fromJsonByType<Map<String, String>>(it, type) ?: emptyMap()
                )
            } catch (e: Exception) {
                CcmLogger.e(
                    "CcmHomeFragment",
                    "extInfo 数据转换异常：${e.message}"
                )
            }
        }
        return mainView
    }

    // Reports a failure only when it belongs to the newest query, names a non-empty traffic id
    // equal to the traffic on screen, and the card status is 0 or 1. Example: the query was for
    // "A" while the page shows "B", so nothing is tracked.
    fun reportQueryFailure(
        requestSeq: Int,
        launchInfo: LaunchParam.LaunchInfo,
        trafficId: String?,
        errorInfo: ErrorInfo
    ) {
        if (this.requestSeq.get() != requestSeq) {
            return
        }
        if (trafficId.isNullOrEmpty()) return

        val currentInfo = cardManager.getTrafficBasicInfo()
        val currentId = currentInfo?.trafficId
        if (currentId.isNullOrEmpty()) return
        if (trafficId != currentId) return
        val cardStatus = cardManager.getCurrentCardStatus()
        if (cardStatus != 0 && cardStatus != 1) return
        val errorCode = errorInfo.code
        val errorMsg = errorInfo.message
        // The final argument is the time elapsed since the launch began, measured on the same
        // elapsedRealtime clock as launchInfo.startTime.
        CcmEvent.trackQueryFail(
            entrySource,
            trafficId,
            cardStatus,
            "",
            "",
            pageFrom,
            guideLogin,
            launchInfo.showReason,
            errorCode,
            errorMsg,
            0L,
            "无",
            0,
            0L,
            0,
            true,
            SystemClock.elapsedRealtime() - launchInfo.startTime
        )
    }

    // Each call takes a new sequence number before sending, so any earlier query still in flight
    // becomes stale. A response that arrives but is not successful is handled the same way as a
    // network error.
    fun queryEntryData(
        entryScene: String,
        launchInfo: LaunchParam.LaunchInfo,
        req: QueryEntryReq,
        hasCache: Boolean,
        trafficId: String?,
        useCache: Boolean
    ) {
        CcmLogger.i(
            "CcmHomeFragment",
            "开始请求首页数据: $entryScene"
        )
        val requestSeq = requestSeq.incrementAndGet()
        CcmNetworkManager.request(
            entryScene,
            CcmNetworkManager.getHost(),
            req,
            QueryEntryResp::class.java,
            object : ICcmNetworkCallback {
                override fun onError(info: ErrorInfo) {
                    CcmLogger.e(
                        "CcmHomeFragment",
                        "首页数据请求失败：$info"
                    )
                    // With a cached page on screen, a failed query keeps the cache instead of
                    // showing the error card; a query that a later one replaced shows nothing. The
                    // failure is still reported.
                    if (!hasCache && this@CcmHomeFragment.requestSeq.get() == requestSeq) {
                        showSystemErrorCard(launchInfo, req, hasCache, trafficId, useCache)
                    }
                    reportQueryFailure(requestSeq, launchInfo, trafficId, info)
                }

                override fun onSuccess(result: Any?, json: JSONObject?) {
                    // A null result goes to the failure branch and is reported as "QueryEntryResp
                    // null".
                    val response = result as QueryEntryResp?
                    if (response?.isSuccess == true) {
                        CcmLogger.i("CcmHomeFragment", "首页数据请求成功")
                        // CcmHomeQueryEntryVerifyCallback serves as the (String) -> Unit error
                        // callback, built with the same request context so it can react when the
                        // response holds no usable city.
                        onQueryEntrySuccess(
                            requestSeq,
                            launchInfo,
                            response,
                            trafficId,
                            useCache,
                            CcmHomeQueryEntryVerifyCallback(
                                this@CcmHomeFragment,
                                launchInfo,
                                req,
                                hasCache,
                                trafficId,
                                useCache,
                                requestSeq
                            )
                        )
                    } else {
                        CcmLogger.e(
                            "CcmHomeFragment",
                            "首页数据请求失败：${response?.errorMsg}"
                        )
                        if (!hasCache && this@CcmHomeFragment.requestSeq.get() == requestSeq) {
                            showSystemErrorCard(launchInfo, req, hasCache, trafficId, useCache)
                        }
                        reportQueryFailure(requestSeq, launchInfo, trafficId,
                            response?.let {
                                ErrorInfo.of(
                                    response.errorMsg,
                                    response.errorCode
                            )
                        } ?: ErrorInfo.ofMessage("QueryEntryResp null"))
                    }
                }
            })
    }

    // The retry reuses the original request, hasCache and trafficId but starts a new launch with
    // its own scene and show-reason codes. Because this card is only shown when hasCache is false,
    // a retry that fails shows the card again.
    fun showSystemErrorCard(
        launchInfo: LaunchParam.LaunchInfo,
        req: QueryEntryReq,
        hasCache: Boolean,
        trafficId: String?,
        useCache: Boolean
    ) {
        val clickCallback = View.OnClickListener { view ->
            ViewEventTracker.onViewClick(view)
            // 重试
            cardManager.showLoading()
            val launchInfo = LaunchParam.LaunchInfo.of(
                SystemClock.elapsedRealtime(), "109"
            )
            // The retry goes through queryEntryData, so it takes a new sequence number and makes
            // any older query stale.
            queryEntryData(
                "10002", launchInfo, req,
                hasCache, trafficId, useCache)
        }
        val errorCardView = SystemErrorCardView(cardManager.ccm, cardManager, cardManager.activity)
        errorCardView.setRetryClickListener(
            SystemErrorCardClickListener(
                clickCallback,
                cardManager,
                trafficId,
                errorCardView
            )
        )
        cardManager.cardViewManager.showCard(
            errorCardView,
            SystemErrorRetryAction(
                cardManager,
                errorCardView,
                trafficId,
                launchInfo
            )
        )
    }

    /**
     * 处理首页数据成功返回
     */
    fun onQueryEntrySuccess(
        requestSeq: Int,
        launchInfo: LaunchParam.LaunchInfo,
        resp: QueryEntryResp,
        trafficId: String?,
        useCache: Boolean,
        errorCallback: (msg: String) -> Unit
    ) {
        // A stale response changes nothing, not even the toolbar or the shared extraData.
        if (this.requestSeq.get() != requestSeq) {
            // 不是最新的请求
            return
        }
        // The requested city's name is shown before any branch runs, even when the errorCallback
        // branch is taken afterwards.
        resp.reqCityOpenInfo?.let { setToolbarCityName(it.cityName) }
        // extraData on the shared ccm is overwritten by every response that is not stale,
        // including one whose fields are null.
        cardManager.ccm.extraData = resp.extraData
        // Neither city present goes to the error callback; only a recommended city is handled
        // directly; with a requested city, the given trafficId is looked up in its traffic list.
        if (resp.reqCityOpenInfo == null && resp.recommendCityOpenInfo == null) {
            CcmLogger.e(
                "CcmHomeCardManager", "指定城市和推荐城市数据都为空"
            )
            errorCallback("指定城市和推荐城市数据都为空")
        } else if (resp.reqCityOpenInfo == null && resp.recommendCityOpenInfo != null) {
            // 只有推荐城市
            CcmLogger.i(
                "CcmHomeCardManager", "只有推荐城市数据"
            )
            cardManager.handleCityOpenInfo(
                launchInfo,
                resp,
                resp.recommendCityOpenInfo!!,
                trafficId,
                useCache,
            )
        } else if (resp.reqCityOpenInfo != null) {
            val specifiedInfo = resp.reqCityOpenInfo!!
            // 存在指定城市，优先确认指定
            // 校验指定的业主码数据是否正确
            val basicInfo = if (trafficId != null) {
                // A null traffic id or a null traffic list gives no match, so the recommended-city
                // or plain city handling below is used. Example: trafficId "T1" in the list, so T1
                // is determined directly.
                specifiedInfo.trafficList?.find { it.trafficId == trafficId }
            } else {
                null
            }
            if (basicInfo != null) {
                cardManager.determineTraffic(
                    launchInfo,
                    resp,
                    resp.reqCityOpenInfo!!,
                    basicInfo,
                    useCache
                )

                // 同时展示指定业主码和推荐业主码，业主码不一样的情况，弹出推荐城市弹窗
                if (resp.recommendCityOpenInfo != null && cardManager.shouldShowRecommendCity(
                        specifiedInfo,
                        resp.recommendCityOpenInfo!!
                    )
                ) {
                    // The specified traffic is already shown; the dialog offers the recommended
                    // city with an action built on the current launch.
                    cardManager.showRecommendCityDialog(
                        resp.recommendCityOpenInfo!!,
                        QueryEntryCurrentLaunchAction(
                            cardManager,
                            resp,
                            trafficId,
                            useCache
                        )
                    )
                }
            } else if (resp.recommendCityOpenInfo != null && cardManager.shouldShowRecommendCity(
                    specifiedInfo,
                    resp.recommendCityOpenInfo!!
                )
            ) {
                // No specified traffic matched, so both dialog choices start from a new default
                // launch info rather than the original one.
                val recommendLaunchInfo = LaunchParam.LaunchInfo.createDefault()
                cardManager.showRecommendCityDialog(
                    resp.recommendCityOpenInfo!!,
                    QueryEntryNewLaunchAction(
                        cardManager,
                        recommendLaunchInfo,
                        resp,
                        trafficId,
                        useCache
                    ),
                    QueryEntryReqLaunchAction(
                        cardManager,
                        recommendLaunchInfo,
                        resp,
                        trafficId,
                        useCache
                    )
                )
            } else {
                cardManager.handleCityOpenInfo(
                    launchInfo,
                    resp,
                    resp.reqCityOpenInfo!!,
                    trafficId,
                    useCache,
                )
            }
        } else {
            // The three earlier conditions cover every combination of the two city fields, so this
            // branch only logs.
            CcmLogger.e(
                "CcmHomeCardManager", "not reachable here "
            )
        }
    }

    override fun updateCityOpenInfo(cityInfo: EntryPageCityOpenInfo, trafficInfo: EntryTrafficInfo) {
        // Stored at once on the calling thread so getCityCode and getCityName reflect it; the view
        // update is posted to the UI thread.
        cityOpenInfo = cityInfo
        CJPool.runOnUIThread(CcmHomeFragmentShowTrafficExtInfoRunnable(trafficInfo, this, cityInfo))
    }
}
