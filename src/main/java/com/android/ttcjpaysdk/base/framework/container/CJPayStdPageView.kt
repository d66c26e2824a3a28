/*
 * Base view for a standard payment page: every constructor calls setupPage, which links the page
 * to an optional source page, creates the logger and presenter by reflection from the subclass's
 * type arguments, inflates a shared container layout, and fills its content slot with the subclass
 * layout. The remaining setup is posted so that subclass fields exist before the hooks run:
 * context, pre-init, positions, controllers handed to the title bar, error and hybrid views, then
 * the bind, init and data hooks. Dependencies live in one ContainerCtxProvider shared with the
 * logger. Child pages are held weakly and receive onShow, onHide and release from their source
 * page.
 */
package com.android.ttcjpaysdk.base.framework.container

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.framework.CJPayAnimRootView
import com.android.ttcjpaysdk.base.framework.container.abs.IRelease
import com.android.ttcjpaysdk.base.framework.container.abs.IStdPageView
import com.android.ttcjpaysdk.base.framework.container.abs.ITheme
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.base.StdBaseLogger
import com.android.ttcjpaysdk.base.framework.container.base.StdBasePresenter
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdView
import com.android.ttcjpaysdk.base.framework.container.behavior.DraggableBehavior
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayAnyView
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdImgView
import com.android.ttcjpaysdk.base.framework.container.view.base.ImgUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.BaseViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.stdresource.CJPayStdIcon
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdErrorPage
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdTitleBar
import com.android.ttcjpaysdk.base.framework.container.view.components.ErrorPageUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.components.TitleBarUiInfo
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setTopMargin
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ui.component.CJTextView
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ContainerCtxProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import java.lang.reflect.ParameterizedType
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class CJPayStdPageView<P : StdBasePresenter<out StdModel, *>, L : StdBaseLogger> :
    CJPayAnimRootView, IRelease, IStdPageView, ITheme, StdView, IStdUiLifecycle, ICJTag,
    ICJContextProvider {
    /**
     * Null hides the content slot instead of inflating a subclass layout into it.
     */
    abstract fun getLayoutId(): Int?

    abstract fun bindView()
    abstract fun initView()
    abstract fun initAction()
    /**
     * Runs in the posted init just before the title bar, error and hybrid controllers are handed
     * to their views, so controllers assigned here take effect.
     */
    open fun initViewController() {

    }

    abstract fun getModel(): StdModel?

    abstract fun getPageMode(): PageMode

    /**
     * -1 means a full-height page in initContentPosition; any other value selects the fixed-height
     * branch there.
     */
    open fun getPageHeight(): Int = -1

    /**
     * Used as the height of HALF pages; the default -1 equals
     * FrameLayout.LayoutParams.MATCH_PARENT, so a half page fills its parent unless overridden.
     */
    open fun getPageMaxHeight(): Int = -1

    abstract fun getContentPosition(): ContentPosition

    private var titleBarView: CJPayAnyView? = null

    /**
     * Default left image of the title bar: a 24 by 24 close-arrow icon.
     */
    private val imgViewController = CJPayStdImgView.ImgViewController(
        ImgUiInfo(BaseViewUiInfo(width = 24, height = 24), CJPayStdIcon.LEFT_ARROW_CLOSE)
    )

    private val titleBarUiInfo = TitleBarUiInfo(leftImgController = imgViewController)

    var titleBarController = CJPayStdTitleBar.TitleBarController(titleBarUiInfo)
        private set

    private var hybridCardView: CJPayAnyView? = null

    /**
     * Routes the error page's button and text link to overridable handlers, so subclasses react
     * without replacing the controller.
     */
    private val errorViewUiInfo: ErrorPageUiInfo = ErrorPageUiInfo(
        onBtnClick = { onErrorViewBtnClicked() },
        onTextLinkClick = { onErrorViewTextLinkClicked() }
    )

    val errorViewController = CJPayStdErrorPage.ErrorPageController(errorViewUiInfo)

    private var errorView: CJPayAnyView? = null

    var logger: L? = null
        private set

    /**
     * Renamed on the JVM because the explicit getPresenter() below would otherwise clash with the
     * property getter's signature.
     */
    @get:JvmName("presenterValue")
    var presenter: P? = null
        private set

    fun getPresenter(): P? = presenter

    private var contentLayout: FrameLayout? = null

    private var containerLabel: CJTextView? = null

    /**
     * Single dependency store for this page; the logger is bound to it, and copyCtx and
     * copyCtxFrom read from or write into it.
     */
    private val ctxProvider = ContainerCtxProvider()

    private val layoutResId: Int get() = R.layout.cj_pay_std_content_view

    open fun onPreInit() {

    }

    open fun isOpenCustomNavBar(): Boolean = isNeedTitleBar()

    open fun isNeedTitleBar(): Boolean = true

    /** Runs first in the posted init, after construction, so subclass fields and ctx put by the creator are there. */
    open fun initCtx() {
    }

    /** Runs last in the posted init, once the views are bound. */
    open fun fetchInitData() {
    }

    open fun onAfterInit() {

    }

    /**
     * Renamed for the same reason as presenter: setHybridCardController would collide with the
     * generated setter.
     */
    @set:JvmName("assignHybridCardController")
    var hybridCardController: HybridViewController<out IViewUiInfo, out IApiView<out IViewUiInfo>>? =
        null
        set(value) {
            // Assigning any controller, even null, makes the hybrid card view visible.
            hybridCardView?.viewVisible()
            field = value
        }

    open fun getHybridApiView(): HybridViewController.IHybridApiView? =
        hybridCardController?.apiView as? HybridViewController.IHybridApiView

    fun setHybridCardController(hybridCardController: HybridViewController<out IViewUiInfo, out IApiView<out IViewUiInfo>>) {
        hybridCardView?.viewVisible()
        this.hybridCardController = hybridCardController
    }

    /**
     * Posted because setupPage runs inside the superclass constructor, before subclass property
     * initializers; hooks run from the queue see fully built subclasses.
     */
    private fun initAfterLayout() {
        post {
            initCtx()
            onPreInit()
            initContainerLabel()
            initContentPosition()
            initViewController()
            // Controllers are read once here, so replacing titleBarController or
            // hybridCardController after this point does not reach the views.
            titleBarView?.setViewConfig(titleBarController)
            errorView?.setViewConfig(errorViewController)
            hybridCardView?.setViewConfig(hybridCardController)
            bindView()
            initView()
            initAction()
            onAfterInit()
            fetchInitData()
        }
    }

    override fun onErrorViewTextLinkClicked() {
    }

    /**
     * Puts the button into a loading state; showErrorView and hideErrorView reset it.
     */
    override fun onErrorViewBtnClicked() {
        errorViewController.getIApiView()?.showButtonLoading()
    }

    override fun hideErrorView() {
        errorView?.visibility = View.GONE
        errorViewController.getIApiView()?.resetLoadingView()
    }

    override fun onTitleLeftViewClicked() {

    }

    override fun onTitleRightViewClicked() {

    }

    fun initContainerLabel() {
        if (CJEnv.isDebugOrLocalTest()) {
            containerLabel?.visibility = View.VISIBLE
        } else {
            containerLabel?.visibility = View.GONE
        }
    }

    override fun showErrorView() {
        errorView?.visibility = View.VISIBLE
        errorViewController.getIApiView()?.resetLoadingView()
    }

    /**
     * Replaces whatever the content slot held; a null view just leaves it empty. Before setupPage
     * has found the slot this does nothing.
     */
    override fun addContentView(view: View?) {
        contentLayout?.removeAllViews()
        if (view != null) {
            contentLayout?.addView(
                view,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }
    }

    /**
     * Forwards to every child page that is still alive; posting runs each child's callback on its
     * own queue after the current work.
     */
    override fun onShow() {
        childPageRefs.forEach { ref ->
            ref.get()?.let { view ->
                view.post {
                    view.onShow()
                }
            }
        }
    }

    override fun onHide() {
        childPageRefs.forEach { ref ->
            ref.get()?.let { view ->
                view.post {
                    view.onHide()
                }
            }
        }
    }

    private val childPageRefs: ArrayList<WeakReference<CJPayStdPageView<*, *>>> = arrayListOf()

    private var srcPageRef: WeakReference<CJPayStdPageView<*, *>>? = null

    private val released = AtomicBoolean(false)

    /**
     * getAndSet makes the body run once, even if release is called again or reached through a
     * chain of source and child pages.
     */
    override fun release() {
        if (!released.getAndSet(true)) {
            ctxProvider.release()
            childPageRefs.forEach { ref ->
                ref.get()?.release()
            }
        }
    }

    /**
     * Example with a status bar of 80 px and 44 dp at density 3 (132 px): on a full-height page
     * the content top margin is 212 for TITLE_BOTTOM, 80 for TITLE_TOP and 0 for DEVICE_TOP. On a
     * fixed-height page the title bar sits at 0, the content at 132 or 0, and the error view at
     * 80.
     */
    fun initContentPosition() {
        var verticalOffset = CJPayBasicUtils.getStatusBarHeight(context)
        val titleBarHeight = dp(44f)
        if (getPageHeight() != -1) {
            titleBarView?.setTopMargin(0)
            val contentOffset =
                if (getContentPosition() == ContentPosition.CONTENT_TOP_ALIGN_TITLE_BOTTOM) {
                    titleBarHeight
                } else {
                    0
                }
            contentLayout?.setTopMargin(contentOffset)
            errorView?.setTopMargin(verticalOffset)
        } else {
            when (getContentPosition()) {
                ContentPosition.CONTENT_TOP_ALIGN_TITLE_BOTTOM -> {
                    verticalOffset += titleBarHeight
                }

                ContentPosition.CONTENT_TOP_ALIGN_TITLE_TOP -> {}

                else -> {
                    verticalOffset = 0
                }
            }
            // Full-height pages draw under the status bar, so the title bar sits just below it.
            titleBarView?.setTopMargin(CJPayBasicUtils.getStatusBarHeight(context))
            contentLayout?.setTopMargin(verticalOffset)
        }
    }

    /**
     * HALF pages get the drag behavior and a height of getPageMaxHeight; FULL and CARD fill the
     * parent.
     */
    enum class PageMode {
        FULL, HALF, CARD
    }

    enum class ContentPosition {
        CONTENT_TOP_ALIGN_TITLE_BOTTOM,
        CONTENT_TOP_ALIGN_TITLE_TOP,
        CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    private var baseDrawableBehavior: DraggableBehavior = DraggableBehavior(context)

    /**
     * Overridden methods called here run before subclass fields are initialized, so getModel,
     * getPageMode, getLayoutId, getPageMaxHeight and isOpenCustomNavBar must not rely on subclass
     * state.
     */
    private fun setupPage() {

        // Registers with the source page so its onShow, onHide and release reach this page; the
        // weak reference does not keep this page alive.
        srcPageRef?.get()?.childPageRefs?.add(WeakReference(this))

        logger = initLogger()
        logger?.bindContextProvider(ctxProvider)

        presenter = initPresenter()
        presenter?.run {
            attachView(this@CJPayStdPageView.getModel(), this@CJPayStdPageView)
        }
        // attachToRoot is false so the layout is added below through addContainerView with
        // explicit params.
        val dragView = LayoutInflater.from(context).inflate(layoutResId, this, false)
        val realView: FrameLayout? = (dragView as? FrameLayout)
        baseDrawableBehavior = DraggableBehavior(context)
        // True only for HALF; if the drag wrapper returns null, the plain layout is added instead.
        if (getPageMode() != PageMode.FULL && getPageMode() != PageMode.CARD) {
            val targetView: View? = baseDrawableBehavior.attachDragBehaviorBase(realView)
            addContainerView(
                targetView ?: realView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getPageMaxHeight())
            )
        } else {
            addContainerView(
                realView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }
        getContainerView()?.visibility = View.VISIBLE

        contentLayout = realView?.let {
            it.findViewById<View>(R.id.cj_pay_std_content_layout)
            it.findViewById(R.id.cj_pay_std_container_layout)
        }

        titleBarView = realView?.findViewById(R.id.cj_pay_std_title_bar)
        // By default this follows isNeedTitleBar, which returns true, so the title bar stays
        // visible unless overridden.
        if (isOpenCustomNavBar().not()) {
            titleBarView?.visibility = View.GONE
        }
        hybridCardView = realView?.findViewById(R.id.cj_pay_std_hybrid_card_layout)
        errorView = realView?.findViewById(R.id.cj_pay_std_error_layout)
        containerLabel = realView?.findViewById(R.id.cj_pay_std_container_label_tv)
        val layoutIdSafe = getLayoutId()
        if (layoutIdSafe != null) {
            addContentView(
                LayoutInflater.from(context).inflate(layoutIdSafe, contentLayout, false)
            )
        } else {
            contentLayout?.viewGone()
        }
        // Must come last so the posted hooks find all views and the content layout already in
        // place.
        initAfterLayout()
    }

    fun setTitleController(titleConfig: CJPayStdTitleBar.TitleBarController) {
        titleBarController = titleConfig
    }

    /**
     * Copies the whole dependency set; the single-class variant is copyCtx.
     */
    fun copyCtxFrom(srcPageView: CJPayStdPageView<*, *>) {
        ctxProvider.copyDependencyFrom(srcPageView.ctxProvider)
    }

    override fun <T : IBaseCtxDepend> getCtx(clazz: Class<T>): T? {
        return ctxProvider.getCtx(clazz)
    }

    override fun <T : IBaseCtxDepend> removeCtx(clazz: Class<T>) {
        ctxProvider.removeCtx(clazz)
    }

    override fun <T : IBaseCtxDepend> putCtx(clazz: Class<T>, depend: T?) {
        ctxProvider.putCtx(clazz, depend)
    }

    /**
     * Returns copyCtx's result: false when the source lacks that dependency, leaving this page's
     * entry untouched.
     */
    fun <T : IBaseCtxDepend> copyCtxFrom(srcPageView: CJPayStdPageView<*, *>, ctx: Class<T>) = copyCtx(srcPageView, ctx)

    /** Lets the container decide on a back press; returns whether it was consumed. */
    fun dispatchBackPressed(backType: IStdUiLifecycle.BackType): Boolean = onBackPressed(backType)

    /** Puts an image of resId behind the page content, on the animation root. */
    fun setContainerBackgroundImg(resId: Int, lp: ViewGroup.LayoutParams) {
        // Index 0 puts the image behind the animation root's other children.
        getAnimRootView()?.addView(ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(resId)
        }, 0, lp)
    }

    fun <T : IBaseCtxDepend> copyCtx(srcPageView: CJPayStdPageView<*, *>, ctx: Class<T>): Boolean {
        val srcDepend = srcPageView.getCtx(ctx) ?: return false
        ctxProvider.putCtx(ctx, srcDepend)
        return true
    }

    fun setContainerBgColor(bgColor: Int) {
        this.getAnimRootView()?.setBackgroundColor(bgColor)
    }

    /**
     * Unlike the Int overload, which paints the animation root, this goes through
     * setBackgroundColor(String) on this view itself.
     */
    fun setContainerBgColor(color: String) {
        this.setBackgroundColor(color)
    }

    // Instantiates the logger type given as second type argument of the concrete subclass.
    private fun <T> initLogger(): T? {
        return kotlin.runCatching {
            @Suppress("UNCHECKED_CAST")
            val c = this::class.java

            // The nearest parameterized superclass must list presenter then logger; an
            // intermediate generic class with other arguments would be read instead.
            val genericSuperclass = findParameterizedSuper(c) ?: return null
            val argc = genericSuperclass.actualTypeArguments[1]
            return@runCatching (argc as Class<T>).newInstance()
        }.getOrNull()
    }

    private fun findParameterizedSuper(c: Class<*>?): ParameterizedType? {
        var cls = c
        while (cls != null) {
            // A null generic superclass means the top of the hierarchy was reached without a
            // parameterized type.
            val genericSuperclass = cls.genericSuperclass ?: return null
            if (genericSuperclass is ParameterizedType) {
                return genericSuperclass as? ParameterizedType
            }
            cls = cls.superclass
        }
        return null
    }

    // Instantiates the presenter type given as first type argument of the concrete subclass.
    private fun <T> initPresenter(): T? {
        return kotlin.runCatching {
            @Suppress("UNCHECKED_CAST")
            val c = this::class.java

            val genericSuperclass = findParameterizedSuper(c) ?: return null
            val argc = genericSuperclass.actualTypeArguments[0]
            return@runCatching (argc as Class<T>).newInstance()
        }.getOrNull()
    }

    override fun CJTag(): String {
        return "CJPayStdPageView"
    }

    /**
     * Controllers whose views are not bound yet are skipped through the null-safe calls.
     */
    override fun setTheme(theme: Theme) {
        titleBarController.getIApiView()?.setTheme(theme)
        errorViewController.getIApiView()?.setTheme(theme)
        hybridCardController?.getIApiView()?.setTheme(theme)
    }

    /**
     * The source page is stored before setupPage so the registration step can add this page to the
     * source's children.
     */
    constructor(context: Context, view: CJPayStdPageView<*, *>?) : super(context) {
        view?.let {
            srcPageRef = WeakReference(it)
        }
        setupPage()
    }

    /**
     * No source page here, so this page is not registered as anyone's child.
     */
    constructor(context: Context) : super(context) {
        setupPage()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupPage()
    }
}
