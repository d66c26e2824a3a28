/*
 * Runs a full-screen trip home page. It shows a loading state, requests home data from the
 * presenter once, and then either shows an error view or builds one business page per bottom tab
 * inside a view pager. Requests start in fetchInitData or onErrorViewBtnClicked. Results come back
 * through onHomeDataReceived or onHomeRefresh, which move to the main dispatcher before touching
 * views. Child pages receive this page's logger dependency, container dependency, title bar, back
 * handling, response and schema query parameters through putCtx and copyCtxFrom. Show, hide and
 * back events go to whichever page the bottom tab has selected.
 */
package com.bytedance.caijing.sdk.biz.trip.page

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle.BackType
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdImgView
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdTextView
import com.android.ttcjpaysdk.base.framework.container.view.base.ImgUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.stdresource.CJPayStdIcon
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdTitleBar
import com.android.ttcjpaysdk.base.framework.container.view.components.TitleBarUiInfo
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.getQueryParameter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.sweepingLight.CJPaySweepingLightHelper
import com.android.ttcjpaysdk.base.ui.sweepingLight.SweepingLightFrameLayout
import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IBizPageLoggerInfo
import com.bytedance.caijing.sdk.biz.trip.page.component.BottomTab
import com.bytedance.caijing.sdk.biz.trip.page.component.HomeViewPager
import com.bytedance.caijing.sdk.biz.trip.page.component.HomeViewPagerAdapter
import com.bytedance.caijing.sdk.biz.trip.page.logger.TripHomePageLogger
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeModel
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomePresenter
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeResponse
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeView
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.google.android.material.tabs.TabLayout
import com.ss.android.ugc.aweme.cjplugin.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class TripHomePage(context: Context) : CJPayStdPageView<TripHomePresenter, TripHomePageLogger>(context),
    TripHomeView {

    companion object

    /**
     * The view fields below are set by bindView and stay null until then, so every use goes
     * through safe calls and does nothing before binding.
     */
    private var viewPager: HomeViewPager? = null
    private var bottomTab: BottomTab? = null
    private var loadingView: View? = null
    private var topSweepingLayout: SweepingLightFrameLayout? = null
    private var middleSweepingLayout: SweepingLightFrameLayout? = null
    private var bottomSweepingLayout: SweepingLightFrameLayout? = null

    /**
     * Its click listener is attached in initAction and turns a tap into a NAVIGATION back event.
     */
    val navIconController = CJPayStdImgView.ImgViewController(
        ImgUiInfo(
            icon = CJPayStdIcon.LEFT_ARROW_CLOSE
        )
    )
    val titleTextController = CJPayStdTextView.TextViewController(null)
    /**
     * One title bar shared by the home page and every child page: initViewController installs it,
     * setTitle writes into its center text, and child pages get it through ITripHomePageUiDepend.
     */
    val homeTitleBarController =
        CJPayStdTitleBar.TitleBarController(
            info = TitleBarUiInfo(
                leftImgController = navIconController,
                centerTextController = titleTextController
            )
        )

    override fun getContentPosition(): ContentPosition = ContentPosition.CONTENT_TOP_ALIGN_TITLE_BOTTOM

    override fun getPageMode(): PageMode = PageMode.FULL

    override fun getLayoutId(): Int = 1174864184

    override fun getModel(): StdModel = TripHomeModel()

    override fun initViewController() {
        super.initViewController()
        // Installed after the base setup, so the home bar is the controller that
        // titleBarController-based theme changes and setTitle act on.
        setTitleController(homeTitleBarController)
    }

    override fun onHomeRefresh() {
        // Launched on the main dispatcher so the view changes run on the UI thread whatever thread
        // the presenter calls back on.
        CoroutineScope(Dispatchers.Main).launch {
            CJPaySweepingLightHelper.removeSweepingLights(topSweepingLayout)
            CJPaySweepingLightHelper.removeSweepingLights(middleSweepingLayout)
            CJPaySweepingLightHelper.removeSweepingLights(bottomSweepingLayout)
            loadingView?.isVisible = false
            // Clears the same loading placeholders as a data result, then falls back to the error
            // view.
            showErrorPage()
        }
    }

    override fun initAction() {
        navIconController.apiView?.setClickListener {
            dispatchBackPressed(BackType.NAVIGATION)
        }
    }

    override fun initCtx() {
        super.initCtx()
        // The logger gets the same CJContext that ILoggerDepend.getCJContext returns below, so
        // both report under one context.
        logger?.setCJContext(cjContext)
        putCtx(BaseTripLogger.ILoggerDepend::class.java, object : BaseTripLogger.ILoggerDepend {

            override fun getCJContext(): CJContext = cjContext

            // Read once, when this object is created; it is an empty string if no container
            // dependency is registered, and then every query lookup below sees no parameters.
            val schema = getCtx(IContainerDependency::class.java)?.getSchema() ?: ""

            // Built fresh on every call, so the duration below is measured at the moment of each
            // report.
            override fun getCommonParams(): Map<String, Any?> = mutableMapOf<String, Any?>().also {
                    it["native_trip_schema"] = schema
                    it["enter_from"] = schema.getQueryParameter("source")

                    // Time elapsed since the page was opened, -1 when the schema carries no open time
                    val openPageTimeStr = schema.getQueryParameter("cj_open_time")
                    it["open_page_to_report_duration"] = if (openPageTimeStr != null) {
                        // cj_open_time is treated as epoch milliseconds, like currentTimeMillis;
                        // for example, an open time of 1000 and a current time of 4500 report
                        // 3500.
                        System.currentTimeMillis() - openPageTimeStr.toLong()
                    } else {
                        -1L
                    }
                }
        })
    }

    fun showErrorPage() {
        // The title bar takes the error view's theme, or SYSTEM if the error view has none, so the
        // bar matches the error screen shown below it.
        val theme = errorViewController.apiView?.theme ?: Theme.SYSTEM
        titleBarController.apiView?.theme = theme
        showErrorView()
    }

    override fun onErrorViewBtnClicked() {
        super.onErrorViewBtnClicked()
        // A retry builds the same request as fetchInitData, but it does not go through
        // fetchStarted, so every tap sends a new fetch.
        val params = TripHomePresenter.TripHomeRequestParams(
            getCtx(IContainerDependency::class.java)?.getSchema() ?: "",
            TripHomePresenter.SecServiceType.TAXI,
            TripHomePresenter.TaxiSupplierBrand.Gaode
        )
        presenter?.fetchTripData(params)
    }

    private val cjContext =
        CJContext.create("trip", "", "", LinkedHashMap())

    /**
     * Reports which business page the user left from, then always hands the back event to the
     * container.
     */
    fun handleBack(backType: BackType) {
        try {
            val curUiLifecycle = run {
                // The name falls back to "unknown" when no tab is selected, the adapter is
                // missing, or the selected page does not expose a logger page name.
                val curItem = bottomTab?.currentTab ?: return@run "unknown"
                val curIndex = curItem.position
                val adapter = (viewPager?.adapter as HomeViewPagerAdapter?)
                // The tab position is used directly as an index into the adapter's items, which
                // relies on tabs and pages being built in the same order in setBottomTabAndPager.
                val curPage = adapter?.items?.get(curIndex)
                (curPage as? IBizPageLoggerInfo)?.loggerPageName ?: "unknown"
            }
            logger?.reportBackClick(curUiLifecycle, backType)
        } catch (e: Throwable) {
            // Logging the back click must not prevent leaving the page
        }
        // This runs outside the try, so the container's back handling happens even if the lookup
        // or report above throws.
        val iDepend = getCtx(IContainerDependency::class.java)
        iDepend?.onBackPressed()
    }

    override fun onHide() {
        // Only the page under the selected tab is told it is hidden; the other pages are handled
        // when tabs change.
        val curItem = bottomTab?.currentTab ?: return
        val curIndex = curItem.position
        val adapter = (viewPager?.adapter as HomeViewPagerAdapter?)
        val curPage = adapter?.items?.get(curIndex)
        if (curPage is IStdUiLifecycle) {
            curPage.onHide()
        }
    }

    override fun onShow() {
        // Mirrors onHide: only the page under the selected tab receives onShow, and nothing
        // happens before a tab is selected.
        val curItem = bottomTab?.currentTab ?: return
        val curIndex = curItem.position
        val adapter = (viewPager?.adapter as HomeViewPagerAdapter?)
        val curPage = adapter?.items?.get(curIndex)
        if (curPage is IStdUiLifecycle) {
            curPage.onShow()
        }
    }

    override fun bindView() {
        viewPager = findViewById(R.id.bc)
        bottomTab = findViewById(R.id.bb)
        // Links the bottom tab to the pager, so the pager given an adapter later in
        // setBottomTabAndPager follows tab changes.
        bottomTab?.setupWithViewPager(viewPager)
        loadingView = findViewById(R.id.bd)
        topSweepingLayout = findViewById(R.id.apg)
        middleSweepingLayout = findViewById(R.id.api)
        bottomSweepingLayout = findViewById(R.id.ao2)
    }

    /**
     * Guards the first fetch: getAndSet turns the flag on and returns the old value in one atomic
     * step, so repeated fetchInitData calls start at most one request per page instance.
     */
    private val fetchStarted = AtomicBoolean(false)

    override fun fetchInitData() {
        if (!fetchStarted.getAndSet(true)) {
            loadingView?.isVisible = true
            // Sweeping-light placeholders are added only when the experiment value is "1"; both
            // result paths remove them on the main thread.
            if ("1" == CJPayABExperimentKeys.sweepingLight.value(true)) {
                CJPaySweepingLightHelper.addSweepingLight(topSweepingLayout)
                CJPaySweepingLightHelper.addSweepingLight(middleSweepingLayout)
                CJPaySweepingLightHelper.addSweepingLight(bottomSweepingLayout)
            }
            val params = TripHomePresenter.TripHomeRequestParams(
                getCtx(IContainerDependency::class.java)?.getSchema() ?: "",
                TripHomePresenter.SecServiceType.TAXI,
                TripHomePresenter.TaxiSupplierBrand.Gaode
            )
            presenter?.fetchTripData(params)
        }
    }

    override fun initView() {
        // Records the page start time on the logger before any data is requested.
        logger?.pageStartTime = System.currentTimeMillis()
        setContainerBackgroundImg(
            1174733410,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                432F.dp
            )
        )
        setContainerBgColor(Color.parseColor("#f8f8f8"))
        titleBarController.apiView?.theme = Theme.DARK

        val scanEntranceIv = findViewById<ImageView>(R.id.apf)
        // With the experiment value "0" the scan entrance uses a different image; any other value,
        // or a missing view, keeps the layout's image.
        if ("0" == CJPayABExperimentKeys.sweepingLight.value(true) && scanEntranceIv != null) {
            scanEntranceIv.setImageResource(1174733413)
        }
    }

    /**
     * Returning true marks the back event as handled here; whether the page actually closes is
     * decided by the container in handleBack.
     */
    override fun onBackPressed(backType: BackType): Boolean {
        handleBack(backType)
        return true
    }

    override fun isNeedTitleBar(): Boolean = true

    fun setTitle(title: String) {
        titleTextController.apiView?.setText(title)
    }

    data class NecessaryDependency(
        val containerDependency: IContainerDependency,
    )

    /**
     * Supplied by the host through the page context; its schema feeds the request parameters, the
     * logger's common params and each child page's containerParams.
     */
    interface IContainerDependency : IBaseCtxDepend {
        fun onBackPressed()
        fun getSchema(): String

        fun getProcessId(): String
    }

    override fun onHomeDataReceived(response: TripHomeResponse?) {
        CoroutineScope(Dispatchers.Main).launch {
            CJPaySweepingLightHelper.removeSweepingLights(topSweepingLayout)
            CJPaySweepingLightHelper.removeSweepingLights(middleSweepingLayout)
            CJPaySweepingLightHelper.removeSweepingLights(bottomSweepingLayout)
            loadingView?.isVisible = false
            // A null response counts as a failure: the error page appears and no tabs are built.
            if (response == null) {
                showErrorPage()
                return@launch
            }
            // tf pairs the response with its isSuccess check; result.r is read only on the branch
            // where that check passed.
            val result = response.tf { it.isSuccess() }
            if (result.result) {
                val successResponse = result.r
                // Resets the title bar to DARK, because showErrorPage may have switched it to the
                // error view's theme on an earlier failure.
                titleBarController.apiView?.theme = Theme.DARK
                hideErrorView()
                setTitle(successResponse.title)
                setBottomTabAndPager(successResponse)
            }
            if (!result.result) {
                showErrorPage()
            }
        }
    }

    fun setBottomTabAndPager(response: TripHomeResponse) {
        // Build one business page per bottom tab and hand it the home page's dependencies
        val pages = response.bottom_tabs.mapNotNull { info ->
            BizPageManager.pageMap[info.key]?.invoke(context, this)?.apply {
                putCtx(BizPageManager.ITripHomeResponse::class.java, object : BizPageManager.ITripHomeResponse {
                    override val tripHomeResponse: TripHomeResponse = response

                    // Computed on every read, copying each query parameter of the schema; for
                    // example, a schema ending in ?source=a&x=1 gives {"source":"a","x":"1"}, and
                    // a repeated name keeps its first value.
                    override val containerParams: JSONObject get() = JSONObject().also { params ->
                        (this@TripHomePage.getCtx(IContainerDependency::class.java)?.getSchema())?.let { uriStr ->
                            val uri = Uri.parse(uriStr)
                            uri.queryParameterNames.forEach {
                                params.safePut(it, uri.getQueryParameter(it))
                            }
                        }
                    }
                })
                putCtx(
                    BizPageManager.ITripHomePageUiDepend::class.java,
                    object : BizPageManager.ITripHomePageUiDepend {
                        override val titleBarController: CJPayStdTitleBar.TitleBarController get() =
                            homeTitleBarController
                    })
                putCtx(
                    BizPageManager.ITripHomePageActionDepend::class.java,
                    object : BizPageManager.ITripHomePageActionDepend {
                        override fun handleBack(backType: BackType) {
                            this@TripHomePage.handleBack(backType)
                        }
                    }
                )

                // Gives the child page the same logger dependency and container dependency this
                // page registered, so its reports and back handling go through the home page's
                // objects.
                this@apply.copyCtxFrom(
                    this@TripHomePage,
                    BaseTripLogger.ILoggerDepend::class.java,
                )
                this@apply.copyCtxFrom(
                    this@TripHomePage,
                    IContainerDependency::class.java,
                )
            }
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            override fun onPageSelected(position: Int) = Unit
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        viewPager?.adapter = HomeViewPagerAdapter(pages)

        // Uses the same pageMap filter as the pages, so tab i lines up with page i; for example,
        // keys [trip, hotel, x] with only trip and hotel in pageMap give two tabs and two pages,
        // at positions 0 and 1.
        val finalTabItems = response.bottom_tabs.filter { BizPageManager.pageMap[it.key] != null }.map { it ->
            BottomTab.TabItem(context, it.key == "trip").apply {
                tabInfo = BottomTab.TabItem.TabInfo(it.key, it.text, it.text_color, it.text_highlight_color, it.icon, it.highlight_icon)
                listeners.add(
                    object : BottomTab.TabItem.OnTabSelectedListener {
                        // Show the page of the selected tab and hide all others
                        override fun onTabSelected(item: BottomTab.TabItem, tab: TabLayout.Tab?) {
                            // On every selection, each page is visited: the one at the selected
                            // position gets onShow and all others get onHide, so exactly one page
                            // is shown after the switch.
                            val adapter = viewPager?.adapter
                            if (adapter is HomeViewPagerAdapter) {
                                adapter.items?.forEachIndexed { index, view ->
                                    if (tab?.position == index) {
                                        // post defers each lifecycle call to the view's message
                                        // queue, so it runs after the current tab-selection
                                        // dispatch has finished.
                                        view.post {
                                            (view as? IStdUiLifecycle)?.onShow()
                                        }
                                    } else {
                                        view.post {
                                            (view as? IStdUiLifecycle)?.onHide()
                                        }

                                    }
                                }
                            }
                        }

                        override fun onTabUnselected(item: BottomTab.TabItem, tab: TabLayout.Tab?) = Unit
                        override fun onTabReselected(item: BottomTab.TabItem, tab: TabLayout.Tab?) = Unit
                    })
            }
        }
        // Tabs are assigned first and the logging listener is appended afterwards, so each tab
        // carries both the page-switch listener and the click report.
        bottomTab?.tabList = finalTabItems
        bottomTab?.tabList?.forEach { tab ->
            tab.listeners += object : BottomTab.TabItem.OnTabSelectedListener {
                override fun onTabSelected(item: BottomTab.TabItem, tab: TabLayout.Tab?) {
                    logger?.onEvent(
                        "wallet_travel_tab_click",
                        params = mutableMapOf<String, Any>().also {
                            // Reports the tab's display text, or an empty string if the tab has no
                            // info.
                            it["tab_name"] = item.tabInfo?.text ?: ""
                        })
                }

                override fun onTabUnselected(item: BottomTab.TabItem, tab: TabLayout.Tab?) = Unit

                override fun onTabReselected(item: BottomTab.TabItem, tab: TabLayout.Tab?) = Unit
            }
        }
    }
}
