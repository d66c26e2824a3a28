/*
 * Builds and runs the unified cashier home page inside the given content view. The constructor
 * inflates the layout, binds its views and wires the close, top-right and confirm buttons to
 * ICJUnifyPayActions. It also slides the panel up and prepares the transitions and a global layout
 * listener. Callers then feed state in through updateMethodTuple, updatePreVerifyStrategy and
 * updateLayout, while ICJUnifyGetParams answers questions about the current method on demand.
 * updateLayout with isInit true creates the state manager, so no back arrow can appear before that
 * call. Loadings come from CJLoading and click blocking from a transparent tagged overlay, with
 * isLoading and the overlay tag as the shared state.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.dpF
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setMargins
import com.android.ttcjpaysdk.base.ktextension.setTopMargin
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewInvisible
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.pop.CJImagePopoverView
import com.android.ttcjpaysdk.base.ui.component.pop.CJPopover
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import android.view.MotionEvent
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.utils.CJKeyboardChangeHelper
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJAmountViewWrapper
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJPayVoucherWrapper
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.bytex.async.stack.TransmitHandler

import java.util.HashMap

/**
 * The primary constructor is private, so outside code builds the page only through the secondary
 * constructor. Every lateinit view field is set there, so no other method may run before it has
 * finished.
 */
class CJUnifyPayHomePageUIModule private constructor() {
    /**
     * The page asks these questions each time it needs an answer, so the implementation should
     * reflect the current selection whenever it is called.
     */
    interface ICJUnifyGetParams {
        fun getCurrentTuple(): CJUnifyPayMethodTuple?

        /** The current method is paid with the pay password. */
        fun isCurrentTupleSupported(): Boolean

        fun isThirdPayment(): Boolean

        fun isPreferredVerifyType(): Boolean

        fun isForeignCard(): Boolean

        fun isActiveTypePreferred(): Boolean

        /** null when there is no pre-verify type to ask about. */
        fun isVerifyTypeEnabled(): Boolean?

        fun isArrowDownForeMoreAsset(): Boolean

        fun isFrontHomePage(): Boolean

        fun getVoiceTipsText(): String

        fun getTitle(): String
    }

    /**
     * The constructor's buttons call onCloseClick, onConfirmClick and onTopRightBtnClick.
     * updateTitleTexts calls onTopRightBtnShow when the top-right text changes.
     */
    interface ICJUnifyPayActions {
        fun onCloseClick()

        fun onConfirmClick()

        fun onTopRightBtnShow()

        fun onTopRightBtnClick()

        fun onPayXRecClick(eventName: String, extraParams: Map<String, String>)

        fun onContentTouchEvent(ev: MotionEvent, contentView: ConstraintLayout)

        fun onPayAndXStateChange(optionType: String, choose: Boolean)
    }

    /** Told when the page's render info changes (the wrapper renders a new pre-trade answer). */
    class Callbacks {
        /**
         * The default is a no-op lambda, so firing it before anyone assigns a listener does
         * nothing.
         */
        var onRenderInfoChanged: () -> Unit = {}
    }

    /**
     * Selects which CJLoading variant showLoading uses. A null style lets showLoading choose from
     * the home page state instead.
     */
    enum class HomepageLoadingStyle {
        DIALOG,
        PANEL,
        CUSTOM_PANEL,
        DUAL_COLOR_BALL
    }

    /**
     * Bundles the constructor's inputs. The render info may be null, and every use of renderInfo
     * in this class goes through a safe call.
     */
    class CJUnifyPageHomePageUIConfig(
        cjUnifyPayTradeCreateResponseBean: UnifyCashierRenderInfo?,
        cjUnifyGetParams: ICJUnifyGetParams,
        cjUnifyPayActions: ICJUnifyPayActions,
        val globalDataKey: Long,
    ) {
        val responseData = cjUnifyPayTradeCreateResponseBean
        val getParams = cjUnifyGetParams
        val payActions = cjUnifyPayActions
    }

    companion object {
        /**
         * Sends the keyboard hide request first and runs function on the UI pool 100 ms later, so
         * function never runs in the same pass as the hide request.
         */
        fun postPerformAfterHideSystemKeyboard(function: () -> Unit, activity: Activity) {
            CJPayInputKeyboardHelper.hideSystemKeyboard(activity)
            CJPool.postUIDelay({ function.invoke() }, 100L)
        }
    }

