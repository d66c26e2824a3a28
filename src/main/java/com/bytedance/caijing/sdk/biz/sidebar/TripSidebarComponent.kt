/*
 * Picks one subtitle for a host sidebar entry and passes it to the host, then warms up trip pages
 * when the sidebar is shown or clicked. Subtitles come from three sources: pushed JSON handled by
 * handleSideBarData, a copy of that JSON cached in shared preferences and read back in
 * onSideBarOpen, and a network query started from onSideBarOpen. Every source goes through
 * updateSubTitle, which settles competing subtitles by priority. The shared state is
 * currentSubTitle, which is what is shown, and remoteSubTitle, which is kept so it can return
 * after a pushed subtitle is cleared or expires. The host must call init before the other
 * callbacks, or every setSubTitle call is skipped through a null ability.
 */
package com.bytedance.caijing.sdk.biz.sidebar

import android.net.Uri
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.i
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.secondsToMilliseconds
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.bytedance.caijing.sdk.biz.bytesync.TripByteSync
import com.bytedance.caijing.sdk.biz.settings.CJTripSettings
import com.bytedance.caijing.sdk.biz.sidebar.logger.TripSideBarLogger
import com.bytedance.caijing.sdk.biz.sidebar.network.SideBarSubTitlePresenter
import com.bytedance.caijing.sdk.biz.sidebar.network.SideBarSubTitleResponse
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.BaseSubTitle
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.TripStateSubTitle
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.AMapPreRenderModel
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.ICJTripPerformance
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.HostSideBarContext
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSideBarAbility
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSidebarComponent
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import com.bytedance.caijing.sdk.infra.base.core.di.getOrNull
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

/**
 * 行程信息侧边栏的组件
 */
object TripSidebarComponent : IHostSidebarComponent, ICJTag {
    override fun CJTag(): String {
        return "TripSidebarComponent"
    }

    /**
     * The object is a singleton, so one context with a random id serves the whole process, and
     * getAppendQueryParams reads that id from it.
     */
    private val performanceContext: TripPerformanceContext =
        TripPerformanceContext(UUID.randomUUID().toString()).apply {
            this.setShouldReleaseAfterCacheExpiry(false)
        }
    /**
     * Set in init; its data supplies the "schema" used for prefetching, and the schema falls back
     * to an empty string while it is null.
     */
    private var sideBarContext: HostSideBarContext? = null

    /**
     * Filled lazily by getTripPerformance; read it through that method, not directly.
     */
    private var tripPerformance: ICJTripPerformance? = null
    private var sideBarAbility: IHostSideBarAbility? = null
    /**
     * The subtitle now shown; null means the host was last given an empty subtitle or nothing at
     * all.
     */
    private var currentSubTitle: BaseSubTitle? = null
    /**
     * The last valid subtitle from the network query; it is offered again on sidebar show and
     * after a pushed subtitle clears, dropped when clicked while shown, and reset on close.
     */
    private var remoteSubTitle: BaseSubTitle? = null

    private val subTitlePresenter = SideBarSubTitlePresenter()
    private val logger = TripSideBarLogger()

    /**
     * If the service or helper is missing, the field stays null and the lookup is retried on every
     * later call.
     */
    fun getTripPerformance(): ICJTripPerformance? {
        if (tripPerformance == null) {
            tripPerformance = getOrNull(ICJTripService::class.java)?.getTripPerformanceHelper(performanceContext)
            i("set tripPerformanceHelper while get it, field isNull=${tripPerformance == null}")
        }
        return tripPerformance
    }

    override fun init(sideBarContext: HostSideBarContext, sideBarAbility: IHostSideBarAbility) {
        i("init: componentUiType=${sideBarContext.componentUiType.type}、 sideBarAbility=$sideBarAbility")
        this.sideBarContext = sideBarContext
        // Wrapped so that setSubTitle is safe to call from any thread; the wrapper
        // posts every call to the UI thread.
        this.sideBarAbility = WrappedAbility(sideBarAbility)
    }

