/*
 * Hosts a full-screen trip home page that asks its presenter for a home response and turns the
 * returned bottom tabs into child pages inside a view pager. The first requestHome call shows the
 * loading view and sends the request. onTripHomeResponse then shows either the error view or the
 * title, tabs and pages, and the error view's button repeats the same request. Each child page
 * gets context objects carrying the response, the schema's query parameters, the shared title bar
 * controller and the logger dependency registered in onPreInit. Visibility and back events go to
 * the page at the selected tab's position in the pager adapter.
 */
package com.android.ttcjpaysdk.trip.page

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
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
import com.android.ttcjpaysdk.trip.base.BaseTripLogger
import com.android.ttcjpaysdk.trip.bizpage.BizPageManager
import com.android.ttcjpaysdk.trip.bizpage.base.IBizPageLoggerInfo
import com.android.ttcjpaysdk.trip.page.component.BottomTab
import com.android.ttcjpaysdk.trip.page.component.HomeViewPager
import com.android.ttcjpaysdk.trip.page.component.HomoViewPagerAdapter
import com.android.ttcjpaysdk.trip.page.logger.TripHomePageLogger
import com.android.ttcjpaysdk.trip.page.network.TripHomeModel
import com.android.ttcjpaysdk.trip.page.network.TripHomePresenter
import com.android.ttcjpaysdk.trip.page.network.TripHomeResponse
import com.android.ttcjpaysdk.trip.page.network.TripHomeView
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class TripHomePage : CJPayStdPageView<TripHomePresenter, TripHomePageLogger>, TripHomeView {
    /**
     * These are filled in bindView and stay null until then, so every use goes through safe calls.
     */
    private var viewPager: HomeViewPager? = null
    private var bottomTab: BottomTab? = null
    private var loadingView: View? = null

    override fun getContentPosition(): CJPayStdPageView.ContentPosition =
        CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_TITLE_BOTTOM

    override fun getPageMode(): CJPayStdPageView.PageMode = CJPayStdPageView.PageMode.FULL

    /**
     * Left close icon of the title bar. Its view gets the click listener in initAction, and the
     * controller is wired into titleBarController below.
     */
    private val closeButtonController = CJPayStdImgView.ImgViewController(
        ImgUiInfo(
            null,
            CJPayStdIcon.LEFT_ARROW_CLOSE,
            null
        )
    )

    private val titleTextController = CJPayStdTextView.TextViewController()

    /**
     * One title bar controller is installed in initViewController and also handed to every child
     * page through ITripHomePageUiDepend, so this page and its children drive the same bar.
     */
    private val titleBarController = CJPayStdTitleBar.TitleBarController(
        TitleBarUiInfo(
            leftImgBtnController = closeButtonController,
            titleController = titleTextController
        )
    )

    /**
     * Guards requestHome: getAndSet flips false to true once, so only the first call sends a
     * request.
     */
    private val pageRequested = AtomicBoolean(false)

    constructor(context: Context) : super(context)

    override fun getModel(): StdModel? {
        return TripHomeModel()
    }

    override fun bindView() {
        viewPager = findViewById(R.id.home_view_pager)
        bottomTab = findViewById(R.id.bottom_tab_view)
        loadingView = findViewById(R.id.loading_container)
        // Ties tab selection to pager position. Tab index i must match adapter page i, which
        // setBottomTabAndPager keeps by filtering tabs to pages that were created.
        bottomTab?.setupWithViewPager(viewPager)
    }

    override fun initView() {
        logger?.startTime = System.currentTimeMillis()
        // Background resource across the full width, 432dp tall, behind the top of the content.
        setContentViewBgResource(
            1174733385,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                432.0f.dp()
            )
        )
        setContainerBgColor(Color.parseColor("#f8f8f8"))
        // Dark title theme while loading. The error path switches to the error view's theme, and a
        // successful response sets dark again.
        getTitleBarController().theme?.setTheme(Theme.DARK)
    }

    private fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    override fun initAction() {
        // The close icon takes the same path as any other back press, tagged with the NAVIGATION
        // back type.
        closeButtonController.view?.setClickListener {
            onBackPressed(IStdUiLifecycle.BackType.NAVIGATION)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.trip_page_home_page
    }

    private fun setTitle(title: String) {
        titleTextController.view?.setText(title)
    }

    override fun initViewController() {
        super.initViewController()
        setTitleController(titleBarController)
    }

    override fun onBackPressed(backType: IStdUiLifecycle.BackType) {
        // Logging sits in runCatching so a failed lookup or cast never stops onBackNavigated
        // below. The page name comes from the current tab position, then the adapter page at that
        // index, then its logger name if it implements IBizPageLoggerInfo; otherwise it is
        // "unknown".
        kotlin.runCatching {
            val pageName =
                bottomTab?.getCurrentTab()?.position?.let {
                    (viewPager?.getAdapter() as HomoViewPagerAdapter?)?.pages?.get(
                        it
                    )
                }.let {
                    (it as? IBizPageLoggerInfo)?.getLoggerPageName()
                } ?: "unknown"
            logger?.onClick(pageName, backType)
        }
        // The host callback runs whether or not logging succeeded.
        getCtx(IContainerDependency::class.java)?.onBackNavigated()
    }

    override fun onPreInit() {
        super.onPreInit()
        // Registered before init so the logger and the child pages that copy it later can find it.
        putCtx(BaseTripLogger.ILoggerDepend::class.java, object : BaseTripLogger.ILoggerDepend {

            // The schema is read once, when this object is created. It is an empty string when
            // there is no container dependency or schema.
            private val schema = getCtx(IContainerDependency::class.java)?.getSchema() ?: ""

            override fun getLoggerParams(): Map<String, Any?> {
                return mutableMapOf<String, Any?>().apply {
                    put("native_trip_schema", schema)
                    put("enter_from", schema.getQueryParameter("source"))
                    // Elapsed milliseconds since the cj_open_time query value, worked out on each
                    // call: cj_open_time=1000 read at 1500 gives 500. It is -1 when the parameter
                    // is absent.
                    put(
                        "open_page_to_report_duration", schema.getQueryParameter(
                            "cj_open_time"
                        )?.toLong()?.let {
                            System.currentTimeMillis() - it
                        } ?: -1L
                    )
                }
            }
        })
    }

    override fun setupPage() {
        // Setup ends on the error view. Page content appears only after a successful
        // onTripHomeResponse.
        hideLoadingView()
        createLogger()
    }

    private fun createLogger() {
        // The title bar follows the error view's theme and falls back to SYSTEM when that theme is
        // null.
        getTitleBarController().theme?.setTheme(getErrorViewController().theme?.getTheme() ?: Theme.SYSTEM)
        showErrorView()
    }

    override fun onErrorViewBtnClicked() {
        super.onErrorViewBtnClicked()
        // Retry sends the same TAXI/Gaode request as requestHome, but without the pageRequested
        // guard or the loading view.
        presenter?.request(
            TripHomePresenter.TripHomeRequestParams(
                TripHomePresenter.SecServiceType.TAXI,
                TripHomePresenter.TaxiSupplierBrand.Gaode
            )
        )
    }

    private fun setBottomTabAndPager(response: TripHomeResponse) {
        val pages: MutableList<CJPayStdPageView<*, *>> = mutableListOf()
        val pageKeys: MutableList<Any?> = mutableListOf()
        // A tab whose key has no registered creator, or whose creator returns null, gets no page,
        // and its key is not recorded.
        response.bottom_tabs.forEach {
            BizPageManager.pageCreators[it.key]?.invoke(context, this)?.apply {
                // Gives each child the whole response and a way to build query JSON from this
                // page's schema.
                putCtx(BizPageManager.ITripHomeResponse::class.java, object : BizPageManager.ITripHomeResponse {
                    override fun getHomeResponse(): TripHomeResponse? {
                        return response
                    }

                    override fun buildQueryJson(): JSONObject {
                        val json = JSONObject()
                        // The schema is re-parsed on each call, and each query name maps to its
                        // first value: "?a=1&a=2&b=3" gives {"a":"1","b":"3"}. The JSON stays
                        // empty when there is no schema.
                        this@TripHomePage.getCtx(IContainerDependency::class.java)?.getSchema()?.let { schema ->
                            Uri.parse(schema).queryParameterNames.forEach { queryKey ->
                                json.safePut(
                                    queryKey,
                                    Uri.parse(schema).getQueryParameter(queryKey)
                                )
                            }
                        }
                        return json
                    }
                })
                putCtx(BizPageManager.ITripHomePageUiDepend::class.java, object : BizPageManager.ITripHomePageUiDepend {
                    override fun getTitleBarController(): CJPayStdTitleBar.TitleBarController? {
                        return this@TripHomePage.titleBarController
                    }
                })
                // Child pages share this page's logger dependency, so their events carry the same
                // schema parameters.
                copyCtx(this@TripHomePage, BaseTripLogger.ILoggerDepend::class.java)
                pages.add(this)
                pageKeys.add(it.key)
            }
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        viewPager?.adapter = HomoViewPagerAdapter(pages)
        // The filter keeps, in response order, only tabs whose key produced a page, so tab i lines
        // up with adapter page i.
        bottomTab?.setTabList(response.bottom_tabs.filter { pageKeys.contains(it.key) }.map {
            BottomTab.TabItem(context, it.key == "trip").apply {
                setTabInfo(
                    BottomTab.TabItem.TabInfo(
                        it.key,
                        it.text,
                        it.text_color,
                        it.text_highlight_color,
                        it.icon,
                        it.highlight_icon
                    )
                )
                // On selection, each page gets a posted callback: the page at the selected index
                // gets onUiShow and all others get onUiHide. Posting defers them until after the
                // current message.
                addSelectedListener(object : BottomTab.TabItem.OnTabSelectedListener {
                    override fun onTabSelected(item: BottomTab.TabItem?, tab: TabLayout.Tab?) {
                        val adapter: PagerAdapter? = viewPager?.adapter
                        if (adapter is HomoViewPagerAdapter) {
                            adapter.pages?.forEachIndexed { index, page ->
                                if (index == tab?.position) {
                                    page.post {
                                        (page as? IStdUiLifecycle)?.onUiShow()
                                    }
                                } else {
                                    page.post {
                                        (page as? IStdUiLifecycle)?.onUiHide()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        })
        // A second listener per tab, added after the show/hide one, logs the click with the tab
        // key, or an empty string when the key is missing.
        bottomTab?.getTabList()?.forEach {
            it.addSelectedListener(object : BottomTab.TabItem.OnTabSelectedListener {
                override fun onTabSelected(item: BottomTab.TabItem?, tab: TabLayout.Tab?) {
                    logger?.onEvent("wallet_travel_tab_click", mutableMapOf<String, Any>().apply {
                        put("tab_name", item?.getTabInfo()?.key ?: "")
                    })
                }
            })
        }
    }

    override fun onUiShow() {
        // Forwards to the current tab's page. Nothing happens when no tab is selected, no adapter
        // is set, or the page is not IStdUiLifecycle.
        bottomTab?.getCurrentTab()?.position?.let {
            (viewPager?.adapter as HomoViewPagerAdapter?)?.pages?.get(it)
        }.let {
            (it as? IStdUiLifecycle)?.onUiShow()
        }
    }

    override fun onUiHide() {
        // Mirrors onUiShow and hides only the currently selected page.
        bottomTab?.getCurrentTab()?.position?.let {
            (viewPager?.adapter as HomoViewPagerAdapter?)?.pages?.get(it)
        }.let {
            (it as? IStdUiLifecycle)?.onUiHide()
        }
    }

    override fun onTripHomeResponse(response: TripHomeResponse?) {
        // The loading view is hidden for every outcome.
        hideLoadingView()
        if (response == null) {
            createLogger()
            return
        }
        // Branches on result.result, taken from isSuccess. Failure and a null response both end on
        // the error view.
        val result = response.tf {
            it.isSuccess()
        }
        if (result.result) {
            val home = result.r
            // Restores the dark title theme over the error view's theme before content is shown.
            getTitleBarController().theme?.setTheme(Theme.DARK)
            hideErrorView()
            setTitle(home.title)
            setBottomTabAndPager(home)
        }
        if (!result.result) {
            createLogger()
        }
    }

    override fun requestHome() {
        // With two calls, the first sees false and requests, and the second sees true and does
        // nothing. The loading view is hidden later by onTripHomeResponse.
        if (!pageRequested.getAndSet(true)) {
            loadingView?.visibility = View.VISIBLE
            presenter?.request(
                TripHomePresenter.TripHomeRequestParams(
                    TripHomePresenter.SecServiceType.TAXI,
                    TripHomePresenter.TaxiSupplierBrand.Gaode
                )
            )
        }
    }

    internal data class NecessaryDependency(
        val containerDependency: IContainerDependency
    )

    override fun shouldShowTitleBar(): Boolean {
        return true
    }

    companion object {
    }

    /**
     * Context dependency supplied by the host. The schema string feeds the logger parameters and
     * buildQueryJson, and onBackNavigated is called at the end of every onBackPressed.
     */
    interface IContainerDependency : IBaseCtxDepend {
        fun getSchema(): String?

        fun onBackNavigated(): Unit
    }
}
