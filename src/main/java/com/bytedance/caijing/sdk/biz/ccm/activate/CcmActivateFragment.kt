/*
 * Runs a card activation page: onCreateView reads CcmActivateParams from the arguments and binds
 * the views, onViewCreated shows a skeleton and asks OpenPageInfoManager for page data (cache
 * first, then network), and bindData replaces the skeleton with the filled page. Pressing the
 * activate button goes through startActivateFlow, which asks for agreement consent while the
 * checkbox is unchecked and otherwise sends a first open request through OpenNewCardManager.
 * Result codes that need a further step are routed by handleOpenResult to a dialog, hybrid page or
 * password check, and several of these paths end in showActivateStatusDialog, which sends a second
 * open request and listens on OpenNewCardEvent until its response or error arrives. Fields such as
 * source, pageFrom, activityType, activityInfo and functionInfo are shared page state copied into
 * reported events. statusDialog, activateStatusView and openStatusListener hold the one live
 * status flow, and onDestroyView tears it down.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.framework.IBackPressedListener
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.bytedance.caijing.sdk.biz.ccm.CcmRouter
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TrafficNameProcessor
import com.bytedance.caijing.sdk.biz.ccm.activate.model.KingkongConfig
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenPageInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenSuccessPageInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.QueryPageInfoResp
import com.bytedance.caijing.sdk.biz.ccm.activate.model.VerifyMemberInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.activate.view.KingkongItemView
import com.bytedance.caijing.sdk.biz.ccm.activate.view.status.ActivateStatusView
import com.bytedance.caijing.sdk.biz.ccm.cert.PreFetchDeviceCertCallback
import com.bytedance.caijing.sdk.biz.ccm.cert.VerifyPara
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.ICcmActivityBridge
import com.bytedance.caijing.sdk.biz.ccm.home.RedirectTrafficType
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.lynx.LynxCardLoader
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.push.CcmByteSyncEventCenter
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener
import com.bytedance.caijing.sdk.biz.ccm.widget.BubbleView
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmAnimateFragment
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmToolbar
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.caijing.sdk.biz.ccm.widget.CommonErrorView
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub
import com.bytedance.caijing.sdk.biz.ccm.widget.RichTextProcessor
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageOptions
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.scalpel.scenemanager.core.SceneInterface
import com.bytedance.ttcjpaysdk.code.common.keep.CodePayLynxKeepDialog
import com.bytedance.ttcjpaysdk.code.common.keep.KeepDialogDataBuilder
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.bytedance.ttcjpaysdk.code.common.widget.CodePayBottomSheetDialog

import java.util.HashMap

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Fragment for the activation page. It also answers back presses through interceptBackPressed and
 * names itself for the scene manager. Many helper callbacks and listeners used below receive this
 * fragment as their activity or useActivity argument and call back into its public methods.
 */
class CcmActivateFragment : CcmAnimateFragment(), IBackPressedListener, SceneInterface {

    lateinit var toolbar: CcmToolbar
    lateinit var bgImg: ImageViewStub
    lateinit var trafficNameTxt: TextView
    lateinit var activateBtn: LoadingButton
    lateinit var agreementCheckBox: CheckBox
    lateinit var activateAgreementTxt: TextView

    /**
     * Containers that lynxCardLoader fills in bindData, one per slot name: OpenPageTopOfTitle,
     * OpenPageBottomOfTitle and OpenPageTopOfButton.
     */
    lateinit var lynxTopOfTitle: FrameLayout
    lateinit var lynxBottomOfTitle: FrameLayout
    lateinit var lynxTopOfButton: FrameLayout

    /**
     * Two layouts for the feature row, one with two slots and one with three. The code keeps only
     * one group visible at a time: onViewCreated shows the two-slot row with local defaults, and
     * bindData switches rows by the size of kingkongList.
     */
    lateinit var kingkongTwoGroup: Group
    lateinit var kingkongTwoOneView: KingkongItemView
    lateinit var kingkongTwoTwoView: KingkongItemView
    lateinit var kingkongThreeGroup: Group
    lateinit var kingkongThreeOneView: KingkongItemView
    lateinit var kingkongThreeTwoView: KingkongItemView
    lateinit var kingkongThreeThreeView: KingkongItemView

    /**
     * The normal content group, the skeleton group and errorView form three exclusive page states.
     * showLoadingState, bindData and showErrorView each show exactly one of them and hide the
     * other two.
     */
    lateinit var normalInfoGroup: Group
    lateinit var skeletonGroup: Group
    lateinit var errorView: CommonErrorView
    lateinit var promotionBubble: BubbleView

    /**
     * Stays null until bindData receives a response that carries openPageInfo. startActivateFlow
     * needs it for the agreement dialog, and interceptBackPressed reads retainInfo from it, so
     * before the first bind the consent dialog is skipped and back presses are not intercepted.
     */
    var openPageInfo: OpenPageInfo? = null

    var activateParams: CcmActivateParams? = null

    /**
     * All three are seeded from the launch params. bindData later overwrites trafficName and
     * cityCode with server values, but trafficId is never replaced after onCreateView.
     */
    var trafficId: String? = null
    var trafficName: String? = null
    var cityCode: String? = null

    /**
     * statusDialog and activateStatusView belong to the bottom sheet built by
     * showActivateStatusDialog. openStatusListener is the current OpenNewCardEvent subscription,
     * with at most one held at a time. When banKeepDialog is true, back presses are never
     * intercepted.
     */
    var activateStatusView: ActivateStatusView? = null
    var statusDialog: CodePayBottomSheetDialog? = null
    var openStatusListener: EventListener? = null
    var banKeepDialog: Boolean = false

    /**
     * Delay passed to CJPool.postUIDelay so the final text in the status view stays on screen
     * before the dialog closes, the toast appears or the success runnable runs.
     */
    val resultDelay: Long = 700

    val lynxCardLoader = LynxCardLoader()

    /**
     * Set in onAttach only when the host implements ICcmActivityBridge. Every use goes through ?.,
     * so without a bridge the success notification, redirect, certificate work and keep dialog are
     * all skipped.
     */
    var activityBridge: ICcmActivityBridge? = null
    /**
     * Defaults that stay in effect when the arguments hold no CcmActivateParams.
     */
    var source = "UNKNOWN"
    var pageFrom = "ENTRY_PAGE"
    var guideLogin = false
    var keepDialogJson: JSONObject? = null

    /**
     * Start of the page-load timing. It is reset in onCreateView and on each retry, and
     * logOpenPageAll reports now minus this value. For example, a start at 10,000 and a background
     * image finishing at 10,850 give a timeuse of 850.
     */
    var startTime = SystemClock.elapsedRealtime()
    /**
     * functionInfo describes the visible feature slots, and activityType and activityInfo come
     * from promotionInfo. All three stay empty strings until the page is bound, and they are
     * attached to most page events.
     */
    var functionInfo = ""
    var activityType = ""
    var activityInfo = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The bridge is taken from the host context. A host that does not implement the interface
        // leaves activityBridge null.
        if (context is ICcmActivityBridge) {
            activityBridge = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        startTime = SystemClock.elapsedRealtime()
        // The safe cast yields null when the argument is missing or of another type. In that case
        // the let block is skipped and every field keeps its default, so trafficId stays null and
        // onViewCreated only shows the error toast.
        activateParams = arguments?.getSerializable(ARG_CCM_ACTIVATE_PARAMS) as? CcmActivateParams
        activateParams?.let {
            trafficId = it.trafficId
            source = it.source
            pageFrom = it.pageFrom
            guideLogin = it.guideLogin
            trafficName = it.trafficName
            cityCode = it.cityCode
            banKeepDialog = it.banKeepDialog

            // The keep-dialog params are turned into a JSONObject once here. The same object is
            // later sent as keepDialogPortalJson with both the first and the second open request.
            it.keepDialogParams?.let { params ->
                keepDialogJson = params.safeCreate()
            }
        }
        val view = inflater.inflate(R.layout.ttcjpay_ccm_fragment_activate, container, false)

        toolbar = view.findViewById(R.id.fragment_ccm_activate_toolbar)
        trafficNameTxt = view.findViewById(R.id.txt_activate_traffic_name)
        activateAgreementTxt = view.findViewById(R.id.txt_activate_service_agreement)

        bgImg = view.findViewById(R.id.img_bg_fragment)
        // The placeholder stays visible until bgImg.load in bindData delivers the real background.
        bgImg.setOptions(
            ImageOptions(
                placeholderImage = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ccm_placeholder
                )
            )
        )