    /**
     * Parses pushed data into SideBarByteSyncData and ignores it when invalid. A clear wipes the
     * stored data and falls back to the remote subtitle. A set shows the subtitle and schedules
     * its removal at expire_at_ms.
     */
    fun handleSideBarData(data: JSONObject) {
        val sideBarData = CJPayJsonParser.fromJson(data, SideBarByteSyncData::class.java)
        if (sideBarData == null || !sideBarData.isValid) {
            i("sideBarData is invalid: sideBarData=${sideBarData}")
            return
        }
        when {
            sideBarData.isClear -> {
                i("handleSideBarData: clear")
                TripByteSync.clearSidebarData()
                clearSubTitleByType(TripStateSubTitle::class.java)
                // Falling back to the remote subtitle still goes through the priority rule, which
                // an empty current slot always accepts.
                remoteSubTitle?.let { updateSubTitle(it) }
                return
            }

            sideBarData.isSet -> {
                i("handleSideBarData: set")
                updateSubTitle(newSubTitle = sideBarData.toSubTitleConfig())
                // For example, expire_at_ms = now + 10000 gives a 10000 ms delay before the
                // subtitle is cleared.
                val distanceToExpire = sideBarData.expire_at_ms - System.currentTimeMillis()
                if (distanceToExpire > 0) {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(distanceToExpire)
                        // Clears only if a TripStateSubTitle is still current; if another subtitle
                        // replaced it meanwhile, that one stays, and the remote subtitle is only
                        // offered.
                        clearSubTitleByType(TripStateSubTitle::class.java)
                        remoteSubTitle?.let { updateSubTitle(it) }
                    }
                } else {
                    // 已经过期了不处理相关数据
                    return
                }
            }

            else -> {
                return
            }
        }