    constructor(
        activity: Activity,
        contentView: ViewGroup,
        configBean: CJUnifyPageHomePageUIConfig,
        homepageState: UnifyPayHomepageState,
        sharedParams: HashMap<String, String>,
        optionShowInfoStorage: OptionShowInfoStorage,
    ) : this() {
        // contentView must be assigned before the inflate and before every findViewById below,
        // since all of them go through this.contentView.
        this.optionShowInfoStorage = optionShowInfoStorage
        this.activity = activity
        this.contentView = contentView
        this.homepageState = homepageState
        this.sharedParams = sharedParams

        // Light status bar mode is set on the activity's window as soon as the page is built,
        // before any layout is inflated.
        CJPayImmersedStatusBarUtils.setWindowStatusBarLightMode(activity.window, true)

        // Inflate the homepage view
        LayoutInflater.from(activity).inflate(
            R.layout.cj_pay_cj_unify_pay_homepage_view_layout,
            this.contentView)

        // Both wrappers take their root views from the freshly inflated layout, so they can only
        // be built after the inflate above.
        voucherWrapper = CJPayVoucherWrapper(this.contentView.findViewById(R.id.cj_unify_voucher_view))
        amountViewWrapper = CJAmountViewWrapper(this.contentView.findViewById(R.id.cj_unify_amount_view))

        // renderInfo starts as the creation response and can be replaced later through its public
        // setter.
        renderInfo = configBean.responseData
        getParams = configBean.getParams
        payActions = configBean.payActions
        payRootLayout = this.contentView.findViewById(R.id.cj_unify_pay_root)
        titleBarRootView = this.contentView.findViewById(R.id.cj_unify_pay_titlebar_root_view)
        backView = this.contentView.findViewById(R.id.cj_pay_back_view)
        middleTitleView = this.contentView.findViewById(R.id.cj_pay_middle_title)
        rightTextView = this.contentView.findViewById(R.id.cj_pay_right_text_view)
        orderInfoView = this.contentView.findViewById(R.id.cj_unify_pay_order_info)
        belowVoucherLayout = this.contentView.findViewById(R.id.cj_unify_pay_below_voucher_layout)
        bottomLayout = this.contentView.findViewById(R.id.cj_unify_pay_bottom_layout)
        paymentMethodLayout = this.contentView.findViewById(R.id.cj_unify_pay_payment_method_layout)
        preVerifyLayout = this.contentView.findViewById(R.id.cj_unify_pay_pre_verify_layout)
        confirmButton = this.contentView.findViewById(R.id.cj_unify_pay_confirm)
        scrollContainer = this.contentView.findViewById(R.id.cj_unify_pay_scroll_container)
        selectMethodView = this.contentView.findViewById(R.id.cj_unify_pay_select_method)
        topAreaContainer = this.contentView.findViewById(R.id.cj_unify_pay_top_area)
        frontHomePageContainer = this.contentView.findViewById(R.id.cj_unify_pay_front_home_page)
        xRecTopView = this.contentView.findViewById(R.id.cj_unify_pay_x_rec_top)
        operationContainer = this.contentView.findViewById(R.id.cj_unify_pay_operation)
        operationBottomContainer = this.contentView.findViewById(R.id.cj_unify_pay_operation_bottom)
        verifySpacerView = this.contentView.findViewById(R.id.verifySpacerView)

        // Each tap is forwarded to the pay actions; the page itself decides nothing about
        // confirming.
        confirmButton.setDebouncingOnClickListener {
            payActions.onConfirmClick()
        }
        // The button starts enabled; nothing else in this class changes isEnabled.
        confirmButton.isEnabled = true
        payRootLayout.setBackgroundResource(R.drawable.cj_pay_48_shape_f8f8f8_ffffff_top)

        // Title bar
        titleBarRootView.layoutParams = titleBarRootView.layoutParams.apply {
            // The title bar is a fixed 52 dp. The back icon below is 28 dp with 12 dp top and
            // bottom margins, so 12 + 28 + 12 = 52 fills it exactly.
            height = 52.dp()
        }
        backView.apply {
            val params = layoutParams
            params.height = 28.dp()
            params.width = 28.dp()
            setPadding(4.dp(), 4.dp(), 4.dp(), 4.dp())
            layoutParams = params
            setMargins(
                12.dp(),
                12.dp(),
                0,
                12.dp())
            // stateManager is still null during construction, so this always picks the close icon
            // here. updateTitleTexts swaps the icon once updateLayout has created the state
            // manager.
            if (stateManager?.canGoBack() == true) {
                setImageResource(R.drawable.cj_pay_back_arrow)
            } else {
                setImageResource(R.drawable.cj_pay_close_x_icon)
            }
        }.setDebouncingOnClickListener {
            // The retain dialog tells a back to the previous state from closing the cashier by this tag.
            backView.setTag(R.id.cj_pay_home_page_close_reason, if (stateManager?.canGoBack() == true) "back" else "close")
            // The tag is written before onCloseClick so that the handler can read it during the
            // same tap.
            payActions.onCloseClick()
        }
        rightTextView.apply {
            setMargins(12.dp(), 0, 12.dp(), 0)
            textSize = 15f
            setTextColor(context.resources.getColor(R.color.cj_pay_color_blue_018FFF))
        }.setDebouncingOnClickListener {
            // The top-right action runs only after the keyboard hide request and a 100 ms delay,
            // through the companion helper.
            postPerformAfterHideSystemKeyboard({
                                                   payActions.onTopRightBtnClick()
                                               }, activity)
        }
        middleTitleView.textSize = 17f

        activity.isAlive()
        activity.isAlive()
        CJPayAnimationUtils.upAndDownAnimation(payRootLayout, true, CJPayBasicUtils.getScreenHeight(activity), null)
        // Both animations start the panel a full screen height down. The second moves translationY
        // from the screen height to 0 over 300 ms, so the panel slides up into place.
        CJPayAnimationUtils.baseAnimation(
            payRootLayout,
            "translationY",
            true,
            CJPayBasicUtils.getScreenHeight(activity).toFloat(),
            0f,
            null,
            300L)

        // init loading view
        val loading = CJLoading.getInstance()
        // sdk_show_info is serialised to a JSON string (null when the render info has none). It is
        // handed over only when the security loading service exists.
        val securityLoadingInfo =
            CJPayJsonParser.toJsonObject(renderInfo?.sdk_show_info)?.toString()
        loading.securityLoadingService?.setSecurityLoadingInfo(securityLoadingInfo)

        // Initialize transitions
        val createDefaultTransition = {
            TransitionSet().apply {
                // The three transitions run together: bounds animate for 200 ms while both fades
                // take 100 ms.
                ordering = TransitionSet.ORDERING_TOGETHER
                val changeBoundsTransition = ChangeBounds().apply {
                    duration = 200L
                    // Text views, the confirm button and the method area are kept out of the
                    // bounds animation. The method area is faded by the next transition instead.
                    excludeTarget(TextView::class.java, true)
                    excludeTarget(confirmButton, true)
                    excludeTarget(paymentMethodLayout, true)
                }
                addTransition(changeBoundsTransition)

                val fadeTransition = Fade().apply {
                    duration = 100L
                    addTarget(bottomLayout)
                    addTarget(paymentMethodLayout)
                }
                addTransition(fadeTransition)

                val fadeTransition2 = Fade().apply {
                    duration = 100L
                    addTarget(preVerifyLayout)
                }
                addTransition(fadeTransition2)
            }
        }
        // Built once and reused by updateLayout for every switch that does not start from the
        // verify state. Unlike the verify set, it never touches isTransitionEnded.
        defaultTransitionSet = createDefaultTransition()

        // Listen on activity root view layout
        rootView = activity.findViewById<View>(android.R.id.content).rootView
        // keyboardHeight from this helper sizes the SMS spacer and sets the threshold for the
        // covered-title check below.
        keyboardHelper = CJKeyboardChangeHelper(activity = activity)
        // The listener is not registered here. updatePreVerifyLayout adds it on its first call,
        // and removeLayoutListener takes it off.
        activityRootViewListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Every layout pass writes the root view's measured height, as a string, into the
            // shared map under result_height.
            sharedParams["result_height"] = rootView.measuredHeight.toString()

            // Only the SMS pre-verify page is checked, since only that page's spacer follows the
            // keyboard height.
            if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS &&
                this.homepageState == UnifyPayHomepageState.VERIFY_STATE) {
                val outRect = Rect()
                preVerifyView?.getGlobalVisibleRect(outRect)
                val currentBottom = outRect.top
                // Example: a root height of 2400 px and a keyboard of 900 px leave 1500 px above
                // the keyboard, so a title top at 1600 counts as covered once the verify
                // transition has ended. A method area under 40 dp triggers the hiding whatever the
                // transition state.
                if ((isTransitionEnded && currentBottom > rootView.height - keyboardHelper.keyboardHeight) ||
                    paymentMethodLayout.measuredHeight < 40.dp()) {
                    CJLogger.i("CJUnifyPayHomePageUIModule", "View is covered by the keyboard, currentBottom=${currentBottom}, isAnimEnd=${isTransitionEnded}, hk${rootView.height - keyboardHelper.keyboardHeight} groupPaymentMethod.measuredHeight=${paymentMethodLayout.measuredHeight}")
                    // The order info and vouchers are hidden here to give the pre-verify page
                    // room; this listener never shows them again.
                    if (orderInfoView.visibility == View.VISIBLE) {
                        orderInfoView.viewGone()
                    }
                    if (voucherWrapper.mRootView.visibility == View.VISIBLE) {
                        voucherWrapper.hide()
                    }
                }
            }
        }
    }

    /**
     * Created by updateLayout with isInit true and null until then. While it is null, every
     * canGoBack check reads as false and the page offers close only.
     */
    private var stateManager: CJUnifyPayHomepageStateManager? = null

    /**
     * In the SMS verify state its height follows the keyboard; in every other state it is 1 dp.
     */
    private var verifySpacerView: View? = null

    /**
     * Set by updatePreVerifyStrategy. While it is null, every verifyType comparison matches none
     * of the types, so no SMS, PWD or card-sign branch runs.
     */
    private var preVerifyStrategy: PreVerifyTypeStrategy? = null

    /** A height the page keeps whatever its content; null lets the content decide. */
    var fixedHeight: Int? = null

    private lateinit var defaultTransitionSet: TransitionSet

    lateinit var rootView: View
        private set

    private lateinit var keyboardHelper: CJKeyboardChangeHelper

    /**
     * Only the verify transition set's listener writes this: false when the transition starts,
     * true when it ends.
     */
    private var isTransitionEnded = false

    private var activityRootViewListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Keeps updatePreVerifyLayout from adding the global layout listener more than once.
     */
    private var isLayoutListenerAdded = false

    /**
     * The SMS page's main title, looked up in updatePreVerifyLayout. While it is null, the covered
     * check reads an empty rect whose top of 0 never exceeds the threshold.
     */
    private var preVerifyView: TextView? = null

    /**
     * Holds the vouchers of the last tuple passed to updateVoucherView. updateLayout hides the
     * voucher view when this is null or empty.
     */
    private var usedVouchers: List<AssetInfoBean.VoucherMsgInfo>? = null

    /**
     * blockClicks sets this and unblockClicks clears it, together with adding and removing the
     * overlay.
     */
    private var clicksBlocked = false

    /**
     * Created on the first blockClicks and added back to contentView on later calls instead of
     * building a new view.
     */
    private var blockOverlayView = null as View?

    private lateinit var activity: Activity

    lateinit var contentView: ViewGroup
        private set

    /** The render info the page shows; the wrapper sets a new one on each pre-trade answer. */
    var renderInfo: UnifyCashierRenderInfo? = null

    private lateinit var optionShowInfoStorage: OptionShowInfoStorage

    private lateinit var getParams: ICJUnifyGetParams

    private lateinit var payActions: ICJUnifyPayActions

    private lateinit var homepageState: UnifyPayHomepageState

    private lateinit var sharedParams: HashMap<String, String>

    private lateinit var payRootLayout: ConstraintLayout

    private lateinit var titleBarRootView: View

    private lateinit var backView: ImageView

    private lateinit var middleTitleView: TextView

    private lateinit var rightTextView: TextView

    private lateinit var orderInfoView: TextView

    private lateinit var voucherWrapper: CJPayVoucherWrapper

    private lateinit var amountViewWrapper: CJAmountViewWrapper

    private lateinit var belowVoucherLayout: View

    private lateinit var bottomLayout: ViewGroup

    private lateinit var paymentMethodLayout: ViewGroup

    private lateinit var preVerifyLayout: ViewGroup

    private lateinit var confirmButton: LoadingButton

    /** The expanded method list. */
    lateinit var scrollContainer: ViewGroup
        private set

    /** The folded row of the selected method. */
    private lateinit var selectMethodView: ViewGroup

    lateinit var topAreaContainer: ViewGroup
        private set

    lateinit var frontHomePageContainer: ViewGroup
        private set

    /** Above the methods: the pay-and-X recommendation. */
    lateinit var xRecTopView: ViewGroup
        private set

    lateinit var operationContainer: ViewGroup
        private set

    lateinit var operationBottomContainer: ViewGroup
        private set

    val callbacks = Callbacks()

    /** Set while the wrapper handles a back press (e.g. waits for the retain dialog). */
    var isHandlingBackPress = false

    /** A loading covers the page; the page's buttons do nothing meanwhile. */
    var isLoading = false
        private set

    /** The panel's height when the pre-verify pages went over it. */
    var lastPageHeight = 0

    /**
     * Reported as track_method by getEventParams; only updateTrackInfo sets it.
     */
    private var trackTuple: CJUnifyPayMethodTuple? = null

    /**
     * These read-only getters expose private views without letting callers replace them.
     */
    val panelLayout: ViewGroup
        get() = payRootLayout

    val closeView: View
        get() = backView

    val confirmLayout: View
        get() = confirmButton

    val preVerifyContainer: ViewGroup
        get() = preVerifyLayout

    val homepageStateManager: CJUnifyPayHomepageStateManager?
        get() = stateManager

    /**
     * Checks visibility only; isMethodAreaReady tells whether the area has been laid out.
     */
    val isMethodAreaShown: Boolean
        get() = paymentMethodLayout.visibility == View.VISIBLE

    /** The method area has been laid out. */
    val isMethodAreaReady: Boolean
        get() = paymentMethodLayout.height > 0

    fun getSelectMethodView(): ViewGroup = selectMethodView

    /** The state the back key leads to; null when the page can only close. */
    fun getPreviousState(): UnifyPayHomepageState? = stateManager?.getPreviousState()

    /** The title bar shows the close icon (not the back arrow). */
    fun isHeaderCloseIcon(): Boolean = stateManager?.canGoBack() != true

    /** The confirm button's text as the events report it. */
    fun getChooseMethodBtnCopyWriting(): String = confirmButton.buttonText.toString()

    /** The home page's UI state for the page events. */
    fun getEventParams(): Map<String, String> = mapOf(
        "homepage_state" to homepageState.type,
        "show_bottom_button_name" to getChooseMethodBtnCopyWriting(),
        "track_method" to trackTuple?.getRealAssetInfo()?.asset_meta_info?.asset_type.orEmpty(),
    )

    /** The home page shows no check logo of its own. */
    fun getCheckLogoTrackParams(): Map<String, String> = mapOf("is_show_check_logo" to "0")

    /** Keeps [tuple] as the method the events of the front home page report. */
    fun updateTrackInfo(tuple: CJUnifyPayMethodTuple?) {
        trackTuple = tuple
    }

    fun showPage() {
        contentView.viewVisible()
    }

    /** Hides the page ([from] names the caller in the log). */
    fun hidePage(from: Int) {
        // The from value only goes to the log; hiding uses invisible rather than gone.
        CJLogger.i("CJUnifyPayHomePageUIModule", "hidePage from $from")
        contentView.viewInvisible()
    }

    /** The page shows again with no loading over it. */
    fun refreshPage() {
        // Loadings are hidden before the page is shown, so the page never reappears under a stale
        // loading.
        hideAllLoadingViews()
        showPage()
    }

    /** Back to the idle page: no loading, clicks and the top-right button work. */
    fun reset() {
        hideAllLoadingViews()
        // 0 marks this caller in the unblock log, just as the delayed unblock uses 1.
        unblockClicks(0)
        updateTopRightBtnState(false)
    }

    /** 1 shows the default loading; 0 and 2 (the step ended) hide every loading. */
    fun setLoadingState(state: Int) {
        if (state == 1) showLoading() else hideAllLoadingViews()
    }

    /** Shows the loading, which hides itself after [timeoutMillis] if nothing hid it before. */
    fun showLoadingWithTimeout(timeoutMillis: Long, isPayScene: Boolean) {
        // isPayScene picks the pay security-loading scene when true and the normal scene when
        // false.
        showLoading(isPayScene = isPayScene)
        // The timer hides only if isLoading is still set when the delay ends, so an earlier
        // hideAllLoadingViews turns it into a no-op.
        CJPool.postUIDelay({ if (isLoading) hideAllLoadingViews() }, timeoutMillis)
    }

    /** A tapped top-right button takes no second tap until the page is reset. */
    fun updateTopRightBtnState(clicked: Boolean) {
        rightTextView.isClickable = !clicked
    }

    /** Called when the wrapper has built every module: the page's title and buttons follow the state. */
    fun onInitFinished() {
        // Both refreshes read the current state and strategy, so they reflect whatever
        // updateLayout and updatePreVerifyStrategy set before this call.
        updateTitleTexts()
        updateConfirmButtonText()
    }

    /**
     * Shows the standard panel loading over payRootLayout at its measured height, with a callback
     * that hides the title bar. hidePanelLoadingView passes a callback that shows it again.
     */
    private fun showPanelLoadingView(isPayScene: Boolean, isMaskEnabled: Boolean) {
        CJLoading.getInstance()
            .showStdPanelLoading(
                activity,
                payRootLayout,
                contentView,
                {},
                if (isPayScene) {
                    ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY
                } else {
                    ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL
                },
                null,
                { titleBarRootView.viewInvisible() },
                titleBarRootView,
                false,
                payRootLayout.measuredHeight,
                isMaskEnabled,
                false,
                0.2f,
                showFullscreenOnSuccess = true)

        CJLogger.i("CJUnifyPayHomePageUIModule", "showPanelLoadingView")
    }

    /**
     * isInterceptBack goes straight to CJLoading; the panel loading path ignores it.
     */
    private fun showDialogLoadingView(isPayScene: Boolean, isMaskEnabled: Boolean, isInterceptBack: Boolean) {
        CJLoading.getInstance().showDialogViewLoading(activity, if (isPayScene) {
            ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY
        } else {
            ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL
        }, null, null, isMaskEnabled, isInterceptBack)
        CJLogger.i("CJUnifyPayHomePageUIModule", "showDialogLoadingView")
    }

    fun removeLayoutListener() {
        // ViewTreeObserver ignores a remove for a listener that was never added.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(activityRootViewListener)
    }

    fun showLoading(
        style: HomepageLoadingStyle? = null,
        isPayScene: Boolean = true,
        isInterceptBack: Boolean = false
    ) {
        // The flag is set before any branch, even the PANEL case that shows nothing outside
        // confirm and verify, so only hideAllLoadingViews clears it.
        isLoading = true
        // A null or false isVerifyTypeEnabled gives a mask. When it is true, only the card-sign
        // type keeps the mask; for example, an enabled SMS type shows no mask.
        val isMaskEnabled = if (getParams.isVerifyTypeEnabled() != true) {
            true
        } else {
            preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_CARD_SIGN
        }
        when (style) {
            HomepageLoadingStyle.DUAL_COLOR_BALL -> {
                // The dual-color-ball loading takes none of the mask, scene or back-interception
                // settings.
                CJLoading.getInstance().showDualColorBallLoading(activity)
                return
            }
            HomepageLoadingStyle.PANEL -> {
                // Outside the confirm and verify states, PANEL only logs and shows nothing,
                // although isLoading stays set.
                if (homepageState == UnifyPayHomepageState.CONFIRM_STATE ||
                    homepageState == UnifyPayHomepageState.VERIFY_STATE) {
                    showPanelLoadingView(isPayScene, isMaskEnabled)
                } else {
                    CJLogger.i("CJUnifyPayHomePageUIModule", "wont showPanelLoadingView")
                }
                return
            }
            HomepageLoadingStyle.DIALOG -> {
                showDialogLoadingView(isPayScene, isMaskEnabled, isInterceptBack)
                return
            }
            // The front home page's own panel: the panel loading whatever the state.
            HomepageLoadingStyle.CUSTOM_PANEL -> {
                // CUSTOM_PANEL shows the panel loading without checking the state, which PANEL
                // does check.
                showPanelLoadingView(isPayScene, isMaskEnabled)
                return
            }
            // A null style falls through to the state check below.
            null -> {}
        }
        // No style given: the panel loading only fits the confirm and verify states
        if (homepageState == UnifyPayHomepageState.CONFIRM_STATE ||
            homepageState == UnifyPayHomepageState.VERIFY_STATE) {
            showPanelLoadingView(isPayScene, isMaskEnabled)
        } else {
            showDialogLoadingView(isPayScene, isMaskEnabled, isInterceptBack)
        }
    }

    fun dismissLoadingView() {
        CJLoading.getInstance().hideLoading()
    }

    /**
     * Clears the flag and asks CJLoading to hide all three kinds of loading, whichever one is
     * showing.
     */
    fun hideAllLoadingViews() {
        isLoading = false
        hidePanelLoadingView()
        dismissDialogLoadingView()
        dismissLoadingView()
    }

    /**
     * fixedHeight wins when set. Otherwise this is the laid-out height, which is 0 before the
     * first layout.
     */
    fun getPayRootHeight(): Int {
        // Example: with fixedHeight 1200 this returns 1200 even if the panel is laid out at 900;
        // with fixedHeight null it returns 900.
        return fixedHeight ?: payRootLayout.height
    }

    private fun isMethodUnavailable(): Boolean {
        // A missing tuple, missing asset info or a null isEnable all count as unavailable, since
        // only an explicit true passes.
        return getParams.getCurrentTuple()?.getRealAssetInfo()?.isEnable() != true
    }

    private fun hidePanelLoadingView() {
        CJLoading.getInstance().hideStdPanelLoading { titleBarRootView.viewVisible() }
        CJLogger.i("CJUnifyPayHomePageUIModule", "hidePanelLoadingView")
    }

    fun dismissDialogLoadingView() {
        CJLoading.getInstance().dismissDialogViewLoading()
        CJLogger.i("CJUnifyPayHomePageUIModule", "hideDialogLoadingView")
    }

    private fun updateConfirmButtonText() {
        // Example: an enabled method with a non-empty label shows that label; an empty label, or
        // any label on a disabled method, falls back to the default button string.
        var buttonText = getParams.getCurrentTuple()?.getRealAssetInfo()?.asset_extension_show_info?.trade_confirm_button_label
        if (buttonText.isNullOrEmpty() || isMethodUnavailable()) {
            buttonText = CJResourceFetcher.getString(activity, R.string.cj_pay_unify_pay_initialize_button_text)
        }
        // The elvis keeps null out of the setter, leaving an empty text as the last resort.
        confirmButton.buttonText = buttonText ?: ""
    }

    /**
     * Built fresh for each switch out of the verify state, so every switch gets a new listener.
     * Unlike the default set, it keeps bottomLayout and the method list out of the bounds
     * animation instead of the confirm button.
     */
    private fun createVerifyTransitionSet(): TransitionSet {
        return TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER

            val changeBoundsTransition = ChangeBounds().apply {
                duration = 200L
                excludeTarget(TextView::class.java, true)
                excludeTarget(bottomLayout, true)
                // The list may be absent; it is then simply not excluded.
                paymentMethodLayout.findViewById<ViewGroup>(R.id.rv_payment_method_layout)?.let {
                    excludeTarget(it, true)
                    CJLogger.d("CJUnifyPayHomePageUIModule", "excludeTarget rv_payment_method_layout")
                }
                excludeTarget(paymentMethodLayout, true)
            }
            addTransition(changeBoundsTransition)

            val fadeTransition = Fade().apply {
                duration = 100L
                addTarget(bottomLayout)
                addTarget(paymentMethodLayout)
            }
            addTransition(fadeTransition)

            val fadeTransition2 = Fade().apply {
                duration = 100L
                addTarget(preVerifyLayout)
            }
            addTransition(fadeTransition2)

            // This listener is the only writer of isTransitionEnded, which the covered-title check
            // in the layout listener reads.
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    CJLogger.d("CJUnifyPayHomePageUIModule", "Transition has ended")
                    isTransitionEnded = true
                }

                override fun onTransitionStart(transition: Transition) {
                    isTransitionEnded = false
                }

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
        }
    }

    /**
     * Sizes the spacer to the keyboard in the SMS verify state (1 dp otherwise), keeps it in step
     * with later keyboard changes and registers the global layout listener once.
     */
    private fun updatePreVerifyLayout() {
        verifySpacerView?.let {
            if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS &&
                homepageState == UnifyPayHomepageState.VERIFY_STATE) {
                it.layoutParams = it.layoutParams.apply {
                    // Uses the helper's current keyboard height; the keyboard listener below
                    // adjusts it on later changes.
                    height = keyboardHelper.keyboardHeight
                }
            } else {
                it.layoutParams = it.layoutParams.apply { height = 1.dp() }
            }
        } ?: verifySpacerView?.let {
            it.layoutParams = it.layoutParams.apply { height = 1.dp() }
        }

        if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS &&
            homepageState == UnifyPayHomepageState.VERIFY_STATE) {
            // Kept so the global layout listener can check whether this title sits under the
            // keyboard.
            preVerifyView = contentView.findViewById<TextView>(R.id.tv_pre_verify_main_title)
            val globalVisibleRect = Rect()
            preVerifyView?.getGlobalVisibleRect(globalVisibleRect)
            // Later keyboard changes resize the spacer directly and request a new layout without
            // going through updateLayout.
            keyboardHelper.setOnKeyboardChangeListener { _, keyboardHeight ->
                verifySpacerView?.layoutParams?.height = keyboardHeight
                verifySpacerView?.requestLayout()
            }
        }

        if (!isLayoutListenerAdded) {
            isLayoutListenerAdded = true
            // Added on the first call in any state, although the listener acts only in the SMS
            // verify state.
            rootView.viewTreeObserver.addOnGlobalLayoutListener(activityRootViewListener)
        }

        // 确保页面刷新
        payRootLayout.requestLayout()
    }

    /**
     * Refreshes the middle title, the back or close icon and the top-right button from
     * homepageState, preVerifyStrategy and renderInfo.
     */
    fun updateTitleTexts() {
        // Title: Middle
        if (homepageState == UnifyPayHomepageState.VERIFY_STATE) {
            // In the verify state, types other than PWD and SMS leave the middle title as it was.
            if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) {
                middleTitleView.setTextAndVisible(activity.resources?.getString(R.string.cj_pay_please_input_pwd))
            } else if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS) {
                middleTitleView.setTextAndVisible(activity.resources?.getString(R.string.cj_pay_enter_verify_code))
            }
        } else {
            // Every state except verify hides the middle title.
            middleTitleView.viewGone()
        }
        // Title: Left
        if (stateManager?.canGoBack() == true) {
            backView.setImageResource(R.drawable.cj_pay_back_arrow)
        } else {
            backView.setImageResource(R.drawable.cj_pay_close_x_icon)
        }
        // Title: Right
        if (homepageState != UnifyPayHomepageState.POLYMER_STATE &&
            !isMethodUnavailable()) {
            // A strategy with its own right button takes precedence over the render info's
            // top_right_btn_info. The button is gone in the polymer state and whenever the method
            // is unavailable.
            if (preVerifyStrategy?.hasCustomRightButton == true) {
                if (preVerifyStrategy?.isRightButtonVisible() == true) {
                    // 鉴权流程
                    if (rightTextView.text != preVerifyStrategy?.rightButtonText) {
                        // onTopRightBtnShow fires only when the text about to be shown differs
                        // from the shown text, so repeated refreshes with the same text report it
                        // once.
                        payActions.onTopRightBtnShow()
                    }
                    rightTextView.setTextAndVisible(preVerifyStrategy?.rightButtonText)
                } else {
                    rightTextView.viewGone()
                }
            } else {
                // 非鉴权+免密流程
                if (rightTextView.text != renderInfo?.top_right_btn_info?.desc) {
                    // The same change check applies to the render info's desc.
                    payActions.onTopRightBtnShow()
                }
                rightTextView.setTextAndVisible(renderInfo?.top_right_btn_info?.desc)
            }
        } else {
            rightTextView.viewGone()
        }
    }

    /**
     * belowVoucherLayout becomes visible even for a null tuple. Only a non-null tuple replaces the
     * vouchers and usedVouchers.
     */
    private fun updateVoucherView(tuple: CJUnifyPayMethodTuple?) {
        belowVoucherLayout.visibility = View.VISIBLE
        tuple?.let {
            val voucherInfo = it.getUsedVoucherMsgInfoMap()
            // The wrapper is shown here whatever the count; updateLayout hides it again if the
            // list is null or empty.
            voucherWrapper.show()
            voucherWrapper.updateVouchers(voucherInfo)
            usedVouchers = voucherInfo
        }
    }

    /**
     * A null tuple leaves the amount view untouched. The standard amount falls back to the order's
     * trade_amount formatted by getValueStr, or 0 when the render info has none.
     */
    private fun updateAmountView(tuple: CJUnifyPayMethodTuple?) {
        tuple?.let {
            amountViewWrapper.updatePriceInfoDisplay(
                it.getUsedCrossedPrice() ?: "",
                it.getUsedStandardShowAmount().takeUnless { amount -> amount.isNullOrEmpty() }
                    ?: CJPayBasicUtils.getValueStr(renderInfo?.trade_info?.trade_amount ?: 0L))
        }
    }

    /**
     * from reaches the log only when an overlay was found. clicksBlocked is cleared even when no
     * overlay exists.
     */
    fun unblockClicks(from: Int) {
        clicksBlocked = false
        // The overlay is looked up by tag rather than through blockOverlayView, so any view
        // carrying that tag is removed.
        val overlay = contentView.findViewWithTag<View>("block_clicks_overlay")
        overlay?.let {
            CJLogger.i("CJUnifyPayHomePageUIModule", "unblockClicks, from: $from")
            contentView.removeView(it)
        }
    }

    /**
     * The amount and vouchers are refreshed before the button text, which depends on the current
     * tuple from getParams, not on this argument.
     */
    fun updateMethodTuple(cjUnifyPayMethodTuple: CJUnifyPayMethodTuple) {
        updateAmountView(cjUnifyPayMethodTuple)
        updateVoucherView(cjUnifyPayMethodTuple)
        updateConfirmButtonText()
    }

    fun updatePreVerifyStrategy(strategy: PreVerifyTypeStrategy?) {
        // Only the title and the button are refreshed now; the layout sizes tied to the type wait
        // for the next updateLayout.
        preVerifyStrategy = strategy

        updateTitleTexts()
        updateConfirmButtonText()
    }

    fun blockClicks(delayUnblock: Boolean = false) {
        clicksBlocked = true
        // An overlay already in contentView means clicks are already blocked, so no second overlay
        // is added.
        if (contentView.findViewWithTag<View>("block_clicks_overlay") != null) {
            return
        }
        if (blockOverlayView == null) {
            blockOverlayView = View(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                tag = "block_clicks_overlay"
                setBackgroundColor(Color.TRANSPARENT)
                // Clickable and focusable, so it takes the touches meant for the views beneath it;
                // added last, it sits on top of the page.
                isClickable = true
                isFocusable = true
            }
        }
        contentView.addView(blockOverlayView)
        CJLogger.i("CJUnifyPayHomePageUIModule", "blockClicks")
        if (delayUnblock) {
            // 400 ms later the overlay removes itself. If an unblock has already run by then, this
            // one finds nothing to remove.
            TransmitHandler(Looper.getMainLooper()).postDelayed({ unblockClicks(1) }, 400L)
        }
    }

    /**
     * Switches the panel to the given state: it records the state in the state manager, sizes the
     * panel and its sections, then animates the change.
     */
    fun updateLayout(state: UnifyPayHomepageState, isInit: Boolean = false) {
        CJLogger.i("CJUnifyPayHomePageUIModule", "updateLayout state = $state, isInit = $isInit")

        if (isInit) {
            // Only the isInit call creates the manager. A call without isInit before that call
            // finds it null and records nothing.
            stateManager = CJUnifyPayHomepageStateManager(state)
        } else {
            stateManager?.updateState(state)
        }

        val nextHomepageState = state
        // The floor is 620 dp for SMS verify and 552 dp otherwise, judged by the incoming state,
        // not the old one.
        payRootLayout.minHeight =
            if (preVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS &&
                state == UnifyPayHomepageState.VERIFY_STATE) {
                // 短信场景
                620.dp()
            } else {
                552.dp()
            }

        // The transition is picked by the state before switching
        val transitionSet =
            if (homepageState == UnifyPayHomepageState.VERIFY_STATE) {
                // homepageState still holds the old state here, so leaving the verify state uses a
                // fresh verify set and entering it uses the default set.
                createVerifyTransitionSet()
            } else {
                defaultTransitionSet
            }

        homepageState = nextHomepageState
        // 预留顶部空间
        val marginTopDp = CJPayBasicUtils.getScreenHeight(activity) * 0.1f
        payRootLayout.setTopMargin(marginTopDp.px().dp())
        // 不同界面的适配
        when (homepageState) {
            // The confirm panel wraps its content, but the 552 dp maximum together with the 552 dp
            // minimum set above holds it at exactly 552 dp.
            UnifyPayHomepageState.CONFIRM_STATE -> {
                payRootLayout.layoutParams = payRootLayout.layoutParams.apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                payRootLayout.maxHeight = 552.dp()
                payRootLayout.setBackgroundResource(R.drawable.cj_pay_48_shape_f8f8f8_ffffff_top)

                paymentMethodLayout.viewVisible()
                paymentMethodLayout.layoutParams = paymentMethodLayout.layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                belowVoucherLayout.viewVisible()
                belowVoucherLayout.layoutParams = belowVoucherLayout.layoutParams.apply { height = 20.dp() }
                preVerifyLayout.viewGone()
                confirmButton.viewVisible()
            }
            // The polymer panel fills its parent without a cap, and the method area fills the
            // panel.
            UnifyPayHomepageState.POLYMER_STATE -> {
                payRootLayout.layoutParams = payRootLayout.layoutParams.apply {
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                }
                payRootLayout.maxHeight = Int.MAX_VALUE
                payRootLayout.setBackgroundResource(R.drawable.cj_pay_unify_polymer_bg)

                paymentMethodLayout.viewVisible()
                paymentMethodLayout.layoutParams = paymentMethodLayout.layoutParams.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                belowVoucherLayout.viewVisible()
                belowVoucherLayout.layoutParams = belowVoucherLayout.layoutParams.apply { height = 28.dp() }
                preVerifyLayout.viewGone()
                confirmButton.viewVisible()
            }
            // The verify panel wraps its content without a cap above the minimum height set
            // earlier. The pre-verify area replaces the confirm button.
            UnifyPayHomepageState.VERIFY_STATE -> {
                payRootLayout.layoutParams = payRootLayout.layoutParams.apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                payRootLayout.maxHeight = Int.MAX_VALUE
                payRootLayout.setBackgroundResource(R.drawable.cj_pay_48_shape_f8f8f8_ffffff_top)

                paymentMethodLayout.viewVisible()
                // The cast throws unless the method area's parent gives it LinearLayout params.
                // Weight 0 gives it no share of spare space, so its height is truly wrap content.
                paymentMethodLayout.layoutParams = (paymentMethodLayout.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 0F
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                belowVoucherLayout.viewVisible()
                belowVoucherLayout.layoutParams = belowVoucherLayout.layoutParams.apply { height = 20.dp() }
                preVerifyLayout.viewVisible()
                confirmButton.viewGone()
            }
            else -> {}
        }
        // Title: Order info text
        orderInfoView.setTextAndVisible(renderInfo?.trade_info?.trade_name)

        // Voucher layout
        if (usedVouchers.isNullOrEmpty()) {
            // The voucher view follows usedVouchers from the last updateMethodTuple, not the
            // current tuple.
            voucherWrapper.hide()
        } else {
            voucherWrapper.show()
        }

        // The titles are refreshed after homepageState has been switched, so they show the new
        // state.
        updateTitleTexts()

        // The transition set was chosen from the old state before the switch.
        TransitionManager.beginDelayedTransition(payRootLayout, transitionSet)

        // The spacer and listener setup runs after the transition has begun.
        updatePreVerifyLayout()

        renderInfo?.pay_again_display_info?.let {
            // The tips bubble appears only when show_tips is exactly "1".
            if (it.show_tips != "1") return@let
            // The bubble shows only on the first layout, so later state switches never show it
            // again.
            if (!it.tips.isNullOrEmpty() && isInit) {
                // The bubble is posted to the UI pool 500 ms after this call and anchored above
                // the confirm button.
                CJPool.postUIDelay({
                                       val bubbleView = CJImagePopoverView(activity,
                                                                           popStyle = CJImagePopoverView.PopStyle.NORMAL
                                                                          ).apply {
                                           setTips(it.tips ?: "")
                                           setShowArrow(false)
                                           setLeftIcon(R.drawable.cj_pay_icon_warning)
                                       }

                                       // The 7 dp yOffset goes both to the builder's anchored mode
                                       // and to anchorToView, and -4 dp goes both as offsetY and
                                       // as the last anchor argument.
                                       val yOffset = 7.dpF()
                                       CJPopover.Builder(activity).apply {
                                           isCancelable(true)
                                           isOutsideTouchable(false)
                                           setContentView(bubbleView)
                                           setBackgroundColor(ContextCompat.getColor(activity, R.color.cj_pay_color_toast_background_7B838B))
                                           // Closes itself after 5000 ms, and also on cancel since
                                           // isCancelable is true.
                                           setPopoverTimeOut(5000L)
                                           setMaxWidth(8.dpF())
                                           setMargin(14.dpF())
                                           offsetY = (-4).dp()
                                           setAnchoredModeLocationYOffset(yOffset)
                                       }.build().anchorToView(
                                           confirmButton,
                                           Gravity.TOP,
                                           true,
                                           yOffset,
                                           0,
                                           (-4).dp())
                                   }, 500L)
            }
        }
    }
}