        activateBtn = view.findViewById(R.id.btn_activate_service)
        activateBtn.setButtonTextBold()

        val colorStateList: ColorStateList? = AppCompatResources.getColorStateList(view.context, R.color.ccm_activate_btn_text)
        // This is a hard cast, so the ccm_activate_btn_bg resource must be a state-list drawable
        // or the view cannot be created.
        val backgroundDrawable = AppCompatResources.getDrawable(view.context, R.drawable.ccm_activate_btn_bg) as StateListDrawable
        activateBtn.setButtonPressedState(colorStateList, backgroundDrawable)

        val loadingDrawable = AppCompatResources.getDrawable(view.context, R.drawable.ccm_activate_btn_loading_bg)
        activateBtn.setLoadingIndeterminateDrawable(loadingDrawable)

        agreementCheckBox = view.findViewById(R.id.checkbox_service_agreement)

        lynxTopOfTitle = view.findViewById(R.id.container_lynx_title_top)
        lynxBottomOfTitle = view.findViewById(R.id.container_lynx_title_bottom)
        lynxTopOfButton = view.findViewById(R.id.container_lynx_activate_button_top)

        kingkongTwoGroup = view.findViewById(R.id.group_kingkong_two)
        // The member ids are set in code so that changing the group's visibility shows or hides
        // exactly these item views.
        kingkongTwoGroup.referencedIds =
            intArrayOf(
                R.id.view_kingkong_two_one,
                R.id.view_kingkong_two_two
            )
        kingkongThreeGroup = view.findViewById(R.id.group_kingkong_three)
        kingkongThreeGroup.referencedIds =
            intArrayOf(
                R.id.view_kingkong_three_one,
                R.id.view_kingkong_three_two,
                R.id.view_kingkong_three_three
            )

        kingkongTwoOneView = view.findViewById(R.id.view_kingkong_two_one)
        kingkongTwoTwoView = view.findViewById(R.id.view_kingkong_two_two)
        kingkongThreeOneView = view.findViewById(R.id.view_kingkong_three_one)
        kingkongThreeTwoView = view.findViewById(R.id.view_kingkong_three_two)
        kingkongThreeThreeView = view.findViewById(R.id.view_kingkong_three_three)

        normalInfoGroup = view.findViewById(R.id.group_normal_info)
        // These are the ids hidden while loading or on error and shown by bindData.
        normalInfoGroup.referencedIds = intArrayOf(
            R.id.img_bg_fragment,
            R.id.ccm_activate_btn,
            R.id.ccm_activate_traffic_block,
            R.id.ccm_activate_lynx_title_bottom,
        )
        // Skeleton views that show only while the page data is loading.
        skeletonGroup = view.findViewById(R.id.group_skeleton)
        skeletonGroup.referencedIds = intArrayOf(
            R.id.ccm_activate_loading_traffic_iv,
            R.id.ccm_activate_loading_black,
        )
        errorView = view.findViewById(R.id.error_view)