        // 本地存储相关数据
        TripByteSync.sharedPreferences.value.edit()
            .putString("sidebar_trip_data", data.toString()).apply()
    }

    /**
     * An empty slot takes any subtitle. Otherwise the new one wins when current.priority >=
     * new.priority, so a lower number wins and a tie goes to the newcomer. For example, current 2
     * and new 1 gives a replacement, while current 1 and new 2 keeps the old one. onSelected runs
     * on each subtitle that becomes current.
     */
    fun updateSubTitle(newSubTitle: BaseSubTitle) {
        if (currentSubTitle == null) {
            currentSubTitle = newSubTitle
            sideBarAbility?.setSubTitle(currentSubTitle?.subtitle)
            currentSubTitle?.onSelected()
            i(
                "updateSubTitle: currentSubTitle is empty , newSubTitle=${newSubTitle}、 currentSubTitle=${currentSubTitle}"
            )
            return
        }
        // The value cannot be null here because the null case returned above.
        if (currentSubTitle?.priority!! >= newSubTitle.priority) {
            currentSubTitle = newSubTitle
            sideBarAbility?.setSubTitle(currentSubTitle?.subtitle)
            currentSubTitle?.onSelected()
            i(
                "updateSubTitle: priority is High, newSubTitle=${newSubTitle}、 currentSubTitle=${currentSubTitle}"
            )
        } else {
            i(
                "updateSubTitle: priority is Low, newSubTitle=${newSubTitle}、 currentSubTitle=${currentSubTitle}"
            )
        }
    }

    /**
     * Matches the exact runtime class, not subclasses, and blanks the host subtitle only when it
     * matches.
     */
    private fun clearSubTitleByType(titleClazz: Class<out BaseSubTitle>) {
        i(
            "clearSubTitleByType: clear titleClazz=${titleClazz}, currentSubTitle=${currentSubTitle}"
        )
        if (currentSubTitle?.javaClass == titleClazz) {
            currentSubTitle = null
            sideBarAbility?.setSubTitle("")
        }
    }

    override fun onViewCreated() {
        i("onViewCreated")
        logger.onViewCreated()
    }

    /**
     * Shows the cached pushed subtitle at once, deleting the stored copy if it no longer parses as
     * valid. It then queries the network in the background and offers any valid result.
     */
    override fun onSideBarOpen() {
        val sideBarCacheJson = TripByteSync.sharedPreferences
            .value
            .getString("sidebar_trip_data", "")
        val sideBarCacheData = CJPayJsonParser.fromJson(
            safeCreate(sideBarCacheJson ?: ""),
            SideBarByteSyncData::class.java
        ).let {
            if (it?.isValid == true) {
                it
            } else {
                TripByteSync.clearSidebarData()
                null
            }
        }
        i("onViewCreated: sideBarCacheData=${sideBarCacheData}")
        if (sideBarCacheData != null && sideBarCacheData.isValid) {
            sideBarCacheData.toSubTitleConfig()?.let { updateSubTitle(newSubTitle = it) }
        }
        // 更新副标题: 获取并更新
        CoroutineScope(Dispatchers.IO).launch {
            val queryParams = mutableMapOf(
                "show_scene" to "main_frame_sidebar_subtitle"
            )
            // With no model, the response stays null and nothing is updated.
            val response = subTitlePresenter.getModel()?.let { model ->
                val uriBuilder = Uri.Builder()
                uriBuilder.scheme("https").authority("api.service.example")
                    .path("/caijing/wallet_trip/api/query/trip_entry")
                for ((key, value) in queryParams) {
                    uriBuilder.appendQueryParameter(key, value)
                }
                model.requestContent(
                    uriBuilder.build().toString(),
                    emptyMap(),
                    SideBarSubTitleResponse::class.java,
                    true
                )
            }
            if (response?.isValid == true) {
                response.toSubTitleConfig()?.let {
                    remoteSubTitle = it
                    // The switch to Main means the shared fields and the onSelected call are
                    // touched on the main thread.
                    withContext(Dispatchers.Main) {
                        updateSubTitle(newSubTitle = it)
                    }
                }
            }
        }
        // Logged right away, without waiting for the request to finish.
        logger.onSideBarOpen()
    }

    /**
     * Only when the experiment value is exactly "1", the home page request is prefetched for the
     * "schema" from the context data.
     */
    override fun onComponentWillClick() {
        val abEnable = "1" == CJPayABExperimentKeys.tripSidebarPrefetchHomeRequest.value(true)
        i("prefetch homeTripRequest, abEnable=${abEnable}")
        if (abEnable) {
            val schema = sideBarContext?.data?.get("schema") as? String ?: ""
            val prefetchModel = TripPrefetchModel(schema)
            prefetchModel.setPrefetchTask(listOf(PrefetchTask.PREFETCH_HOME_PAGE_REQUEST))
            getTripPerformance()
                ?.prefetchTrip(sideBarContext?.context, prefetchModel)
        }
        logger.onComponentWillClick()
    }

    override fun onComponentShow() {
        // Forwards the show event only to the subtitle currently displayed.
        currentSubTitle?.onShow()
        logger.onComponentShow()
    }

    override fun onComponentHide() {
        logger.onComponentHide()
    }

    /**
     * A click uses up the shown subtitle. If that subtitle came from the network, remoteSubTitle
     * is dropped too, so onSideBarShow cannot bring it back. Pushed data stays in storage and
     * returns on the next open.
     */
    override fun onComponentClick() {
        currentSubTitle?.onClick()
        if (currentSubTitle == remoteSubTitle) {
            remoteSubTitle = null
        }
        currentSubTitle = null
        sideBarAbility?.setSubTitle("")
        logger.onComponentClick()
    }

    override fun onSideBarShow() {
        // Re-offers the remote subtitle, which is still subject to the priority rule.
        if (null != remoteSubTitle) {
            updateSubTitle(remoteSubTitle!!)
        }
        // Only an explicit false disables prefetching; otherwise front-end resources are
        // prefetched and the map pre-render is requested.
        if (CJTripSettings.getTripConfig().sidebar_config.enable_amap_prerender == false) {
            i("sidebar_config.enable_amap_prerender=false!!!")
        } else {
            var amapPreRenderSchema =
                CJTripSettings.getTripConfig().sidebar_config.amap_prerender_schema
            if (getTripPerformance() == null) {
                tripPerformance = getCJService(ICJTripService::class.java)?.getTripPerformanceHelper(
                    performanceContext
                )
            }
            val schema = sideBarContext?.data?.get("schema") as? String ?: ""
            // A blank configured schema falls back to the built-in default below.
            if (amapPreRenderSchema.isBlank()) {
                amapPreRenderSchema =
                    "sslocal://webview?url=https%3A%2F%2Fdache.amap.com%2Ftaxi-diamond%2FDouyinMini&bid=cjpay"
            }
            getTripPerformance()?.prefetchTrip(
                sideBarContext?.context,
                TripPrefetchModel(schema).apply {
                    // 预拉取feRes和渲染地图
                    this.setPrefetchTask(listOf(PrefetchTask.PREFETCH_FE_RES, PrefetchTask.PRERENDER_AMAP))
                    this.setAMapPreRenderModel(
                        AMapPreRenderModel(schema = amapPreRenderSchema).apply {
                            // The cache time is 60 s, or 60000 ms, and the re-render threshold is
                            // 30 s, or 30000 ms.
                            this.setCacheTime(60L.secondsToMilliseconds())
                            this.setLeftCacheTimeShouldReRender(30L.secondsToMilliseconds())
                        }
                    )
                }
            )
        }
        logger.onSideBarShow()
    }

    override fun onSideBarHide() {
        logger.onSideBarHide()
    }

    override fun onSideBarClose() {
        // Resets both subtitles and blanks the host, but the pushed data in storage is kept.
        remoteSubTitle = null
        currentSubTitle = null
        sideBarAbility?.setSubTitle("")
        logger.onSideBarClose()
    }

    /**
     * 通过中间层切换到主线程调用Ability
     */
    private class WrappedAbility(private val wrappedAbility: IHostSideBarAbility) :
        IHostSideBarAbility {
        /**
         * Returns before the host sees the value; the wrapped ability is called only inside the
         * posted block.
         */
        override fun setSubTitle(subTitle: String?) {
            CJPool.runOnUIThread { // 主线程调用
                wrappedAbility.setSubTitle(subTitle)
            }
        }
    }

    override fun getAppendQueryParams(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // If the process id is null, return@apply skips the put, so an empty map is returned.
            this["trip_process_id"] = performanceContext.getTripProcessId() ?: return@apply
        }
    }
}
