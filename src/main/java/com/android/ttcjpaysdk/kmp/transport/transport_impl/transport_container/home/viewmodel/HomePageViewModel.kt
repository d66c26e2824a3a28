/*
 * Drives the transport home page: it keeps one `MutableStateFlow` of page UI state, fills it from
 * cached city data and from the `city_biz_list` network query, and reports impression and click
 * tracking along the way. The constructor passes its params to `onNewPageParams`. The first call
 * restores the cached title and city, records launch timings, may show cached scene tabs at once,
 * and sends the query. Later calls only re-select a tab. The query callbacks build the scene tabs,
 * pick the selected scene through a fixed priority chain, and set the banner, status bar and title
 * bar theme together. `statusCode`, the timing fields, the global `TransportEvent` attributes and
 * `CityDataManager.currentCity` are shared by these steps and read back when events are reported.
 * Container calls such as close, progress and tracking are forwarded to `bridge`.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.ttcjpaysdk.kmp.base.util.SystemTimeUtils
import com.android.ttcjpaysdk.kmp.common.lynx.CJLynxService
import com.android.ttcjpaysdk.kmp.common.utils.CJJsonUtils
import com.android.ttcjpaysdk.kmp.outer_common.utils.UUID
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.LeftButton
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.RightAction
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.TitleBarConfigs
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.TitleBarTheme
import com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar.TitleContent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.event.TransportEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.log.TransportLogger
import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.ITransportNetworkCallback
import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.TransportNetworkManager
import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.model.ErrorInfo
import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.model.ToCBase
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityDataManager
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityPickerResultRegistry
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.city.CityPickerRoute
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.ITransportContainerBridge
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.data.HomePageRepository
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.model.CityBizInfo
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.model.QueryCityBizReq
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.model.QueryCityBizResp
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeCityBannerDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeCityBannerUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeMainContentDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeMainContentUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageActionEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageParams
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageUiEvent
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomePageUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeTabBarDisplayType
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.HomeTitleBarUiState
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.viewmodel.model.QueryErrorType
import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.android.ttcjpaysdk.kmp.transport.trip_api.basic.backpress.BackPressOrigin
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityScene
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.TripContainerLaunchParams
import com.bytedance.kmp.klay.model._klayRepository
import com.bytedance.kmp.klay.vm.KlayViewModel
import com.bytedance.kmp.krouter.KRouter
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

/**
 * 首页 ViewModel
 *
 * @param bridge 容器能力桥接
 * @param params 初始页面参数
 */