        promotionBubble = view.findViewById(R.id.view_promotion_bubble)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setIconClick(R.drawable.ccm_back_icon, InitToolbarListener(this@CcmActivateFragment))
        val statusHeight = CJPayImmersedStatusBarUtils.getStatusBarHeight(activity)
        // The status bar height is added to the existing top padding, so the toolbar content
        // starts below the status bar in the immersive layout.
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop + statusHeight,
            toolbar.paddingRight,
            toolbar.paddingBottom
        )

        // Default state before any data arrives: the two-slot row is visible, filled from local
        // resources.
        kingkongThreeGroup.visibility = View.GONE
        kingkongTwoGroup.visibility = View.VISIBLE

        kingkongTwoOneView.bind(
            R.drawable.ccm_activate_icon_2_1,
            R.string.ccm_activate_item_2_1,
            R.string.ccm_activate_item_2_desc,
        )
        kingkongTwoTwoView.bind(
            R.drawable.ccm_activate_icon_2_2,
            R.string.ccm_activate_item_2_2,
            R.string.ccm_activate_item_2_2_desc,
        )
        // Builds the default feature description as "[title1:desc1,title2:desc2]" from the same
        // four strings bound above. It is replaced by buildKingkongInfo when the server sends two
        // or more items.
        functionInfo =
            "[${getCcmString(R.string.ccm_activate_item_2_1)}:${getCcmString(R.string.ccm_activate_item_2_desc)},${getCcmString(
                R.string.ccm_activate_item_2_2
            )}:${getCcmString(R.string.ccm_activate_item_2_2_desc)}]"

        trafficName?.let {
            trafficNameTxt.text = TrafficNameProcessor.process(it)
        }

        // The field is copied into a local val so it can be smart-cast to a non-null String and
        // captured by the click listener below.
        val trafficId = this.trafficId
        if (!trafficId.isNullOrEmpty()) {
            // The skeleton is shown first, then the manager gets two separate callbacks, one for
            // the cached result and one for the network result. Each callback receives this
            // fragment, trafficId and pageFrom.
            showLoadingState()

            // 开通页数据请求，先读缓存再请求网络
            OpenPageInfoManager.queryOpenPageInfoWithCache(
                MAPPING_OPEN_PAGE,
                trafficId,
                pageFrom,
                LoadPageInfoCacheCallback(this, pageFrom, trafficId),
                LoadPageInfoNetworkCallback(this, trafficId, pageFrom)
            )

            // 底部按钮点击响应
            activateBtn.setDebouncingOnClickListener {
                // The click is reported on every press, even when startActivateFlow opens the
                // consent dialog instead of sending a request.
                startActivateFlow(trafficId, CHECK_SCENE_USER_CLICK)

                val eventParam = HashMap<String, Any>()
                eventParam["source"] = source
                eventParam["traffic_id"] = trafficId
                eventParam["activity_type"] = activityType
                eventParam["activity_info"] = activityInfo
                eventParam["function_info"] = functionInfo
                eventParam["page_from"] = pageFrom

                CcmEvent.report("C_ridecode_open_page_open_click", eventParam)
            }
        } else {
            // Without a trafficId, the code sends no request and attaches no click listener to the
            // activate button.
            showErrorToast()
        }

    }

    /**
     * Network-only reload of the page data, used by the retry action of showErrorView. A missing
     * or failed response, a response without openPageInfo and a transport error each end in the
     * error view plus an open_page_all event carrying the error. A response with cardInfo
     * redirects to the card page instead.
     */
    fun loadPageInfo(trafficId: String, pageFrom: String) {
        // 开通页数据请求
        OpenPageInfoManager.queryOpenPageInfo(
            MAPPING_OPEN_PAGE,
            trafficId,
            pageFrom,
            object : ICcmNetworkCallback {
                override fun onSuccess(data: Any?, raw: JSONObject?) {
                    val resp = data as? QueryPageInfoResp
                    // Both a response that is not a QueryPageInfoResp and one flagged unsuccessful
                    // end here. Both use the network-error retry style.
                    if (resp == null || !resp.isSuccess) {
                        showErrorView(trafficId, true)
                        CcmLogger.e(TAG, "数据请求异常：${raw?.toString()}")
                        logOpenPageAll(
                            isCache = false,
                            trafficId = trafficId,
                            timeuse = SystemClock.elapsedRealtime() - startTime,
                            errorInfo = resp?.let {
                                // A response that exists but failed reports its own code and
                                // message. A response that cannot be read reports only a fixed
                                // message.
                                ErrorInfo.fromCode(it.errorCode, it.errorMsg)
                            } ?: ErrorInfo.fromMessage("QueryPageInfoResp null")
                        )
                        return
                    }

                    // 开通页数据加载结果
                    if (resp.cardInfo != null) {
                        // The server reports that a card already exists, so the page is skipped
                        // and the user is redirected through openCardPage. No page event is logged
                        // on this path.
                        CcmLogger.i(TAG, "卡已经开通，直接跳转到首页")
                        openCardPage(resp.cardInfo)
                        return
                    }
                    // A successful response with neither cardInfo nor openPageInfo cannot fill the
                    // page, so it is treated as an error.
                    if (resp.openPageInfo == null) {
                        showErrorView(trafficId, true)
                        CcmLogger.e(TAG, "数据请求异常：${raw?.toString()}")
                        logOpenPageAll(
                            isCache = false,
                            trafficId = trafficId,
                            timeuse = SystemClock.elapsedRealtime() - startTime,
                            errorInfo = ErrorInfo.fromMessage("openPageInfo null")
                        )
                        return
                    }

                    // bindData with isCache false. The open_page_all event for this load is
                    // reported from the background image listener inside bindData, not here.
                    bindData(resp, false)
                    CcmEvent.logOpenPageResult(
                        source = source,
                        trafficId = trafficId,
                        pageFrom = pageFrom,
                        isGuideLogin = guideLogin,
                        succeed = false
                    )
                }

                override fun onError(error: ErrorInfo) {
                    // A transport or service error uses the default retry style, unlike the
                    // response-level failures above.
                    showErrorView(trafficId, false)
                    CcmLogger.e(TAG, "数据请求异常：$error")
                    logOpenPageAll(
                        isCache = false,
                        trafficId = trafficId,
                        timeuse = SystemClock.elapsedRealtime() - startTime,
                        errorInfo = error
                    )
                }
            }
        )
    }

    /**
     * Entry point for activation. scene records what started it (USER_CLICK or CONFIRM_PROTOCOL)
     * and is reported with the start event. A checked agreement sends the first open request,
     * while an unchecked one opens the consent dialog.
     */
    fun startActivateFlow(trafficId: String, scene: String) {
        // 协议已经勾选
        if (agreementCheckBox.isChecked) {
            // Both the request source and the callback's pageFrom receive the source value here,
            // not the pageFrom field.
            val finalPageFrom = source
            val posterPosition = activateParams?.posterPosition

            // The button shows its loading state before the request goes out. Nothing in this
            // method clears it, so that is left to the request callback.
            activateBtn.showLoading()
            OpenNewCardManager.openNewCard(
                apiCode = "12001",
                trafficId = trafficId,
                source = finalPageFrom,
                posterPosition = posterPosition,
                keepDialogPortalJson = keepDialogJson,
                callback = RequestOpenNewCardFirst(
                    activity = this,
                    trafficId = trafficId,
                    pageFrom = finalPageFrom,
                    posterPosition = posterPosition,
                )
            )

            val param = HashMap<String, Any>()
            param["source"] = source
            param["traffic_id"] = trafficId
            param["activity_type"] = activityType
            param["activity_info"] = activityInfo
            param["function_info"] = functionInfo
            param["page_from"] = pageFrom
            param["scene"] = scene

            CcmEvent.report("C_ridecode_rd_open_page_open_start", param)
        }
        // 未勾选，需要二次弹窗确认
        else {
            // Confirming in the dialog checks the box and calls this method again with
            // CONFIRM_PROTOCOL. Because the box is now checked, the second call takes the request
            // branch, so the recursion ends after one level.
            val doneFunc = {
                agreementCheckBox.isChecked = true
                startActivateFlow(trafficId, CHECK_SCENE_CONFIRM_PROTOCOL)
            }
            // No dialog appears without an activity. Without a trafficName or page data, the code
            // only logs an error, so the button press does nothing visible.
            activity?.let { mActivity ->
                if (trafficName.isNullOrEmpty() || openPageInfo == null) {
                    CcmLogger.e(TAG, "TrafficName 或者 PageInfo 为 null，不符合预期")
                    return@let
                }

                // Three listeners are attached: accept, a second accept that receives doneFunc,
                // and refuse. Show and cancel listeners are added too, all tied to this fragment
                // and trafficId.
                AgreementConfirmDialog(mActivity).also {
                    it.setDialogContent(
                        trafficName = trafficName!!,
                        agreementInfo = openPageInfo!!.agreement,
                        acceptListener = AgreementAcceptListener(
                            dialog = it,
                            activity = this,
                            trafficId = trafficId,
                            useActivity = mActivity
                        ),
                        secondAcceptListener = AgreementSecondConfirmListener(
                            dialog = it,
                            activity = this,
                            trafficId = trafficId,
                            doneFunc = doneFunc
                        ),
                        refuseListener = AgreementRefuseListener(
                            dialog = it,
                            activity = this,
                            trafficId = trafficId
                        )
                    )
                    it.setOnShowListener(AgreementShowListener(this@CcmActivateFragment, trafficId))
                    it.setOnCancelListener(AgreementCancelListener(this@CcmActivateFragment, trafficId))
                    it.showSafely(mActivity)
                }
            }
        }
    }

    /**
     * 绑定页面数据
     *
     * @param data 页面数据内容
     * @param isCache 数据是否来自缓存
     */
    fun bindData(data: QueryPageInfoResp, isCache: Boolean) {
        // The page switches to the normal state before the openPageInfo null check. A response
        // without page info would therefore show an empty content group, and loadPageInfo avoids
        // this by checking first.
        errorView.visibility = View.GONE
        skeletonGroup.visibility = View.GONE
        normalInfoGroup.visibility = View.VISIBLE

        val info = data.openPageInfo ?: return
        openPageInfo = data.openPageInfo

        // Server values replace the launch values. The agreement dialog, the status view and the
        // device certificate request read these fields later.
        trafficName = data.trafficName
        cityCode = data.cityCode

        // activityType and activityInfo keep their previous values when there is no promotion.
        info.promotionInfo?.let {
            activityType = it.activityType
            activityInfo = it.activityInfo
        }

        // The white title image and back icon are used only when a promotion is enabled and its
        // theme is exactly "DARK". Every other case uses the normal resources.
        if (info.promotionInfo != null &&
            info.promotionInfo.enabled &&
            "DARK" == info.promotionInfo.theme) {
            updateToolbarTitleImage(true, true)
        } else {
            updateToolbarTitleImage(true, false)
        }

        // An enabled promotion with a non-empty bgUrl wins. Otherwise the page's own bgImage is
        // used, and the same applies when the promotion is disabled, even if bgUrl is set.
        val bgImage: String = if (info.promotionInfo != null &&
            info.promotionInfo.enabled &&
            info.promotionInfo.bgUrl.isNotEmpty()) {
            info.promotionInfo.bgUrl
        } else {
            info.bgImage
        }

        // The open_page_all event fires once the background image succeeds or fails. timeuse
        // therefore runs from startTime until the image is done, and a failure is reported as an
        // image error.
        bgImg.load(bgImage, object : ImageLoadListener {
            override fun onFinalImageSet(url: String?, animatable: Animatable?) {
                CcmLogger.i(TAG, "背景大图加载成功")
                logOpenPageAll(
                    isCache = isCache,
                    trafficId = data.trafficId,
                    timeuse = SystemClock.elapsedRealtime() - startTime,
                    errorInfo = null
                )
            }

            override fun onFailure(url: String?, throwable: Throwable?) {
                CcmLogger.e(TAG, "背景大图加载失败: ${throwable?.message}")
                logOpenPageAll(
                    isCache = isCache,
                    trafficId = data.trafficId,
                    timeuse = SystemClock.elapsedRealtime() - startTime,
                    errorInfo = ErrorInfo.fromImageMessage("image load fail: ${throwable?.message}")
                )
            }
        })

        // The text set in onViewCreated from the launch name is replaced with the server name.
        trafficNameTxt.text = TrafficNameProcessor.process(data.trafficName)

        // Turns the agreement title into linked text. A tap on a link reports a click event named
        // after the tapped title, then opens the URL with source and traffic_id appended.
        RichTextProcessor.process(
            activateAgreementTxt,
            info.agreement.title,
            info.agreement.url
        ) { title, url ->
            logOpenPageClick(data.trafficId, title)

            CcmLogger.i(TAG, "点击协议: $title, 链接：$url")

            // The link is opened only while the fragment is attached to an activity.
            activity?.let { activity ->
                val realUrl = buildAgreementUrl(url, data.trafficId)
                CcmLogger.d(TAG, "拼接参数后的协议：$realUrl")

                CcmHybrid.open(
                    context = activity,
                    schema = realUrl,
                    callback = AgreementOpenCallback()
                )
            }
        }

        // A tap on the agreement text toggles the checkbox only when the text holds no selection.
        // A tap that leaves a selection, as a link tap can, does not toggle, and the toggle
        // reports the new state.
        activateAgreementTxt.setOnClickListener {
            if (activateAgreementTxt.selectionStart == -1 &&
                activateAgreementTxt.selectionEnd == -1
            ) {
                val newStatus = !agreementCheckBox.isChecked
                agreementCheckBox.isChecked = newStatus
                CcmEvent.logAgreementCheck(
                    source = source,
                    trafficId = data.trafficId,
                    newStatus
                )
            }
        }

        // CheckBox toggles itself before this listener runs, so isChecked already holds the new
        // state being reported.
        agreementCheckBox.setOnClickListener {
            CcmEvent.logAgreementCheck(
                source = source,
                trafficId = data.trafficId,
                agreementCheckBox.isChecked
            )
        }

        // The size decides the row. Three or more items use the first three, and any extras are
        // dropped. Exactly two items use the two-slot row. Zero, one or a null list leave whatever
        // row is already shown. For example, four items fill three slots, and functionInfo becomes
        // "[n1:c1,n2:c2,n3:c3]".
        info.kingkongList?.also {
            when {
                it.size >= 3 -> {
                    kingkongTwoGroup.visibility = View.GONE
                    kingkongThreeGroup.visibility = View.VISIBLE

                    kingkongThreeOneView.bindConfig(it[0])
                    kingkongThreeTwoView.bindConfig(it[1])
                    kingkongThreeThreeView.bindConfig(it[2])

                    functionInfo = buildKingkongInfo(it[0], it[1], it[2])
                }
                it.size >= 2 -> {
                    kingkongThreeGroup.visibility = View.GONE
                    kingkongTwoGroup.visibility = View.VISIBLE

                    kingkongTwoOneView.bindConfig(it[0])
                    kingkongTwoTwoView.bindConfig(it[1])

                    functionInfo = buildKingkongInfo(it[0], it[1])
                }
                else -> {}
            }
        }

        // The bubble appears only for an enabled promotion with non-empty bubble text. Otherwise
        // it is hidden, so a later bind can also hide a bubble shown by an earlier one.
        if (info.promotionInfo != null &&
            info.promotionInfo.enabled &&
            info.promotionInfo.bubbleText.isNotEmpty()
        ) {
            promotionBubble.visibility = View.VISIBLE
            promotionBubble.text = info.promotionInfo.bubbleText
        } else {
            promotionBubble.visibility = View.GONE
        }

        // prepare gets the traffic and card details before the three slot loads. The whole block
        // is skipped when the fragment has no context.
        context?.let { ctx ->
            lynxCardLoader.prepare(data.trafficId, data.trafficName, data.cardId, data.cityCode, data.cityName)
            lynxCardLoader.load(ctx, info.lynxCards, "OpenPageTopOfTitle", lynxTopOfTitle)
            lynxCardLoader.load(ctx, info.lynxCards, "OpenPageBottomOfTitle", lynxBottomOfTitle)
            lynxCardLoader.load(ctx, info.lynxCards, "OpenPageTopOfButton", lynxTopOfButton)
        }
    }

    /**
     * Removes the cached cards, closes any status sheet and drops the push subscription, so a late
     * OpenNewCardEvent or dialog callback does not reach views that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lynxCardLoader.clearCards()
        lynxCardLoader.release()
        dismissStatusDialog()
        unregisterOpenStatusPush()
    }

    fun showLoadingState() {
        // While loading, the title image is hidden and the normal back icon is used.
        updateToolbarTitleImage(false, false)

        errorView.visibility = View.GONE
        normalInfoGroup.visibility = View.GONE
        skeletonGroup.visibility = View.VISIBLE
    }

    /**
     * Shows the error state. Its retry restarts the timer, shows the skeleton and calls
     * loadPageInfo with the current pageFrom field. The cached copy is not read again.
     */
    fun showErrorView(trafficId: String, isNetworkError: Boolean) {
        updateToolbarTitleImage(false, false)

        normalInfoGroup.visibility = View.GONE
        skeletonGroup.visibility = View.GONE
        errorView.visibility = View.VISIBLE

        val retry = View.OnClickListener {
            startTime = SystemClock.elapsedRealtime()

            showLoadingState()

            loadPageInfo(trafficId, pageFrom)
        }

        // A network-style failure calls setRetryClick, and a reported error calls
        // setDefaultRetryClick. Both get the same retry action.
        if (isNetworkError) {
            errorView.setRetryClick(retry)
        } else {
            errorView.setDefaultRetryClick(retry)
        }
    }

    /**
     * Appends source and traffic_id to the agreement URL. Existing query parameters are kept, and
     * Uri.Builder encodes the new values. An agreement URL that already has k=1 ends up with k=1,
     * then source and traffic_id after it.
     */
    fun buildAgreementUrl(agreementUrl: String, trafficId: String): String {
        return Uri.parse(agreementUrl).buildUpon()
            .appendQueryParameter("source", source)
            .appendQueryParameter("traffic_id", trafficId)
            .build().toString()
    }

    /**
     * 更新 Toolbar 的标题图片和图标
     *
     * @param visible         是否显示标题图片
     * @param isDark          是否使用深色主题的资源
     */
    private fun updateToolbarTitleImage(visible: Boolean, isDark: Boolean) {
        // When visible, the title image and back icon come from the same theme. When hidden, the
        // title image is INVISIBLE, so it keeps its space, and the icon always returns to the
        // normal back icon.
        if (visible) {
            if (isDark) {
                toolbar.setTitleImage(R.drawable.ccm_activate_top_pay_brand_white)
                toolbar.setIcon(R.drawable.ccm_back_white_icon)
            } else {
                toolbar.setTitleImage(R.drawable.ccm_activate_top_pay_brand)
                toolbar.setIcon(R.drawable.ccm_back_icon)
            }
            toolbar.setTitleImageVisible(View.VISIBLE)
        } else {
            toolbar.setTitleImageVisible(View.INVISIBLE)
            toolbar.setIcon(R.drawable.ccm_back_icon)
        }
    }

    /**
     * Joins each config as name:code, separated by commas and wrapped in brackets. Configs (A, a)
     * and (B, b) give "[A:a,B:b]", and no configs give "[]".
     */
    private fun buildKingkongInfo(vararg kingkong: KingkongConfig): String {
        val sb = StringBuilder().append("[")
        kingkong.forEachIndexed { index, config ->
            sb.append(config.name).append(":").append(config.code)
            if (index != kingkong.lastIndex) {
                sb.append(",")
            }
        }
        sb.append("]")
        return sb.toString()
    }

    fun logOpenPageAll(
        trafficId: String,
        isCache: Boolean,
        timeuse: Long,
        errorInfo: ErrorInfo?,
    ) {
        // A null errorInfo, used on success, reports empty error fields.
        val code = errorInfo?.code ?: ""
        val msg = errorInfo?.msg ?: ""

        val eventParam = HashMap<String, Any>()
        eventParam["source"] = source
        eventParam["traffic_id"] = trafficId
        eventParam["page_from"] = pageFrom
        eventParam["activity_type"] = activityType
        eventParam["activity_info"] = activityInfo
        eventParam["function_info"] = functionInfo
        eventParam["error_code"] = code
        eventParam["error_msg"] = msg
        eventParam["is_guide_login"] = CcmEvent.formatBoolean(guideLogin)
        eventParam["is_cache"] = CcmEvent.formatBoolean(isCache)
        eventParam["timeuse"] = timeuse

        CcmEvent.report("C_ridecode_open_page_all_imp", eventParam)
    }

    fun logOpenPageClick(trafficId: String, buttonName: String) {
        val eventParam = HashMap<String, Any>()
        eventParam["source"] = source
        eventParam["traffic_id"] = trafficId
        eventParam["activity_type"] = activityType
        eventParam["activity_info"] = activityInfo
        eventParam["function_info"] = functionInfo
        eventParam["page_from"] = pageFrom
        eventParam["button_name"] = buttonName

        CcmEvent.report("C_ridecode_open_page_click", eventParam)
    }

    /**
     * Reports a failed check from a service code and message. The sibling methods below share the
     * same CcmEvent.logCheck call, and scene is mapped by getActivityTypeText.
     */
    fun logCheckResult(trafficId: String, scene: String, code: String, msg: String) {
        CcmEvent.logCheck(
            source = source,
            trafficId = trafficId,
            pageFrom = pageFrom,
            checkType = getActivityTypeText(scene),
            isSuccess = false,
            errorCode = code,
            errorMsg = msg
        )
    }

    /**
     * Same failed check report, but the code and message come from an ErrorInfo.
     */
    fun logCheckError(trafficId: String, scene: String, errorInfo: ErrorInfo) {
        CcmEvent.logCheck(
            source = source,
            trafficId = trafficId,
            pageFrom = pageFrom,
            checkType = getActivityTypeText(scene),
            isSuccess = false,
            errorCode = errorInfo.code,
            errorMsg = errorInfo.msg
        )
    }

    /**
     * The success variant of the check report, with empty error fields.
     */
    fun logOpenSuccess(trafficId: String, scene: String) {
        CcmEvent.logCheck(
            source = source,
            trafficId = trafficId,
            pageFrom = pageFrom,
            checkType = getActivityTypeText(scene),
            isSuccess = true,
            errorCode = "",
            errorMsg = ""
        )
    }

    /**
     * Reports that a follow-up step for scene has started. The caller records the start time right
     * next to this call for logCheckTimeuse.
     */
    fun logOpenRequest(trafficId: String, scene: String) {
        CcmEvent.logOpenRequest(
            source = source,
            trafficId = trafficId,
            pageFrom = pageFrom,
            openWay = getActivityTypeText(scene)
        )
    }

    /**
     * 上报校验流程耗时
     */
    fun logCheckTimeuse(trafficId: String, scene: String, startLoadTime: Long) {
        // startLoadTime must come from SystemClock.elapsedRealtime, like the timestamps captured
        // in handleOpenResult, so the difference is a duration.
        val timeuse = SystemClock.elapsedRealtime() - startLoadTime
        val param = HashMap<String, Any>()
        param["source"] = source
        param["traffic_id"] = trafficId
        param["page_from"] = pageFrom
        param["check_type"] = getActivityTypeText(scene)
        param["timeuse"] = timeuse

        CcmEvent.report("C_ridecode_open_page_check_timeuse", param)
    }

    /**
     * Measures from the moment showActivateStatusDialog sends its second open request until a
     * response that carries cardInfo arrives.
     */
    fun logSignTimeuse(trafficId: String, startLoadTime: Long) {
        val timeuse = SystemClock.elapsedRealtime() - startLoadTime
        val param = HashMap<String, Any>()
        param["source"] = source
        param["traffic_id"] = trafficId
        param["page_from"] = pageFrom
        param["timeuse"] = timeuse

        CcmEvent.report("C_ridecode_open_page_sign_timeuse", param)
    }

    /**
     * Returns true only when it shows the keep dialog itself. Each guard returns false, which lets
     * the back press through: keep dialog banned, no bridge context, dialog already shown, no
     * retain data, no trafficId or no activity.
     */
    override fun interceptBackPressed(): Boolean {
        if (banKeepDialog) {
            CcmLogger.i(TAG, "禁止展示挽留，不拦截")
            return false
        }

        val caijing = activityBridge?.ccm ?: run {
            CcmLogger.i(TAG, "Ccm上下文获取失败，不拦截")
            return false
        }

        // The shown flag lives on the bridge's ccm object, not on this fragment. Once it is set,
        // no later back press through the same object shows the dialog again.
        if (caijing.keepDialogShown) {
            CcmLogger.i(TAG, "已经展示过挽留弹窗，不拦截")
            return false
        }

        val keepDialog = openPageInfo?.retainInfo ?: run {
            CcmLogger.i(TAG, "挽留数据为空，不拦截")
            return false
        }

        if (keepDialog.data == null) {
            CcmLogger.i(TAG, "挽留数据Data为空，不拦截")
            return false
        }

        val trafficId = this.trafficId

        if (trafficId.isNullOrEmpty()) {
            CcmLogger.i(TAG, "TrafficId 为空，不拦截")
            return false
        }

        val activity = activity ?: return false

        // The flag is set before the dialog is built, so even if showing fails the dialog is not
        // offered again.
        caijing.keepDialogShown = true
        CcmLogger.i(TAG, "展示挽留弹窗")

        val lynxName = keepDialog.title

        val builder = KeepDialogDataBuilder("CCM_ACTIVATE_PAGE", keepDialog.data)
        // openPageInfo.agreement is serialized to JSON, and that JSON string is serialized again
        // before setData receives it.
        builder.setData(GsonUtil.toJson(GsonUtil.toJson(openPageInfo?.agreement)))
        builder.setParams(
            CcmKeepDialogUtil.buildParams(
                trafficId = trafficId,
                source = source,
                keepDialogType = "ACTIVATE_PAGE"
            )
        )
        // Tells the dialog that an agreement check is needed and passes the current checkbox
        // state.
        builder.interceptParams = mapOf(
            "need_agreement_check" to true,
            "agreement_check_status" to agreementCheckBox.isChecked,
        )

        CodePayLynxKeepDialog.show(
            activity = activity,
            lynxName = lynxName,
            data = builder.build(),
            callback = KeepDialogCallback(
                activity = this,
                trafficId = trafficId
            )
        )

        return true
    }

    /**
     * Forwards a completed activation to the host with this page's source and pageFrom. Without a
     * bridge it does nothing.
     */
    fun notifyOpenSuccess(cardInfo: CardInfo, statusInfo: OpenSuccessPageInfo) {
        activityBridge?.onOpenSuccess(
            source = source,
            pageFrom = pageFrom,
            cardInfo = cardInfo,
            statusInfo = statusInfo
        )
    }

    /**
     * Asks the host to switch to the card page for an existing card, using fixed type and current
     * codes and the card's parsed traffic info.
     */
    fun openCardPage(cardInfo: CardInfo) {
        activityBridge?.redirectTraffic(
            type = "10004",
            current = "101",
            target = cardInfo.parseTrafficBasicInfo(),
            redirectType = RedirectTrafficType.OPEN_PAGE
        )
    }

    /**
     * Second stage of activation: it shows a non-cancelable status sheet, subscribes to
     * OpenNewCardEvent and sends an open request with openApiCode. It then updates the sheet from
     * the response and starts fetching a device certificate if none is stored. verifyToken is
     * passed only by the password verification path.
     */
    fun showActivateStatusDialog(
        scene: String,
        openApiCode: String,
        trafficId: String,
        source: String,
        posterPosition: String?,
        verifyToken: String? = null,
    ) {
        // Any earlier sheet is dismissed first so statusDialog and activateStatusView refer to one
        // sheet.
        statusDialog?.dismiss()
        context?.let {
            // A null trafficName is shown as an empty name.
            val statusView = ActivateStatusView(it, trafficName ?: "")
            CodePayBottomSheetDialog(it).also { dialog ->
                dialog.setContentView(statusView, it.resources.getDimensionPixelSize(R.dimen.ttcjpay_300))
                // With both flags off, back and outside taps cannot close the sheet. Only
                // dismissStatusDialog closes it.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnDismissListener(ActivateStatusDismissListener(this@CcmActivateFragment))
                dialog.setOnShowListener(ActivateStatusShowListener(this@CcmActivateFragment, trafficId, scene))
                statusDialog = dialog
                dialog.showSafely(activity)
            }
            activateStatusView = statusView
        }

        // Starts the sheet in its loading state, with the activation line naming the traffic.
        activateStatusView?.also {
            it.setTitle(getCcmString(R.string.ccm_activate_check_open))
            it.setLoading(true)
            it.activateItem.setLoadingText(it.context.getString(R.string.ccm_activate_traffic_open, it.trafficName))
        }

        // Any previous subscription is dropped before the new one is added, so at most one
        // listener is registered at a time.
        unregisterOpenStatusPush()

        val listener = RegisterOpenStatusPushConnect(
            RequestOpenNewCardSecond(
                trafficId = trafficId,
                activity = this@CcmActivateFragment,
            )
        )
        CcmByteSyncEventCenter.subscribe("OpenNewCardEvent", listener)
        openStatusListener = listener

        // Start time for logSignTimeuse, taken just before the request.
        val requestTim = SystemClock.elapsedRealtime()

        OpenNewCardManager.openNewCard(
            apiCode = openApiCode,
            trafficId = trafficId,
            source = source,
            posterPosition = posterPosition,
            verifyToken = verifyToken,
            keepDialogPortalJson = keepDialogJson,
            callback = object : ICcmNetworkCallback {
                override fun onSuccess(data: Any?, raw: JSONObject?) {
                    val resp = data as? OpenNewCardResp
                    // The push listener is removed as soon as any response arrives, before the
                    // response is inspected.
                    unregisterOpenStatusPush()

                    // Both an unreadable and an unsuccessful response mark the sheet as an error
                    // (isError true) and log a failed check.
                    if (resp == null) {
                        updateActivateStatus(true)
                        logCheckError(trafficId, scene, ErrorInfo.fromMessage("OpenNewCardResp null"))
                        return
                    }

                    if (!resp.isSuccess) {
                        updateActivateStatus(true)
                        logCheckResult(trafficId, scene, resp.errorCode ?: "", resp.errorMsg ?: "")
                        return
                    }

                    // 开通成功
                    if (resp.resultCode == RESULT_CODE_SUCCESS) {
                        // Success with both card and success-page info: the sheet shows success,
                        // the card certificate is created in advance, and the timings are logged.
                        // The success runnable then runs after resultDelay. Success with only
                        // cardInfo closes the sheet and redirects at once, and success without
                        // cardInfo counts as an error.
                        if (resp.cardInfo != null && resp.successPageInfo != null) {
                            activateStatusView?.also { view ->
                                view.setTitle(getCcmString(R.string.ccm_activate_check_result))
                                view.setLoading(false)
                                // A line that already reads "success" keeps its text. Only the
                                // after-pay line is always set.
                                if (view.activateItem.status != "success") {
                                    view.activateItem.setSuccessText(view.context.getString(R.string.ccm_activate_step_3_text, view.trafficName))
                                }
                                view.afterPayItem.setSuccessText(view.context.getString(R.string.ccm_after_pay_open_success))
                            }

                            preCreateCardCert(resp.cardInfo)

                            logSignTimeuse(trafficId, requestTim)

                            logOpenSuccess(trafficId, scene)
                            CJPool.postUIDelay(
                                OpenSuccessResultRunnable(
                                    activity = this@CcmActivateFragment,
                                    resp = resp
                                ),
                                resultDelay
                            )
                            return
                        } else if (resp.cardInfo != null) {
                            logSignTimeuse(trafficId, requestTim)

                            // 开通成功
                            logOpenSuccess(trafficId, scene)
                            dismissStatusDialog()
                            openCardPage(resp.cardInfo)
                            return
                        }

                        dismissStatusDialog()
                        showErrorToast()
                        logCheckError(trafficId, scene, ErrorInfo.fromLocalMessage("success but cardInfo null"))
                        return
                    }

                    // 未直接开通成功，根据 resultCode 处理后续流程
                    dismissStatusDialog()
                    handleOpenResult(resp, trafficId, source, posterPosition)
                }

                // A transport error calls updateActivateStatus with false, which shows the
                // non-error failure text and toast.
                override fun onError(error: ErrorInfo) {
                    CcmLogger.e(TAG, "开通接口异常：$error")
                    unregisterOpenStatusPush()
                    updateActivateStatus(false)
                    logCheckError(trafficId, scene, error)
                }
            })

        // 预加载设备证书
        activityBridge?.ccm?.also {
            val manager = it.deviceCertManager
            val cityCode = cityCode

            if (manager.deviceCert == null) {
                CcmLogger.d("CcmDeviceCertManager", "预拉取设备证书")
                manager.ensureDeviceCert(
                    it,
                    trafficId,
                    cityCode.orEmpty(),
                    PreFetchDeviceCertCallback(manager)
                )
            } else {
                CcmLogger.d("CcmDeviceCertManager", "本地已经存在设备证书，无需预拉取")
            }
        }
    }

    /**
     * Safe to call repeatedly. It unsubscribes only when a listener is held and then clears the
     * field.
     */
    fun unregisterOpenStatusPush() {
        openStatusListener?.also {
            CcmByteSyncEventCenter.unsubscribe("OpenNewCardEvent", it)
            openStatusListener = null
        }
    }

    /**
     * Opens password verification. On success, the verify parameters are saved as JSON on the
     * bridge's ccm before onSuccess runs. Failures go to VerifyPwdFailListener with this scene.
     * Nothing happens without an activity.
     */
    fun launchVerifyPwd(
        trafficId: String,
        scene: String,
        verifyInfo: VerifyMemberInfo,
        onSuccess: () -> Unit,
    ) {
        activity?.let {
            CcmLogger.i(TAG, "拉起验密页面")
            val para = verifyInfo.toVerifyPara()
            CcmRouter.openVerifyPwd(
                context = it,
                para = para,
                onVerifyPwdSuccess = {
                    CcmLogger.i(TAG, "验密成功")
                    activityBridge?.ccm?.also { ccm ->
                        CcmLogger.d(TAG, "复用开通流程验密参数")
                        ccm.verifyParams = GsonUtil.toJson(para)
                    }
                    onSuccess()
                },
                onVerifyPwdError = VerifyPwdErrorCallback(),
                onVerifyPwdFail = VerifyPwdFailListener(
                    activity = it,
                    useActivity = this,
                    trafficId = trafficId,
                    scene = scene,
                )
            )
        }
    }

    /**
     * 更新开通状态
     *
     * @param isError 通知开通结果状态，true：异常，false：失败
     */
    fun updateActivateStatus(isError: Boolean) {
        // Which line shows the failure depends on progress. If the activation line is not yet
        // "success", it gets the failure text. Otherwise the activation part succeeded and the
        // after-pay line gets it. isError selects the system-error text over the ordinary failure
        // text.
        activateStatusView?.also { view ->
            view.setTitle(getCcmString(if (isError) R.string.ccm_activate_check_failed else R.string.ccm_activate_check_success))
            view.setLoading(false)
            if (view.activateItem.status != "success") {
                if (isError) {
                    view.activateItem.setFailText(view.context.getString(R.string.ccm_activate_system_error))
                } else {
                    view.activateItem.setFailText(view.context.getString(R.string.ccm_activate_traffic_open_fail, view.trafficName))
                }
            } else {
                if (isError) {
                    view.afterPayItem.setFailText(view.context.getString(R.string.ccm_activate_system_error))
                } else {
                    view.afterPayItem.setFailText(view.context.getString(R.string.ccm_after_pay_open_fail))
                }
            }
        }
        // After resultDelay the sheet closes and a toast follows. An error shows the general error
        // toast, otherwise the dialog_error message is shown.
        CJPool.postUIDelay({
            dismissStatusDialog()
            if (isError) {
                showErrorToast()
            } else {
                CcmUI.showToast(context, R.string.ccm_activate_dialog_error)
            }
        }, resultDelay)
    }

    fun dismissStatusDialog() {
        // Does nothing when no sheet was created.
        statusDialog?.dismiss()
    }

    /**
     * Asks the card certificate manager to create a certificate for the new card, using its
     * traffic, city and card ids. Without a bridge it does nothing.
     */
    fun preCreateCardCert(cardInfo: CardInfo) {
        activityBridge?.ccm?.also {
            it.cardCertManager.preCreateCert(
                "14012",
                it,
                cardInfo.trafficID,
                cardInfo.cityCode,
                cardInfo.cardID,
                PreCreateCardCertCallback(it)
            )
        }
    }

    /**
     * One-button notice. The context must be an Activity, otherwise nothing is shown or logged.
     */
    private fun showSingleConfirmDialog(trafficId: String, scene: String, title: String, content: String?) {
        val activity = context
        if (activity is Activity) {
            // The listener is built before the dialog exists, so it gets this holder, whose
            // element is filled once build() returns.
            val dialog = Ref.ObjectRef<Dialog>()
            CJPayDialogUtils.getDyStandardBuilder(activity).also { builder ->
                builder.setTitle(title)
                builder.setTitleIsBold(true)
                builder.setTitleColor(ContextCompat.getColor(activity, R.color.cj_pay_color_black))
                builder.setContent(content)
                builder.setContentColor(ContextCompat.getColor(activity, R.color.cj_pay_color_grey_55))
                builder.setSingleText(getCcmString(R.string.ccm_activate_dialog_cancel))
                builder.setSingleColor(ContextCompat.getColor(activity, R.color.cj_pay_color_black))
                builder.setSingleIsBold(true)
                builder.setSingleListener(SingleConfirmListener(dialog, this, trafficId, scene))
                dialog.element = builder.build()
                dialog.element!!.showSafely(activity)

                // The dialog impression is reported with the raw scene, not mapped through
                // getActivityTypeText.
                CcmEvent.logDialog(source, trafficId, pageFrom, scene)
            }
        }
    }

    /**
     * The not-verified confirmation with the shared title and confirm text used by both bind-card
     * flows.
     */
    private fun showDefaultDialog(trafficId: String, scene: String, onConfirm: () -> Unit) {
        showNormalDialog(
            trafficId = trafficId,
            scene = scene,
            title = getCcmString(R.string.ccm_activate_not_verified),
            rightText = getCcmString(R.string.ccm_activate_del_verify),
            onConfirm = onConfirm
        )
    }

    /**
     * Two-button confirmation. The left button is cancel and the right button runs onConfirm
     * through NormalDialogRightListener, which also gets the button text. As in the single-button
     * case, a context that is not an Activity shows nothing and reports nothing.
     */
    private fun showNormalDialog(
        trafficId: String,
        scene: String,
        title: String,
        content: String? = null,
        rightText: String,
        onConfirm: () -> Unit
    ) {
        val activity = context

        if (activity is Activity) {
            // Same holder pattern as showSingleConfirmDialog, so both button listeners can reach
            // the dialog once it is built.
            val dialog = Ref.ObjectRef<Dialog>()
            CJPayDialogUtils.getDyStandardBuilder(activity).apply {
                setTitle(title)
                setTitleIsBold(true)
                setTitleColor(ContextCompat.getColor(activity, R.color.cj_pay_color_black))
                setContent(content)
                setContentColor(ContextCompat.getColor(activity, R.color.cj_pay_color_grey_55))
                setLeftIsBold(false)
                setLeftColor(ContextCompat.getColor(activity, R.color.cj_pay_color_grey_55))
                setLeftText(getCcmString(R.string.ccm_activate_dialog_cancel))
                setLeftListener(
                    NormalDialogLeftListener(
                        dialog = dialog,
                        activity = this@CcmActivateFragment,
                        trafficId = trafficId,
                        scene = scene
                    )
                )
                setRightIsBold(true)
                setRightColor(ContextCompat.getColor(activity, R.color.cj_pay_color_black))
                setRightText(rightText)
                setRightListener(
                    NormalDialogRightListener(
                        dialog = dialog,
                        onConfirm = onConfirm,
                        activity = this@CcmActivateFragment,
                        trafficId = trafficId,
                        scene = scene,
                        text = rightText
                    )
                )
                dialog.element = build()
                dialog.element!!.showSafely(activity)
            }

            // Reported only after the dialog was shown, with check_type mapped from scene.
            val eventParam = HashMap<String, Any>()
            eventParam["source"] = source
            eventParam["traffic_id"] = trafficId
            eventParam["page_from"] = pageFrom
            eventParam["check_type"] = getActivityTypeText(scene)

            CcmEvent.report("C_ridecode_check_pop_imp", eventParam)
        }

    }

    /**
     * Maps the five step result codes to fixed labels for reports. Any other string, such as
     * USER_CLICK, CONFIRM_PROTOCOL or an empty scene, is returned unchanged.
     */
    fun getActivityTypeText(type: String): String {
        return when (type) {
            RESULT_CODE_AUTH_AND_SET_PWD -> "实名+设密"
            RESULT_CODE_BIND_AND_SET_PWD -> "绑卡+设密"
            RESULT_CODE_BIND_AND_VERIFY_PWD -> "绑卡+验密"
            RESULT_CODE_LIVE_AND_SET_PWD -> "活体+设密"
            RESULT_CODE_VERIFY_PWD -> "验密"
            else -> type
        }
    }

    fun showErrorToast() {
        CcmUI.showToast(context, R.string.ccm_activate_error)
    }

    /**
     * Handles every result code other than SUCCESS. Each step code first checks that the
     * memberGuideInfo fields it needs exist. If they are present, the step starts and the method
     * returns. If any is missing, it shows the error toast and logs a local error naming the
     * missing field. The risk and rule codes show a notice.
     */
    fun handleOpenResult(resp: OpenNewCardResp, trafficId: String, source: String, posterPosition: String?) {
        CcmLogger.i(TAG, "开通接口返回结果码：${resp.resultCode}")
        when (resp.resultCode) {
            RESULT_CODE_BIND_AND_VERIFY_PWD -> {
                if (resp.memberGuideInfo?.bindCardInfo != null && resp.memberGuideInfo?.verifyInfo != null) {
                    // The user must confirm first. Only then is the start time taken, the request
                    // logged and the bind-card hybrid page opened. Its callback gets resp, the
                    // start time, source and posterPosition so the next step can continue. The two
                    // fields were checked for null before the dialog.
                    showDefaultDialog(trafficId, RESULT_CODE_BIND_AND_VERIFY_PWD) {
                        val startTime = SystemClock.elapsedRealtime()
                        logOpenRequest(trafficId, RESULT_CODE_BIND_AND_VERIFY_PWD)
                        val bindInfo = resp.memberGuideInfo!!.bindCardInfo!!
                        val callback = BindVerifyCallback(
                            activity = this@CcmActivateFragment,
                            trafficId = trafficId,
                            resp = resp,
                            startTime = startTime,
                            source = source,
                            posterPosition = posterPosition
                        )

                        activity?.let {
                            CcmLogger.i(TAG, "拉起绑卡页面")
                            CcmHybrid.open(
                                context = it,
                                schema = bindInfo.url,
                                callback = BindCardHybridCallback(
                                    callback = callback,
                                    useActivity = this@CcmActivateFragment,
                                    trafficId = trafficId,
                                    resultCode = RESULT_CODE_BIND_AND_VERIFY_PWD
                                )
                            )
                        }
                    }
                    return
                } else {
                    showErrorToast()
                    logCheckError(trafficId, RESULT_CODE_BIND_AND_VERIFY_PWD, ErrorInfo.fromLocalMessage("BindCardInfo or VerifyMemberInfo null"))
                }
            }
            RESULT_CODE_AUTH_AND_SET_PWD -> {
                // The continuation that sends the second open request for this step.
                // AuthAndSetPwdCallback runs it as the dialog's confirm action, after handling
                // authInfo.
                val doneFunc = {
                    showActivateStatusDialog(
                        scene = RESULT_CODE_AUTH_AND_SET_PWD,
                        openApiCode = "12002",
                        trafficId = trafficId,
                        source = source,
                        posterPosition = posterPosition
                    )
                }

                if (resp.memberGuideInfo?.authInfo != null) {
                    showNormalDialog(
                        trafficId = trafficId,
                        scene = RESULT_CODE_AUTH_AND_SET_PWD,
                        title = getCcmString(R.string.ccm_activate_auth_and_set_pwd_dialog_title),
                        rightText = getCcmString(R.string.ccm_activate_auth_and_set_pwd_dialog_right),
                        onConfirm = AuthAndSetPwdCallback(
                            activity = this@CcmActivateFragment,
                            trafficId = trafficId,
                            doneFunc = doneFunc,
                            authInfo = resp.memberGuideInfo.authInfo,
                            resp = resp
                        ),
                    )
                    return
                } else {
                    showErrorToast()
                    CcmLogger.e(TAG, "实名 CreateAuthInfo null")
                    logCheckError(trafficId, RESULT_CODE_AUTH_AND_SET_PWD, ErrorInfo.fromLocalMessage("CreateAuthInfo null"))
                }
            }
            // No confirmation dialog here. The set-password page opens right away, and its
            // callback logs the step duration before sending the second open request.
            RESULT_CODE_LIVE_AND_SET_PWD -> {
                if (resp.memberGuideInfo?.setPwdInfo != null) {
                    val startTime = SystemClock.elapsedRealtime()
                    logOpenRequest(trafficId, RESULT_CODE_LIVE_AND_SET_PWD)
                    val setPwdInfo = resp.memberGuideInfo.setPwdInfo
                    val resultCode = RESULT_CODE_LIVE_AND_SET_PWD

                    val callback = LaunchSetPwdHybridCallback(
                        callback = {
                            logCheckTimeuse(trafficId, RESULT_CODE_LIVE_AND_SET_PWD, startTime)
                            showActivateStatusDialog(
                                scene = RESULT_CODE_LIVE_AND_SET_PWD,
                                openApiCode = "12006",
                                trafficId = trafficId,
                                source = source,
                                posterPosition = posterPosition
                            )
                        },
                        useActivity = this@CcmActivateFragment,
                        trafficId = trafficId,
                        resultCode = resultCode
                    )

                    activity?.run {
                        CcmLogger.i(TAG, "拉起设密页面")
                        CcmHybrid.open(
                            context = this,
                            schema = setPwdInfo.url,
                            callback = callback
                        )
                    }
                    return
                }

                showErrorToast()
                logCheckError(trafficId, RESULT_CODE_LIVE_AND_SET_PWD, ErrorInfo.fromLocalMessage("SetPwdInfo null"))
            }
            // Like the bind-and-verify case, but it needs only bindCardInfo. The confirmed page
            // combines card binding and password setup, and BindCardSetPwdCallback continues with
            // the original resp.
            RESULT_CODE_BIND_AND_SET_PWD -> {
                if (resp.memberGuideInfo?.bindCardInfo != null) {
                    showDefaultDialog(trafficId, RESULT_CODE_BIND_AND_SET_PWD) {
                        val startTime = SystemClock.elapsedRealtime()
                        logOpenRequest(trafficId, RESULT_CODE_BIND_AND_SET_PWD)
                        val bindCardInfo = resp.memberGuideInfo!!.bindCardInfo!!

                        val callback = BindCardAndSetPwdHybridCallback(
                            callback = BindCardSetPwdCallback(
                                activity = this@CcmActivateFragment,
                                trafficId = trafficId,
                                startTime = startTime,
                                resp = resp,
                                source = source,
                                posterPosition = posterPosition
                            ),
                            useActivity = this@CcmActivateFragment,
                            resultCode = RESULT_CODE_BIND_AND_SET_PWD,
                            trafficId = trafficId
                        )

                        activity?.let {
                            CcmLogger.i(TAG, "拉起绑卡+设密页面")
                            CcmHybrid.open(
                                context = it,
                                schema = bindCardInfo.url,
                                callback = callback
                            )
                        }
                    }
                    return
                }

                showErrorToast()
                logCheckError(trafficId, RESULT_CODE_BIND_AND_SET_PWD, ErrorInfo.fromLocalMessage("BindCardInfo null"))
            }
            // Verifies the password in place, then sends the second open request with the
            // verifyToken from the same response.
            RESULT_CODE_VERIFY_PWD -> {
                if (resp.memberGuideInfo?.verifyInfo != null) {
                    val startTime = SystemClock.elapsedRealtime()
                    logOpenRequest(trafficId, RESULT_CODE_VERIFY_PWD)

                    launchVerifyPwd(
                        trafficId = trafficId,
                        scene = RESULT_CODE_VERIFY_PWD,
                        verifyInfo = resp.memberGuideInfo.verifyInfo,
                        onSuccess = {
                            logCheckTimeuse(trafficId, RESULT_CODE_VERIFY_PWD, startTime)
                            showActivateStatusDialog(
                                scene = RESULT_CODE_VERIFY_PWD,
                                openApiCode = "12004",
                                trafficId = trafficId,
                                source = source,
                                posterPosition = posterPosition,
                                verifyToken = resp.memberGuideInfo.verifyInfo.verifyToken
                            )
                        }
                    )
                    return
                }

                showErrorToast()
                logCheckError(trafficId, RESULT_CODE_VERIFY_PWD, ErrorInfo.fromLocalMessage("VerifyMemberInfo null"))
            }
            // These codes end the flow with a failure notice. The dialog uses the result code as
            // its scene, while the check report sends an empty scene with an error built from the
            // code.
            RISK, CREDIT_NO_ACCESS, RULE_JRUID -> {
                showSingleConfirmDialog(trafficId, resp.resultCode, getCcmString(R.string.ccm_activate_failed_dialog_title), null)
                logCheckError(trafficId, "", ErrorInfo.fromRiskCode(resp.resultCode))
            }
            // This code needs blockNumber. The title ends with the traffic name, or the default
            // card name when it is null, and the content ends with blockNumber. Without
            // blockNumber only the error toast is shown.
            RULE_CID -> {
                val blockNumber = resp.blockNumber
                if (blockNumber != null) {
                    val realTrafficName = trafficName ?: getCcmString(R.string.ccm_activate_card_name_default)

                    showSingleConfirmDialog(
                        trafficId = trafficId,
                        scene = RULE_CID,
                        title = "${getCcmString(R.string.ccm_activate_id_dialog_title)}$realTrafficName",
                        content = "${getCcmString(R.string.ccm_activate_id_dialog_content)}$blockNumber"
                    )
                    logCheckError(trafficId, "", ErrorInfo.fromRiskCode(resp.resultCode))
                    return
                } else {
                    showErrorToast()

                    CcmLogger.e(TAG, "cid blockNumber 为空")
                    logCheckError(trafficId, "", ErrorInfo.fromLocalMessage("cid blockNumber null"))
                }
            }
            // Same handling as RULE_CID, with the phone texts.
            RULE_PHONE -> {
                val blockNumber = resp.blockNumber
                if (blockNumber != null) {
                    val realTrafficName = trafficName ?: getCcmString(R.string.ccm_activate_card_name_default)

                    showSingleConfirmDialog(
                        trafficId = trafficId,
                        scene = RULE_PHONE,
                        title = "${getCcmString(R.string.ccm_activate_phone_dialog_title)}$realTrafficName",
                        content = "${getCcmString(R.string.ccm_activate_phone_dialog_content)}$blockNumber"
                    )
                    logCheckError(trafficId, "", ErrorInfo.fromRiskCode(resp.resultCode))
                    return
                } else {
                    showErrorToast()

                    CcmLogger.e(TAG, "phone blockNumber 为空")
                    logCheckError(trafficId, "", ErrorInfo.fromLocalMessage("phone blockNumber null"))
                }
            }
            else -> {
                // Unknown codes show the error toast, and the raw code is logged as the scene.
                showErrorToast()
                logCheckError(trafficId, resp.resultCode, ErrorInfo.fromLocalMessage("Unknown OpenResult"))
            }
        }
    }

    /**
     * Fixed names for SceneInterface.
     */
    override fun getSceneFullName(): String {
        return "com/bytedance/caijing/sdk/biz/ccm/activate/CcmActivateFragment"
    }

    override fun getSceneSimpleName(): String {
        return "CcmActivateFragment"
    }

    companion object {
        private const val TAG = "CcmActivateFragment"
        /**
         * Bundle key shared by newInstance and onCreateView.
         */
        private const val ARG_CCM_ACTIVATE_PARAMS = "ccm_activate_params"
        private const val MAPPING_OPEN_PAGE = "13002"

        /**
         * Values for startActivateFlow's scene, reported with its start event.
         */
        private const val CHECK_SCENE_USER_CLICK = "USER_CLICK"
        private const val CHECK_SCENE_CONFIRM_PROTOCOL = "CONFIRM_PROTOCOL"

        /**
         * Compared against resp.resultCode in showActivateStatusDialog and handleOpenResult. The
         * step codes are also reused as scene values for dialogs and reports.
         */
        private const val RESULT_CODE_SUCCESS = "SUCCESS"
        private const val RESULT_CODE_BIND_AND_SET_PWD = "BIND_AND_SET_PWD"
        private const val RESULT_CODE_VERIFY_PWD = "VERIFY_PWD"
        private const val RESULT_CODE_AUTH_AND_SET_PWD = "AUTH_AND_SET_PWD"
        private const val RESULT_CODE_BIND_AND_VERIFY_PWD = "BIND_AND_VERIFY_PWD"
        private const val RESULT_CODE_LIVE_AND_SET_PWD = "LIVE_AND_SET_PWD"
        private const val RISK = "RISK"
        private const val CREDIT_NO_ACCESS = "CREDIT_NO_ACCESS"
        private const val RULE_JRUID = "RULE_JRUID"
        private const val RULE_PHONE = "RULE_PHONE"
        private const val RULE_CID = "RULE_CID"

        /**
         * Puts the params into the arguments bundle as a Serializable under
         * ARG_CCM_ACTIVATE_PARAMS. onCreateView reads them back with the same key.
         */
        fun newInstance(params: CcmActivateParams): CcmActivateFragment {
            return CcmActivateFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable(ARG_CCM_ACTIVATE_PARAMS, params)
                arguments = bundle
            }
        }
    }
}