class HomePageViewModel(
    internal val bridge: ITransportContainerBridge,
    params: HomePageParams,
) : KlayViewModel(), ITripMultiBizContainerBridge {
    /**
     * `isDarkTheme` compares against "dark" ignoring case, so "Dark" and "DARK" count as dark. Any
     * other value, including an empty string, counts as light.
     */
    companion object {
        const val ZERO_VALUE = 0

        // 判断主题是否为深色
        fun isDarkTheme(theme: String): Boolean = theme.equals("dark", ignoreCase = true)
    }

    // ==================== 页面参数相关 ====================
    internal var pageParams: HomePageParams? = null
    /**
     * Resolved once, on the first params call: the params city code wins, otherwise the code of
     * the last cached city is used. It may stay null, in which case the query is sent with an
     * empty code.
     */
    private var cityCode: String? = null
    /**
     * This scene id is the first choice in `adjustScenePagerPosition`. It is overwritten on every
     * params call, so a later call can move the selected tab.
     */
    private var pageSource: String? = null
    /**
     * Holds "INIT" only until `init` runs `onNewPageParams`, which copies `params.pageId` here and
     * into `TransportEvent.pageId`.
     */
    private var pageId: String = "INIT"

    // ==================== 页面生命周期相关 ====================
    private var isFirst = true

    // ==================== 状态管理 ====================
    private val isInitLoading = atomic(true)
    /**
     * The page status sent as `main_status` in impression and click events. `initTabs` sets it to
     * CN000006, an empty scene response sets CN000003, and `showQueryError` sets CN000004 for
     * network errors or CN000005 for other errors.
     */
    internal var statusCode: String = "CN000000"

    // ==================== TripContainer 代理 ====================

    override fun currentPageId(): String = pageId

    /**
     * Changes only when `adjustScenePagerPosition` runs with `isAutoAdjust` true, which happens
     * from `initTabs`. Tabs picked by the user or by later params calls leave it unchanged.
     */
    override fun currentSceneId(): String? = selectedSceneId

    override fun launchTimestamp(): Long = bridge.launchTimestamp()

    override fun isRelaunch(): Boolean = bridge.isRelaunch()

    override fun identity(): String = bridge.identity()

    override fun closePage() {
        bridge.closePage()
    }

    override fun source(): String = bridge.source()

    override fun launchParams(): TripContainerLaunchParams? = bridge.launchParams()

    /**
     * Reads the process-wide `CityDataManager.currentCity`. This ViewModel writes it from a cached
     * `CityBizInfo` or from the query response, so other holders of `CityDataManager` see the same
     * value.
     */
    override fun currentCity(): CityInfo? = CityDataManager.currentCity

    // ==================== 场景数据相关 ====================
    private var selectedSceneId: String? = null

    // ==================== 启动时间相关 ====================
    private var launchStartTime: Long? = null // 本地记录的页面启动时间
    /**
     * Set when `initTabs` starts and used as the start point of `cityContainerRenderTimeuse`.
     */
    private var initTabsStartTime: Long? = null // 本地记录的场景 tab 初始化时间

    // ==================== 各阶段耗时统计 ====================
    private var pageLaunchTimeuse: Long? = null // 页面启动耗时
    /**
     * The four stage durations are null until measured. `trackPageImpression` adds only the
     * non-null ones to the event, and the first params call resets all of them before
     * `recordLaunchTimes` fills them again.
     */
    private var pageInitTimeuse: Long? = null // 页面初始化耗时
    private var cityDataTimeuse: Long? = null // 城市数据耗时
    private var cityContainerRenderTimeuse: Long? = null // 城市容器渲染耗时

    // ==================== HTTP 请求相关 ====================
    private val repository: HomePageRepository by _klayRepository(HomePageRepository::class, ::HomePageRepository)

    // ============ UI State =============
    internal val mutableUiState = MutableStateFlow(
        HomePageUiState(
            main = HomeMainContentUiState(displayType = HomeMainContentDisplayType.InitLoading),
            titleBar = HomeTitleBarUiState(
                configs = TitleBarConfigs(
                    leftButton = LeftButton(),
                    titleContent = TitleContent.ImageText("乘车码"),
                    rightAction = RightAction("无定位", null, null, true),
                    theme = TitleBarTheme.Black,
                ),
            ),
        ),
    )
    /**
     * `uiState` is the read-only view for the UI; every write goes through `mutableUiState`. The
     * initial value shows the init loading content, a default text title, a right action reading
     * "无定位", and the Black title bar theme.
     */
    val uiState = mutableUiState.asStateFlow()
    /**
     * One-shot actions for the page, such as `CloseSelf` from `finish`. The flow has no replay or
     * buffer, so `emit` waits for the current collectors, and an event emitted while nothing
     * collects is lost.
     */
    val uiEvents = MutableSharedFlow<HomePageActionEvent>()

    private val eventFlow = uiEvents

    /**
     * Constructor params go through the same `onNewPageParams` path, so the full first-call setup
     * runs during construction.
     */
    init {
        onNewPageParams(params)
    }

    // ==================== 公共方法 ====================

    /**
     * 获取当前选中的场景数据
     *
     * @return 当前选中的场景数据，若索引越界则返回 null
     */
    fun getSelectedScene(): CityScene? = try {
        // `getOrNull` returns null when the list is empty or `selectedIndex` is outside it. Any
        // exception while reading state also yields null.
        mutableUiState.value.tabs.scenes.getOrNull(index = mutableUiState.value.tabs.selectedIndex)
    } catch (_: Throwable) {
        null
    }

    /**
     * 组装场景名称（用逗号分割，最后一个后面不加逗号）
     *
     * @return 场景名称字符串
     */
    private fun joinSceneNames(scenes: List<CityScene>?): String = buildString {
        // Builds the list of names from scene names, with a comma between entries. For example,
        // scenes named A, B and C give "A,B,C", and a null list gives "". A null name is appended
        // as the text "null".
        scenes?.forEachIndexed { index, scene ->
            append(scene.name)
            if (scene != scenes.lastOrNull()) append(",")
        }
    }

    /**
     * 拦截回退操作
     *
     * @param origin 回退手势来源
     * @return true 表示拦截回退，false 表示不拦截
     */
    fun handleBackPress(origin: BackPressOrigin): Boolean {
        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("onInterceptBackPress, origin: ")
                append(origin)
            },
        )
        // The time reported is the wall-clock time since the bridge launch timestamp, sent with
        // the current `statusCode` and the button name "返回".
        trackPageClick(
            timeuse = SystemTimeUtils.currentTimeMillis() - launchTimestamp(),
            mainStatus = statusCode,
            buttonName = "返回",
        )
        // Always returns false, so the back press is never intercepted; the handler only logs it
        // and reports the click.
        return false
    }

    // ==================== 参数处理相关 ====================

    /**
     * 处理传入的首页参数
     *
     * 首次调用时：缓存城市信息、恢复标题、重置耗时统计、查询城市场景数据并设置 banner 初始样式；
     * 后续调用时：只根据参数调整选中的场景 tab。
     */
    fun onNewPageParams(params: HomePageParams) {
        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("onNewPageParams, pageParams: ")
                append(params)
                append(", isFirst: ")
                append(isFirst)
                append(", this: ")
                append(this@HomePageViewModel)
            },
        )
        // These three fields are updated on every call, before the first-call branch.
        // `TransportEvent.pageId` is a shared attribute that later event reports read.
        pageParams = params
        pageId = params.pageId
        TransportEvent.pageId = pageId

        if (isFirst) {
            isFirst = false

            pageSource = params.pageSource

            // 1. 缓存城市信息
            saveCityInfo(cityCode = params.cityCode, cityName = params.cityName)

            // 2. 恢复上次缓存的页面标题
            val cachedTitle = bridge.bizCache().storage.getString("home_toolbar_title", false)
            // `hitCache = true` keeps `updateToolbarTitle` from writing the same title back to
            // storage.
            if (!cachedTitle.isNullOrEmpty()) {
                updateToolbarTitle(title = cachedTitle, hitCache = true)
            }

            // 3. 恢复初始 loading 状态
            setInitLoadingState()

            // 4. 重置时间
            launchStartTime = null
            initTabsStartTime = null

            // 5. 重置各阶段耗时
            pageLaunchTimeuse = null
            pageInitTimeuse = null
            cityDataTimeuse = null
            cityContainerRenderTimeuse = null

            // 6. 启动时间
            recordLaunchTimes()

            // 7. 查询城市信息和场景数据
            val pp = pageParams
            // For example, if params carry "110100", that code is used. With no params code, the
            // last city cached by the bridge is used, and if there is none, `cityCode` becomes
            // null.
            cityCode = when {
                pp != null && !pp.cityCode.isNullOrEmpty() -> pp.cityCode
                else -> bridge.bizCache().getLastCityInfo()?.code
            }

            // 尝试从缓存加载
            val cityBizInfo = if (!cityCode.isNullOrBlank()) {
                // Looks up the cached city data only for a non-blank code. The result is also used
                // below to choose the initial banner.
                bridge.bizCache().getCityBizInfo(cityCode!!)
            } else {
                null
            }

            if (!cityCode.isNullOrBlank()) {
                // 场景缓存复用逻辑：
                // - allowCityUpdate 为 null/true 且有缓存场景：同步展示缓存，并静默异步更新
                // - 否则：展示 loading 并同步查询
                var allowUseCache = false
                // The cache is shown only if `allowCityUpdate` is null or true and the cached
                // entry has at least one scene. In that case the cached tabs appear at once and
                // the query runs with `isSync` false: there is no loading state, and a failure
                // shows no full-page error. If `allowCityUpdate` is false, the cache is skipped
                // and a loading query runs.
                if ((pp == null || pp.allowCityUpdate != false) &&
                    cityBizInfo != null && !cityBizInfo.scenes.isNullOrEmpty()
                ) {
                    // `saveCityInfo` with the cached name updates the right action text and
                    // persists the city as the last one used. The name may be empty, in which case
                    // the text becomes "无定位".
                    CityDataManager.currentCity = cityBizInfo.cityInfo

                    val cacheCityName = cityBizInfo.cityInfo?.name ?: ""
                    saveCityInfo(cityCode = cityCode!!, cityName = cacheCityName)

                    // 同步加载缓存
                    initTabs(cityBizInfo = cityBizInfo, fromCache = true)
                    // `allowUseCache` turns into `isSync = !allowUseCache`, so a successful cache
                    // restore makes the network query silent.
                    allowUseCache = true
                }

                // 有 cityCode，查询对应城市场景和 banner
                queryCityBizList(
                    cityCode = cityCode!!,
                    isSync = !allowUseCache,
                )
            } else {
                // 没有 cityCode
                queryCityBizList(
                    cityCode = "",
                    isSync = true,
                )
            }

            // 根据缓存的城市业务信息设置 banner 初始样式
            if (cityBizInfo?.version == "V1") {
                // In V1 mode the banner's theme is taken from the selected scene, and a missing
                // theme counts as dark. For example, a scene theme of "light" gives `themeIsLight`
                // true, so `themeIsDark` is false and the status bar becomes "#FFFFFF" with the
                // White title bar.
                val themeIsLight = getSelectedScene()?.banner?.theme?.let {
                    !isDarkTheme(it)
                } ?: false
                updateCityBanner(
                    type = HomeCityBannerDisplayType.None,
                    themeIsDark = !themeIsLight,
                )
                return
            }

            // In any mode other than V1, the banner theme of the cached entry picks a skeleton
            // placeholder whose colour depends on whether the theme is dark. With no theme, the
            // default banner with the dark theme is used.
            val bannerTheme = cityBizInfo?.banner?.theme
            if (bannerTheme != null) {
                val isDark = isDarkTheme(bannerTheme)
                updateCityBanner(
                    type = HomeCityBannerDisplayType.Skeleton(
                        isBlack = isDark,
                        backgroundColor = if (isDark) 0xFFF8F8F8.toInt() else 0x33000000,
                    ),
                    themeIsDark = isDark,
                )
                return
            }

            updateCityBanner(
                type = HomeCityBannerDisplayType.Default(0),
                themeIsDark = true,
            )
            return
        }

        // 后续调用：只处理 tab 跳转
        pageSource = params.pageSource

        adjustScenePagerPosition(
            bizScene = null,
            isAutoAdjust = false,
        )
    }

    /**
     * 更新 banner
     *
     * @param type banner 样式模式
     * @param themeIsDark 是否是黑色主题，决定状态栏颜色
     */
    private fun updateCityBanner(type: HomeCityBannerDisplayType, themeIsDark: Boolean) {
        // Replaces the whole banner state. It then sets the status bar colour and the title bar
        // theme from the same flag, so the three always match.
        mutableUiState.update { state ->
            state.copy(cityBanner = HomeCityBannerUiState(type = type))
        }
        setStatusBarColor(if (themeIsDark) "#000000" else "#FFFFFF")
        updateTitleBarTheme(isBlack = themeIsDark)
    }

    /**
     * 清除指定 tab 的气泡信息
     *
     * @param index Tab 索引
     */
    private fun clearTabBubble(index: Int) {
        // Only the scene at `index` loses its `redLabel`. An index outside the list leaves every
        // scene unchanged.
        mutableUiState.update { state ->
            val tabs = state.tabs
            val newScenes = tabs.scenes.mapIndexed { i, scene ->
                if (i == index) {
                    scene.copy(redLabel = null)
                } else {
                    scene
                }
            }
            state.copy(tabs = tabs.copy(scenes = newScenes))
        }
    }

    /**
     * Replaces only the main content with `InitLoading`. Tabs, title bar and banner are kept as
     * they are.
     */
    private fun setInitLoadingState() {
        mutableUiState.update { state ->
            state.copy(
                main = HomeMainContentUiState(
                    displayType = HomeMainContentDisplayType.InitLoading,
                ),
            )
        }
    }

    /**
     * 记录首页启动时间
     */
    private fun recordLaunchTimes() {
        // `launchStartTime` is always set. The two durations are set only when the launch params
        // carry a positive `startTime` that is not earlier than the bridge launch timestamp. For
        // example, a launch timestamp of 1000, a `startTime` of 1200 and `now` of 1500 give a
        // launch duration of 200 and an init duration of 300.
        val now = SystemTimeUtils.currentTimeMillis()
        launchStartTime = now

        // 计算页面启动耗时
        launchParams()?.let { params ->
            if (params.startTime > 0 && launchTimestamp() <= params.startTime) {
                pageLaunchTimeuse = computeDuration(launchTimestamp(), params.startTime)
                pageInitTimeuse = computeDuration(params.startTime, now)
            }
        }
    }

    /**
     * 计算两个时间戳之间的耗时
     *
     * @param start 起始时间戳
     * @param end 结束时间戳
     * @return 耗时时长（毫秒），如果 start > end 则返回 null
     */
    private fun computeDuration(start: Long, end: Long): Long? = if (start <= end) {
        end - start
    } else {
        null
    }

    /**
     * 处理首页 UI 事件
     */
    fun onHomeUiEvent(event: HomePageUiEvent) {
        when (event) {
            is HomePageUiEvent.TabSelected -> onTabSelected(index = event.index, isAutoAdjust = false)

            // Each click registers a callback under a new UUID in the shared registry and passes
            // that id to the picker route. The picker's result can then be matched to this
            // ViewModel.
            HomePageUiEvent.RightActionClicked -> {
                // 打开城市选择页，选择结果通过注册的回调返回
                val callback = CityPickerResultCallback(this@HomePageViewModel)
                val requestId = UUID.generate()
                CityPickerResultRegistry.callbacks[requestId] = callback
                KRouter.buildRoute().open(CityPickerRoute(requestId))
            }

            HomePageUiEvent.BannerClicked -> {
                val bannerType = mutableUiState.value.cityBanner.type
                // Only a real banner with a non-blank schema opens the schema and reports the
                // click. Skeleton, default and none banners ignore taps.
                if (bannerType is HomeCityBannerDisplayType.Banner &&
                    bannerType.schema.isNotBlank()
                ) {
                    CJLynxService.openSchema(bannerType.schema, null)

                    TransportEvent.trackBannerClick(
                        pageParams?.source.orEmpty(),
                        "",
                        "",
                        "",
                        "",
                    )
                }
            }

            is HomePageUiEvent.TabChanged -> {
                val index = event.index
                TransportLogger.info(
                    tag = "TransportHomePage",
                    msg = "onTabChanged: index=$index",
                )
                // Only V1 pages, whose tabs sit in the title bar, recolour the status bar and
                // title bar when the tab changes. The banner state itself is not touched, and a
                // scene without a banner theme is treated as dark.
                if (mutableUiState.value.tabs.version == "V1") {
                    // 获取选中的场景
                    val scenes = mutableUiState.value.tabs.scenes
                    // Clamps the index to the list. With three scenes, index 5 becomes 2 and index
                    // -1 becomes 0. An empty list gives the range 0..0, and `getOrNull` then
                    // returns null, so nothing happens.
                    val safeIndex = index.coerceIn(0, (scenes.size - 1).coerceAtLeast(0))
                    scenes.getOrNull(safeIndex)?.let { scene ->
                        // 根据场景的 theme 更新状态栏和标题栏主题
                        val isLightTheme = scene.banner?.theme?.let {
                            !isDarkTheme(it)
                        } ?: false
                        updateTitleBarTheme(isBlack = !isLightTheme)
                        setStatusBarColor(if (!isLightTheme) "#000000" else "#FFFFFF")
                    }
                }
            }

            is HomePageUiEvent.TabDisplayed -> {
                val index = event.index
                TransportLogger.info(
                    tag = "TransportHomePage",
                    msg = "onTabDisplayed: index=$index",
                )

                // Clears a displayed tab's bubble without reporting a click. Click reports happen
                // only in `onTabSelected`.
                val scenes = mutableUiState.value.tabs.scenes
                val safeIndex = index.coerceIn(0, (scenes.size - 1).coerceAtLeast(0))
                val scene = scenes.getOrNull(safeIndex)
                val redLabel = scene?.redLabel
                val bubbleType = redLabel?.bubbleType
                if (!bubbleType.isNullOrBlank()) {
                    // 清除气泡
                    clearTabBubble(index = safeIndex)
                }
            }
        }
    }

    /**
     * 更新标题栏主题
     *
     * @param isBlack true 使用 Black 主题，false 使用 White 主题
     */
    internal fun updateTitleBarTheme(isBlack: Boolean) {
        // Copies the current configs and changes only the theme, so the title text and right
        // action are kept.
        val theme = if (isBlack) TitleBarTheme.Black else TitleBarTheme.White
        mutableUiState.update { state ->
            state.copy(
                titleBar = HomeTitleBarUiState(
                    configs = state.titleBar.configs.copy(theme = theme),
                ),
            )
        }
    }

    /**
     * 显示查询错误界面
     *
     * @param errorInfo 错误信息
     * @param cityCode 城市编码（用于重试）
     */
    private fun showQueryError(errorInfo: ErrorInfo, cityCode: String) {
        val isNetworkError = errorInfo.isNetworkError
        // The status code is set before the state update, so the impression reported below carries
        // the error status.
        statusCode = if (isNetworkError) "CN000004" else "CN000005"

        mutableUiState.update { state ->
            state.copy(
                main = HomeMainContentUiState(
                    displayType = HomeMainContentDisplayType.QueryError(
                        errorType = if (isNetworkError) QueryErrorType.NETWORK_ERROR else QueryErrorType.SYSTEM_ERROR,
                        retryAction = QueryErrorRetryAction(this@HomePageViewModel, cityCode),
                    ),
                ),
            )
        }

        val reportStatusCode = statusCode
        // Reports the error code and message, with `cache` false and the time since the bridge
        // launch timestamp.
        val timeuse = SystemTimeUtils.currentTimeMillis() - launchTimestamp()
        val reportErrorCode = errorInfo.code
        val reportErrorMsg = errorInfo.message.orEmpty()
        trackPageImpression(
            timeuse = timeuse,
            mainStatus = reportStatusCode,
            errorCode = reportErrorCode,
            errorMsg = reportErrorMsg,
            cache = false,
        )
    }

    /**
     * 更新页面标题
     *
     * @param title 标题文本
     * @param hitCache 是否命中缓存（true 表示从缓存加载，false 表示从接口加载）
     */
    private fun updateToolbarTitle(title: String?, hitCache: Boolean) {
        // 如果标题配置是 TabBar（Embedded 模式），不更新标题文字
        val currentTitleContent = mutableUiState.value.titleBar.configs.titleContent
        // Once `initTabs` has put the tab bar into the title (the Embedded mode), text titles from
        // the cache or the network are ignored.
        if (currentTitleContent is TitleContent.TabBar) {
            return
        }

        // A null or empty title changes nothing. A title from the network (`hitCache` false) is
        // saved under "home_toolbar_title" so the next first-call setup can show it at once.
        if (!title.isNullOrEmpty()) {
            mutableUiState.update { state ->
                state.copy(
                    titleBar = HomeTitleBarUiState(
                        configs = mutableUiState.value.titleBar.configs.copy(
                            titleContent = TitleContent.ImageText(title),
                        ),
                    ),
                )
            }
            if (!hitCache) {
                bridge.bizCache().storage.putString("home_toolbar_title", title, false)
            }
        }
    }

    // ==================== HTTP 请求相关 ====================

    /**
     * 查询城市业务信息
     *
     * @param cityCode 城市代码
     * @param isSync 是否同步查询（同步查询时展示 loading，失败时展示全页错误）
     */
    internal fun queryCityBizList(cityCode: String, isSync: Boolean) {
        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("start queryCityBizList, cityCode: ")
                append(cityCode)
                append(", isSync: ")
                append(isSync)
            },
        )

        // Only synchronous queries replace the main content with the loading state. A background
        // refresh leaves the cached tabs visible.
        if (isSync) {
            setInitLoadingState()
        }

        // The source and launch extras are read once, when the request is built.
        val source = source()
        val extraJson = launchParams()?.extraJson()
        val callback = object : ITransportNetworkCallback<QueryCityBizResp> {
            override fun onResponse(resp: QueryCityBizResp?) {
                // A null body and an unsuccessful body take the same fallback path as `onError`,
                // except that the error info is built from the body's code and message when a body
                // exists.
                if (resp == null || !resp.isSuccess()) {
                    TransportLogger.error(
                        tag = "TransportHomePage",
                        msg = buildString {
                            append("queryCityBizList failed：")
                            append(resp?.errorCode)
                        },
                    )
                    // The fallback banner depends on the cached entry for the requested code. For
                    // a V1 entry, the selected scene's theme decides the colours; otherwise the
                    // default banner with the dark theme is used.
                    val cityBizInfo = bridge.bizCache().getCityBizInfo(cityCode)

                    // 根据缓存的城市业务版本展示兜底 banner
                    if (cityBizInfo?.version == "V1") {
                        val themeIsLight = getSelectedScene()?.banner?.theme?.let {
                            isDarkTheme(it)
                        } == false
                        updateCityBanner(
                            type = HomeCityBannerDisplayType.None,
                            themeIsDark = !themeIsLight,
                        )
                    } else {
                        updateCityBanner(
                            type = HomeCityBannerDisplayType.Default(0),
                            themeIsDark = true,
                        )
                    }

                    // 同步查询时展示全页查询失败界面
                    if (isSync) {
                        val errorInfo = if (resp != null) {
                            ErrorInfo.fromResponse(
                                code = resp.errorCode,
                                message = resp.errorMsg,
                            )
                        } else {
                            ErrorInfo.fromMessage("QueryCityBizResp null")
                        }
                        showQueryError(errorInfo = errorInfo, cityCode = cityCode)
                    }
                    return
                }

                // 更新页面标题
                updateToolbarTitle(title = resp.title, hitCache = false)

                // 更新城市信息并刷新城市数据
                resp.currentCity?.let { city ->
                    CityDataManager.currentCity = city
                    saveCityInfo(
                        cityCode = city.code ?: "",
                        cityName = city.name ?: "",
                    )
                }
                // The city list for the picker is refreshed only when the response carries one.
                // The current, recommended and extra cities are passed along with it.
                resp.cityList?.let {
                    CityDataManager.updateCityData(
                        cityList = it,
                        currentCity = resp.currentCity,
                        recommendCity = resp.recommendCity,
                        extraCities = resp.extraCities,
                    )
                }

                // 初始化场景
                if (!resp.scenes.isNullOrEmpty()) {
                    // Scenes from the network are wrapped into a `CityBizInfo`, with the response
                    // `mode` as the version. `initTabs` then caches the entry under the city code
                    // and selects the response `sceneId` if it is present.
                    initTabs(
                        cityBizInfo = CityBizInfo(
                            cityInfo = resp.currentCity,
                            scenes = resp.scenes,
                            banner = resp.banner,
                            version = resp.mode,
                        ),
                        fromCache = false,
                        sceneId = resp.sceneId,
                    )
                } else {
                    // An empty or missing scene list means no service for the city. The error view
                    // shows the city's `displayName` and has no retry action.
                    val cityName = resp.currentCity?.displayName ?: ""
                    statusCode = "CN000003"
                    // This compare-and-set loop reads the state, builds the copy, and retries if
                    // another writer changed the state in between, so no concurrent update is
                    // lost.
                    while (true) {
                        val old = mutableUiState.value
                        if (mutableUiState.compareAndSet(
                                old,
                                old.copy(
                                    main = HomeMainContentUiState(
                                        displayType = HomeMainContentDisplayType.QueryError(
                                            errorType = QueryErrorType.NO_SERVICE_ERROR,
                                            cityName = cityName,
                                        ),
                                    ),
                                ),
                            )
                        ) break
                    }

                    // Reports the no-service status with empty error fields.
                    trackPageImpression(
                        timeuse = SystemTimeUtils.currentTimeMillis() - launchTimestamp(),
                        mainStatus = statusCode,
                        errorCode = "",
                        errorMsg = "",
                        cache = false,
                    )
                }

                // 处理推荐城市弹窗
                resp.recommendCity?.let { recommend ->
                    if (!recommend.code.isNullOrEmpty()) {
                        if (recommend.code != resp.currentCity?.code) {
                            val pp = pageParams
                            if (pp == null || pp.cityCode.isNullOrEmpty()) {
                                val validCtx = this@HomePageViewModel
                                val cb = RecommendCityCallback(validCtx, recommend)
                                if (pp != null && pp.isRelaunch == true) {
                                    TransportLogger.info(
                                        tag = "TransportHomePage",
                                        msg = "isRelaunch, not showRecommendCityDialog",
                                    )
                                } else {
                                    val recommendCityName = recommend.name ?: ""
                                    // Runs inside `viewModelScope`, so the coroutine that shows
                                    // the dialog is cancelled when the ViewModel is cleared.
                                    validCtx.viewModelScope.launch {
                                        validCtx.bridge.showRecommendCityDialog(
                                            cityName = recommendCityName,
                                            callback = cb,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // 处理 banner
                val actualCityCode = (resp.currentCity?.code ?: cityCode).takeIf { !it.isNullOrBlank() }
                val version = resp.mode
                val topBanner = resp.banner

                // V1 pages never show a top banner. They only remember the city and take their
                // colours from the selected scene's banner theme.
                if (version == "V1") {
                    if (actualCityCode != null) {
                        bridge.bizCache().saveLastCityCode(actualCityCode)
                    }
                    val themeIsLight = getSelectedScene()?.banner?.theme?.let {
                        !isDarkTheme(it)
                    } ?: false
                    updateCityBanner(
                        type = HomeCityBannerDisplayType.None,
                        themeIsDark = !themeIsLight,
                    )
                } else {
                    // A missing banner or a blank URL falls back to the default banner with the
                    // dark theme.
                    if (topBanner == null || topBanner.url.isBlank()) {
                        if (actualCityCode != null) {
                            bridge.bizCache().saveLastCityCode(actualCityCode)
                        }
                        updateCityBanner(
                            type = HomeCityBannerDisplayType.Default(0),
                            themeIsDark = true,
                        )
                    } else {
                        // The response banner is merged into the cached entry for the city, or
                        // into an empty entry if none exists. The next launch can then choose the
                        // skeleton style from the banner's theme.
                        if (actualCityCode != null) {
                            bridge.bizCache().also {
                                if (!actualCityCode.isBlank()) {
                                    val cached = it.getCityBizInfo(actualCityCode)
                                    it.putCityBizInfo(
                                        cityCode = actualCityCode,
                                        cityBizInfo = CityBizInfo.merge(
                                            cached ?: CityBizInfo(
                                                cityInfo = null,
                                                scenes = null,
                                                banner = null,
                                                version = null,
                                            ),
                                            topBanner,
                                        ),
                                    )
                                }
                            }
                        }

                        val url = topBanner.url
                        if (url.isNotBlank()) {
                            // Loading the banner from its URL runs in `viewModelScope`, so it does
                            // not block the callback.
                            viewModelScope.launch {
                                loadCityBanner(url, this@HomePageViewModel, topBanner)
                            }
                        }
                    }
                }
            }

            // Transport errors repeat the fallback banner logic of the failed-response path. A
            // full-page error is shown only for synchronous queries.
            override fun onError(errorInfo: ErrorInfo) {
                TransportLogger.error(
                    tag = "TransportHomePage",
                    msg = buildString {
                        append("queryCityBizList error: ")
                        append(errorInfo)
                    },
                )

                // 根据缓存的城市业务版本展示兜底 banner
                val cityBizInfo = bridge.bizCache().getCityBizInfo(cityCode)
                if (cityBizInfo?.version == "V1") {
                    val themeIsLight = getSelectedScene()?.banner?.theme?.let {
                        isDarkTheme(it)
                    } == false
                    updateCityBanner(
                        type = HomeCityBannerDisplayType.None,
                        themeIsDark = !themeIsLight,
                    )
                } else {
                    updateCityBanner(
                        type = HomeCityBannerDisplayType.Default(0),
                        themeIsDark = true,
                    )
                }

                // 同步查询时展示全页查询失败界面
                if (isSync) {
                    showQueryError(
                        errorInfo = errorInfo,
                        cityCode = cityCode,
                    )
                }
            }
        }
        // The request carries the source, the city code (possibly ""), and the launch extras.
        val req = QueryCityBizReq(source, cityCode, extraJson, ToCBase.create())
        TransportNetworkManager.request(
            "",
            "/caijing/industry_operation/v1/city_biz_list",
            serializer<QueryCityBizReq>(),
            req,
            serializer<QueryCityBizResp>(),
            callback,
        )
    }

    /**
     * 缓存城市信息到本地和事件属性
     *
     * @param cityCode 城市编码
     * @param cityName 城市名称
     */
    internal fun saveCityInfo(cityCode: String, cityName: String) {
        // An empty code skips persisting the "last_city_info" JSON and the event attributes. The
        // right action text is still updated, to the name or to "无定位".
        if (cityCode.isNotEmpty()) {
            val cityInfo = CityInfo(
                code = cityCode,
                name = cityName,
            )
            bridge.bizCache().storage.putString(
                "last_city_info",
                CJJsonUtils.getJson().encodeToString(cityInfo),
                false,
            )
            TransportEvent.cityCode = cityCode
            TransportEvent.cityName = cityName
        }

        // 更新标题栏右侧按钮：
        // - 有城市名：显示城市名
        // - 城市名为空：显示"无定位"
        mutableUiState.update { state ->
            val currentRightAction = state.titleBar.configs.rightAction
            // `?.copy` leaves a null right action as null. Otherwise only its text is replaced.
            state.copy(
                titleBar = HomeTitleBarUiState(
                    configs = state.titleBar.configs.copy(
                        rightAction = currentRightAction?.copy(
                            text = if (cityName.isNotEmpty()) cityName else "无定位",
                        ),
                    ),
                ),
            )
        }
    }

    /**
     * 初始化场景 Tab
     *
     * 1. 过滤掉无效场景
     * 2. 构建 UI 状态
     * 3. 跳转到指定场景
     * 4. 上报打点
     *
     * @param cityBizInfo 城市业务信息
     * @param fromCache 是否来自缓存
     * @param sceneId 指定选中的场景 ID
     */
    private fun initTabs(cityBizInfo: CityBizInfo, fromCache: Boolean, sceneId: String? = null) {
        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("initTabsWithoutCheck: fromCache=")
                append(fromCache)
            },
        )

        // `cityDataTimeuse` is the time from `recordLaunchTimes` to now. It stays null if
        // `launchStartTime` was never set.
        val now = SystemTimeUtils.currentTimeMillis()
        initTabsStartTime = now
        cityDataTimeuse = launchStartTime?.let { computeDuration(start = it, end = now) } ?: null

        // 更新场景版本并填充到事件属性
        val version = cityBizInfo.version
        // The shared event attribute is set to the version, or to "" when there is none, before
        // any event below is reported.
        TransportEvent.cityVersion = version ?: ""

        // 非缓存数据时缓存当前城市业务信息
        val cityName = cityBizInfo.cityInfo
        // Only network data with a non-empty city code is written to the biz cache. Cached data is
        // never written back.
        if (!fromCache && cityName != null) {
            cityName.code?.takeIf { it.isNotEmpty() }?.let { cityCode ->
                bridge.bizCache().putCityBizInfo(
                    cityCode = cityCode,
                    cityBizInfo = cityBizInfo,
                )
            }
        }

        // 过滤无效场景
        val allScenes = cityBizInfo.scenes
        // With a null scene list, nothing after this point runs: no state change, no status
        // change, no impression, and `isInitLoading` stays true.
        if (allScenes != null) {
            // Scenes with a null or empty id are dropped. As a result, the id lookups in
            // `adjustScenePagerPosition` never match a null `pageSource` or `bizScene`.
            val scenes = allScenes.filter { !it.id.isNullOrEmpty() }
            statusCode = "CN000006"

            // 确定 tab 栏展示类型
            val displayType = when {
                // 只有一个场景时，除非城市信息标记了 isDefault，否则隐藏 tab
                scenes.size == 1 && cityName?.isDefault != true -> HomeTabBarDisplayType.None
                scenes.isEmpty() -> HomeTabBarDisplayType.None
                cityBizInfo.version == "V1" -> HomeTabBarDisplayType.Embedded
                else -> HomeTabBarDisplayType.Standalone
            }

            // 确定标题栏内容
            val newTitleContent = if (displayType == HomeTabBarDisplayType.Embedded) {
                TitleContent.TabBar()
            } else {
                var currentTitle = mutableUiState.value.titleBar.configs.titleContent.displayText()
                if (currentTitle.isEmpty()) {
                    val cachedTitle = bridge.bizCache().storage.getString("home_toolbar_title", false)
                    currentTitle = if (cachedTitle.isNullOrEmpty()) "乘车码" else cachedTitle
                }
                TitleContent.ImageText(currentTitle)
            }

            // 构建 UI 状态
            mutableUiState.update { state ->
                state.copy(
                    main = HomeMainContentUiState(displayType = HomeMainContentDisplayType.Content),
                    titleBar = HomeTitleBarUiState(
                        configs = state.titleBar.configs.copy(titleContent = newTitleContent),
                    ),
                    tabs = state.tabs.copy(
                        displayType = displayType,
                        scenes = scenes,
                        version = cityBizInfo.version ?: "V0",
                        selectedIndex = state.tabs.selectedIndex.coerceIn(
                            0,
                            (scenes.size - 1).coerceAtLeast(0),
                        ),
                        isFromCache = fromCache,
                    ),
                )
            }

            // 跳转到指定场景
            val position = adjustScenePagerPosition(
                bizScene = sceneId,
                isAutoAdjust = true,
            )

            // 上报非选中场景的气泡展示
            if (!fromCache) {
                for (scene in scenes.asSequence().withIndex()) {
                    if (scene.index == position) continue
                    val redLabel = scene.value.redLabel
                    val bubbleType = redLabel?.bubbleType
                    if (!bubbleType.isNullOrBlank()) {
                        val tabName = scene.value.name ?: ""
                        val bubbleMsg = redLabel?.bubbleMsg ?: ""
                        val extra = redLabel?.extra
                        TransportEvent.report(
                            "C_ccm_first_page_tab_bubble_show",
                            buildJsonObject {
                                put("tab_name", tabName)
                                put("bubble_type", bubbleType)
                                put("bubble_msg", bubbleMsg)
                            },
                        )
                        TransportEvent.report(
                            "cjpay_put_show",
                            buildJsonObject {
                                // The bubble's `extra` map is copied key by key into the
                                // `cjpay_put_show` payload.
                                extra?.forEach { (key, value) -> put(key, value) }
                            },
                        )
                    }
                }
            }

            // 上报首页加载完成打点
            val completeNow = SystemTimeUtils.currentTimeMillis()
            // The render time runs from the start of this `initTabs` call to the moment the tabs
            // are built and selected.
            cityContainerRenderTimeuse = initTabsStartTime?.let {
                computeDuration(
                    start = it,
                    end = completeNow,
                )
            } ?: null
            val loadStatusCode = statusCode
            // `cache` marks whether this impression came from the cached tabs or the network tabs.
            // A cache restore followed by a successful refresh therefore reports two impressions.
            trackPageImpression(
                timeuse = SystemTimeUtils.currentTimeMillis() - launchTimestamp(),
                mainStatus = loadStatusCode,
                errorCode = "",
                errorMsg = "",
                cache = fromCache,
            )
            // After the first tab build, every later impression reports `is_init` 0.
            isInitLoading.value = false
        }
    }

    /**
     * 调整场景 Pager 位置
     *
     * 选中优先级：
     * 1. 页面参数中指定的场景
     * 2. 调用方指定的 bizScene
     * 3. 上次选中的场景（lastBizScene，本地缓存）
     * 4. 推荐场景（isRecommend == true）
     *
     * @param bizScene 指定的场景 ID
     * @param isAutoAdjust 是否记录选中的场景 ID
     * @return 选中的场景位置
     */
    private fun adjustScenePagerPosition(bizScene: String?, isAutoAdjust: Boolean): Int {
        // Reads the tabs already written to state, so `initTabs` must update the state before
        // calling this.
        val scenes = mutableUiState.value.tabs.scenes
        var position = -1

        // 优先使用页面参数指定的场景
        position = scenes.indexOfFirst { it.id == pageSource }
        if (position >= 0) {
            TransportLogger.info(
                tag = "TransportHomePage",
                msg = buildString {
                    append("getItemPosition hit bizScene: ")
                    append(pageSource)
                },
            )
        }

        // 调用方指定的场景
        if (position < 0) {
            // Second choice is the caller's id, which is the response `sceneId` from `initTabs`
            // and null on the other paths.
            position = scenes.indexOfFirst { it.id == bizScene }
            if (position >= 0) {
                TransportLogger.info(
                    tag = "TransportHomePage",
                    msg = buildString {
                        append("getItemPosition hit selectedBizScene: ")
                        append(bizScene)
                    },
                )
            }
        }

        // 使用上次选中的场景
        if (position < 0) {
            // Third choice is the scene that `onTabSelected` last saved under "last_biz_scene" in
            // the biz cache.
            val lastBizScene = bridge.bizCache().storage.getString("last_biz_scene", false)
            position = scenes.indexOfFirst { it.id == lastBizScene }
            if (position >= 0) {
                TransportLogger.info(
                    tag = "TransportHomePage",
                    msg = buildString {
                        append("getItemPosition hit lastBizScene: ")
                        append(lastBizScene)
                    },
                )
            }
        }

        // 使用推荐场景
        if (position < 0) {
            // The last choice is the first scene with `isRecommend` equal to true. If no source
            // matches, the position stays -1.
            position = scenes.indexOfFirst { it.isRecommend == true }
            if (position >= 0) {
                TransportLogger.info(
                    tag = "TransportHomePage",
                    msg = buildString {
                        append("getItemPosition hit recommend position: ")
                        append(position)
                    },
                )
            }
        }

        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("adjustScenePagerPosition, position: ")
                append(position)
            },
        )

        // 选中场景
        if (position >= 0) {
            onTabSelected(index = position, isAutoAdjust = true)
            if (isAutoAdjust) {
                val selectedScene = scenes.getOrNull(position)
                // Only automatic adjustments update `selectedSceneId`, which `currentSceneId()`
                // returns to the container.
                selectedSceneId = selectedScene?.id
            }
        }

        return position
    }

    /**
     * 处理 Tab 选中事件
     *
     * 1. 保存上次选中的场景
     * 2. 更新 UI 选中状态
     * 3. 清除气泡并上报气泡点击
     * 4. 上报打点
     *
     * @param index Tab 索引
     * @param isAutoAdjust 是否为自动调整
     */
    private fun onTabSelected(index: Int, isAutoAdjust: Boolean) {
        TransportLogger.info(
            tag = "TransportHomePage",
            msg = buildString {
                append("onTabSelected: index=")
                append(index)
                append(", isAutoAdjust=")
                append(isAutoAdjust)
            },
        )

        // 边界安全检查
        val scenes = mutableUiState.value.tabs.scenes
        // The same clamping as in the event handlers. The red label is read here, before the state
        // update, so the bubble check below uses its value from before the bubble is cleared.
        val safeIndex = index.coerceIn(0, (scenes.size - 1).coerceAtLeast(0))
        val scene = scenes.getOrNull(safeIndex)
        val redLabel = scene?.redLabel

        // 保存上次选中的场景
        if (scene != null) {
            val sceneId = scene.id
            if (!sceneId.isNullOrEmpty()) {
                // 更新事件属性
                TransportEvent.bizScene = sceneId

                val cache = bridge.bizCache()
                cache.storage.putString("last_biz_scene", sceneId, false)
            }
        }

        // 更新 UI 选中状态
        mutableUiState.update { state ->
            state.copy(
                tabs = state.tabs.copy(selectedIndex = safeIndex),
            )
        }

        // The tab name is read from the updated state. The name stays the same because only
        // `selectedIndex` changed.
        val tabName = mutableUiState.value.tabs.scenes.getOrNull(safeIndex)?.name ?: ""

        val bubbleType = redLabel?.bubbleType

        // 处理气泡：清除气泡，非自动调整时上报气泡点击
        if (!bubbleType.isNullOrBlank()) {
            clearTabBubble(index = safeIndex)

            if (!isAutoAdjust) {
                val bubbleMsg = redLabel?.bubbleMsg.orEmpty()
                val extra = redLabel?.extra
                // tab 气泡点击事件
                TransportEvent.report(
                    "C_ccm_first_page_tab_bubble_click",
                    buildJsonObject {
                        put("tab_name", tabName)
                        put("bubble_type", bubbleType)
                        put("bubble_msg", bubbleMsg)
                    },
                )
                TransportEvent.report(
                    "cjpay_put_click",
                    buildJsonObject {
                        extra?.forEach { (key, value) -> put(key, value) }
                    },
                )
            }
        }

        // tab 展示事件
        TransportEvent.report(
            "C_ccm_rd_first_page_tab_show",
            buildJsonObject {
                put("tab_name", tabName)
                put("show_reason", if (isAutoAdjust) 0 else 1)
            },
        )

        // 页面点击事件
        val mainStatus = statusCode
        // Every selection, automatic ones included, is also reported as a page click whose button
        // name is the tab name.
        trackPageClick(
            timeuse = SystemTimeUtils.currentTimeMillis() - launchTimestamp(),
            mainStatus = mainStatus,
            buttonName = tabName,
        )
    }

    // ==================== 打点上报相关 ====================

    /**
     * 上报曝光打点
     *
     * @param timeuse 耗时
     * @param mainStatus 页面状态码
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @param cache 是否使用缓存
     */
    private fun trackPageImpression(
        timeuse: Long,
        mainStatus: String,
        errorCode: String,
        errorMsg: String,
        cache: Boolean,
    ) {
        // 获取标题栏
        val title = mutableUiState.value.titleBar.configs.titleContent.displayText()

        // 获取场景名称列表（组装成字符串）,场景数量
        val sceneSize = mutableUiState.value.tabs.scenes.size
        // The title, tab count and joined tab names are taken from the current state, so the event
        // reflects whatever the page shows at that moment.
        val sceneNames = joinSceneNames(mutableUiState.value.tabs.scenes)

        // 各阶段耗时
        val extraJson = buildMap<String, JsonElement> {
            // Only the measured stages are added. For example, if only `cityDataTimeuse` is 300,
            // the event gets just "city_data_timeuse": 300 besides the fixed fields.
            pageLaunchTimeuse?.let { this["page_launch_timeuse"] = JsonPrimitive(it) }
            pageInitTimeuse?.let { this["page_init_timeuse"] = JsonPrimitive(it) }
            cityDataTimeuse?.let { this["city_data_timeuse"] = JsonPrimitive(it) }
            cityContainerRenderTimeuse?.let {
                this["city_container_render_timeuse"] = JsonPrimitive(it)
            }
        }
        // 1 until the first successful tab build, 0 after it.
        val isInit = if (isInitLoading.value) {
            1
        } else {
            0
        }
        TransportEvent.report(
            "C_ccm_first_page_container_imp",
            buildJsonObject {
                put("header_title", title)
                put("tab_cnt", sceneSize)
                put("tab_name", sceneNames)
                put("main_status", mainStatus)
                put("timeuse", timeuse)
                put(
                    "is_cache",
                    if (cache) {
                        1
                    } else {
                        0
                    },
                )
                put("error_code", errorCode)
                put("error_msg", errorMsg)
                put("is_init", isInit)
                extraJson.forEach { (key, value) -> put(key, value) }
            },
        )
    }

    /**
     * 上报点击打点
     *
     * @param timeuse 耗时
     * @param mainStatus 页面状态码
     * @param buttonName 按钮名称
     */
    private fun trackPageClick(timeuse: Long, mainStatus: String, buttonName: String) {
        // 获取标题栏
        val title = mutableUiState.value.titleBar.configs.titleContent.displayText()

        // 获取场景名称列表（组装成字符串）,场景数量
        val sceneSize = mutableUiState.value.tabs.scenes.size
        // Uses the same title, count and name fields as the impression, plus the button name. No
        // stage durations are added.
        val sceneNames = joinSceneNames(mutableUiState.value.tabs.scenes)

        TransportEvent.report(
            "C_ccm_first_page_container_click",
            buildJsonObject {
                put("header_title", title)
                put("tab_cnt", sceneSize)
                put("tab_name", sceneNames)
                put("main_status", mainStatus)
                put("button_name", buttonName)
                put("timeuse", timeuse)
            },
        )
    }

    /**
     * These container calls go straight to `bridge`, so the ViewModel adds no state of its own to
     * them.
     */
    override fun setStatusBarColor(statusBarColor: String) = bridge.setStatusBarColor(statusBarColor)

    override fun setProgress(progress: Float?) = bridge.setProgress(progress)

    override fun setLoadingVisible(visible: Boolean) = bridge.setLoadingVisible(visible)

    override fun setTransparentTitleBar(transparent: Boolean) = bridge.setTransparentTitleBar(transparent)

    override fun setBackGestureEnabled(enabled: Boolean) = bridge.setBackGestureEnabled(enabled)

    override fun trackEvent(
        eventName: String,
        eventCode: String,
        eventType: String,
        detail: String,
        trackType: String,
        msg: String?,
        extra: Map<String, JsonElement>?,
        isImmediate: Boolean,
    ) = bridge.trackEvent(eventName, eventCode, eventType, detail, trackType, msg, extra, isImmediate)

    /**
     * `finish` does not close the page directly. It emits `CloseSelf` for the collecting UI, and
     * the event is dropped if nothing is collecting.
     */
    override fun finish() {
        viewModelScope.launch {
            // 通知页面关闭
            uiEvents.emit(HomePageActionEvent.CloseSelf)
        }
    }

    override fun setLaunchTime(launchTime: Long) = bridge.setLaunchTime(launchTime)
}
