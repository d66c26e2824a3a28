/*
 * Decides which card the home page shows for one traffic and reports a display event for each card
 * it shows. There are two ways in: restoreFromCache works from cached data and never calls the
 * network, while determineTraffic handles a fresh entry-query response. determineTraffic stores
 * cacheInfo, then checks registration info, then arrears info, and only then runs the normal flow.
 * Every card change goes through cardViewManager.showCardView, and its success lambda is where
 * shared state such as cardCertPresenter and the trip-action listener is set. Presenters and click
 * listeners get this manager and call back into it. onDestroy should run last, because it
 * unregisters the push listener and releases the loading helper.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.app.Activity
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.ui.Utils.CJPayDyBrandLoadingUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPaySecurityLoadingHelper
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayFadeAnimationDialog
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertServerRetCmd
import com.bytedance.caijing.sdk.biz.ccm.cert.VerifyPara
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam.CardCertInfo
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam.LaunchInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficCacheInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.ArrearsShowInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageRegInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.RegTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.RevokeCloseReq
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.AfterCheckPresenter
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.CardCertPresenter
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.ActivateServiceCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.ArrearsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.BlackListCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.CertInvalidCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.CodeRunOutCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.InitLoadingCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.LoadingCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.MainCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.NoServiceCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.RegHintCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.ServerRetConfigCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.UnderReviewCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.VerifyPwdCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.VerifyPwdClickHandler
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.RetryClickFunction
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.TripPageInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.bytedance.caijing.sdk.biz.ccm.push.CcmByteSyncEventCenter
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 主页面卡片管理类，需要和主页面的生命周期保持一致。
 * 各个卡片之间的切换在这个类中处理，不要放到各个卡片的View内处理
 */
class HomeCardManager(
    val ccm: Ccm,
    val context: Activity,
    val cardViewManager: IHomeCardViewManager,
    private val homeFragmentBridge: IHomeFragmentBridge
) : IHomeCardManager, IHomeLifecycleCallback {

    /**
     * 业主信息缓存
     */
    @Volatile
    var cacheInfo: TrafficCacheInfo? = null

    /**
     * 主卡密钥 Presenter，每次展示主卡时新建
     */
    @Volatile
    var cardCertPresenter: CardCertPresenter? = null

    /**
     * Non-null only while a listener is registered with CcmByteSyncEventCenter under
     * "TripActionNotify". registerTripActionEventListener fills it at most once and onDestroy
     * clears it, so this field is what stops a second registration.
     */
    var tripActionListener: EventListener? = null
    /**
     * Built in init from the activity. showLoading uses it, and onDestroy releases it.
     */
    var securityLoadingHelper: CJPaySecurityLoadingHelper? = null
    /**
     * Loading style read from the helper at construction. When it is null, showLoading builds a
     * default style with buildSecurityLoadingStyle.
     */
    var loadingInfo: String? = null

    /**
     * The helper has to exist before loadingInfo is read, because loadingInfo comes from it.
     */
    init {
        securityLoadingHelper = CJPaySecurityLoadingHelper(context)
        loadingInfo = securityLoadingHelper?.loadingInfo
    }

    /**
     * 从缓存中恢复业主信息，恢复过程中可能会展示其他哪些不需要请求网络数据的卡片
     * @return 业主信息缓存是否有效
     */
    fun restoreFromCache(launchInfo: LaunchInfo, cache: TrafficCacheInfo): Boolean {
        // Stored before any card is chosen. getTrafficBasicInfo and the event reports see this
        // traffic even when the method ends up returning false.
        cacheInfo = cache
        homeFragmentBridge.updateTrafficInfo(cache.basicInfo)

        // No card means the service is not activated yet, so the activate card is shown without
        // touching the network and the cache counts as valid.
        if (cache.trafficInfo.card == null) {
            showActivateServiceCardView(launchInfo, cache.basicInfo, cache.trafficInfo)
            return true
        } else if (cache.trafficInfo.card?.cardStatus == "REVIEWING") {
            showUnderReviewCardView(
                launchInfo,
                cache.trafficInfo,
                cache.trafficInfo.card!!,
                cache.trafficInfo.reviewStatusShowText
            )
            return true
        } else if (cache.trafficInfo.card?.cardStatus == "VALID") {
            // A new presenter is built for the VALID case. It is not stored in cardCertPresenter
            // here; showNewMainCardView's success lambda does that once the card is displayed.
            val presenter = createCardCertPresenter(
                cache.basicInfo,
                cache.trafficInfo.card!!
            )
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the start time
            // recorded in CardCertInfo.
            val startTime = SystemClock.elapsedRealtime()
            // A null cert means there is no usable cached cert for this card. The method then
            // falls through to return false so the caller can load from the network.
            val cert = presenter.cert
            if (cert != null) {
                // Attaches cert timing info, starting at startTime, to the launch info before the
                // main card is built.
                val param = launchInfo.withCertInfo(
                    CardCertInfo(startTime, 21, 0, 0)
                )
                // Only this path shows the main card straight from cache.
                showNewMainCardView(cache.basicInfo, cache.trafficInfo, cert, presenter, param)
                return true
            } else {
                CcmLogger.i(
                    TAG,
                    "业主缓存信息存在，卡数据缓存不存在或者无效：${cache.basicInfo.trafficId}"
                )
            }
        }

        // Reached when the card status is anything other than REVIEWING or VALID, or when a VALID
        // card has no cached cert.
        return false
    }
    
    /**
     * 判断是否需要显示推荐城市弹窗
     * @param cityCodeArg 指定的城市代码参数
     * @param fromNetwork 重新查询返回的城市信息
     * @return 是否需要显示推荐弹窗
     */
    fun shouldShowRecommendCity(
        cityCodeArg: EntryPageCityOpenInfo,
        fromNetwork: EntryPageCityOpenInfo
    ): Boolean {
        // If the requested city and the network city are the same, the result is false no matter
        // what recommendCities holds. For example, both cityCodes equal to "A" gives false.
        if (cityCodeArg.cityCode == fromNetwork.cityCode) {
            CcmLogger.w(TAG, "指定城市和推荐城市一致，不可展示推荐弹窗")
            return false
        }
        
        // 检查是否有推荐城市
        return fromNetwork.recommendCities?.isNotEmpty() == true
    }

    /**
     * 显示推荐城市弹窗
     */
    fun showRecommendCityDialog(cityOpenInfo: EntryPageCityOpenInfo, onConfirm: () -> Unit, onDismissCallback: (() -> Unit)? = null) {
        // The same name is used in the title, in the click listeners and in the show event.
        val cityName = cityOpenInfo.cityName
        
        // The listeners are created before the dialog exists. The ObjectRef lets them read the
        // dialog later through ref.element, once build assigns it.
        val ref = Ref.ObjectRef<CJPayCommonDialog>()
        val builder = CJPayCommonDialog.DialogBuilder(context, R.style.CJPay_ActionSheetDialogWhiteTheme)
        // The city name fills two placeholders in the title format string.
        builder.setTitle(String.format(context.getString(R.string.cj_pay_ccm_dialog_recommend_title), cityName, cityName))
        builder.setTitleIsBold(true)
        builder.setLeftText(context.getString(R.string.ccm_ridecode_first_page_changecity_left_button))
        builder.setLeftIsBold(false)
        builder.setLeftColor(ContextCompat.getColor(context, R.color.CJPayThemeColor))
        builder.setLeftListener(RecommendCityLeftClickListener(ref, onDismissCallback, this, cityName))
        builder.setRightText(context.getString(R.string.ccm_ridecode_first_page_changecity_right_button))
        builder.setRightIsBold(true)
        builder.setRightColor(ContextCompat.getColor(context, R.color.CJPayMainBtnColorBlue))
        builder.setRightListener(RecommendCityRightClickListener(ref, onConfirm, this, cityName))

        // Assigned before show, so ref.element is already set if a listener fires. The built
        // dialog is then cast to the fade-animation type so it can be shown.
        ref.element = builder.build()
        
        (ref.element as CJPayFadeAnimationDialog?)?.show()
        
        // 上报推荐城市弹窗展示事件
        CcmEvent.trackRecommendCityShow(
            from = homeFragmentBridge.source,
            trafficId = cacheInfo?.basicInfo?.trafficId ?: "",
            status = getCurrentCardStatus(),
            pageFrom = homeFragmentBridge.pageFromName,
            newCity = cityName
        )
    }

    /**
     * Uses the same common parameters as the show event. trafficId falls back to an empty string
     * when cacheInfo is null, and status is -1 when no card is on screen.
     */
    fun trackChangeCityClick(newCity: String, buttonName: String) {
        CcmEvent.sendEvent("C_ridecode_first_page_changecity_pop_click", hashMapOf<String, Any>(
            "source" to homeFragmentBridge.source,
            "traffic_id" to (cacheInfo?.basicInfo?.trafficId ?: ""),
            "status" to getCurrentCardStatus(),
            "page_from" to homeFragmentBridge.pageFromName,
            "new_city" to newCity,
            "button_name" to buttonName
        ))
    }
    
    /**
     * Chooses the traffic to display for a city, or the no-service card when there is none. The
     * city name is pushed to the bridge first, so it updates even when there is no service.
     */
    fun handleCityOpenInfo(
        launchInfo: LaunchInfo,
        resp: QueryEntryResp,
        cityOpenInfo: EntryPageCityOpenInfo,
        targetTrafficId: String?,
        isFromCache: Boolean
    ) {
        homeFragmentBridge.updateCityName(cityOpenInfo.cityName)
        
        // 检查是否有可用的业主信息
        val recommendCities = cityOpenInfo.recommendCities?.takeIf { it.isNotEmpty() }
        // takeIf turns an empty list into null, so both null and empty lead to the no-service
        // card.
        if (recommendCities != null) {
            // Example: with recommendCities [t1, t2], a target of "t2" picks t2, a target of "t9"
            // falls back to t1, and a null target picks t1.
            val targetTraffic = if (targetTrafficId != null) {
                // 如果传入了trafficId，尝试在recommendCities中找到匹配的业主
                recommendCities.find { it.trafficId == targetTrafficId } ?: recommendCities.first()
            } else {
                // 如果没有传入trafficId，使用第一个业主
                recommendCities.first()
            }
            determineTraffic(
                launchInfo, resp, cityOpenInfo, targetTraffic, isFromCache
            )
        } else {
            // Passes the requested trafficId through, so the no-service report can still name it.
            showNoServiceCardView(launchInfo, targetTrafficId)
        }
    }

    /**
     *  确定业主卡展示
     */
    fun determineTraffic(
        launchInfo: LaunchInfo,
        resp: QueryEntryResp,
        cityOpenInfo: EntryPageCityOpenInfo,
        trafficInfo: EntryTrafficInfo,
        fromCache: Boolean
    ) {

        // Combines the traffic's identity with the city from cityOpenInfo. This becomes the basic
        // info used by the bridge, cacheInfo and the reports.
        val basicInfo = TrafficBasicInfo(
            trafficInfo.trafficId,
            trafficInfo.trafficName,
            cityOpenInfo.cityCode,
            cityOpenInfo.cityName
        )

        // Replaces any earlier cacheInfo (for example one set by restoreFromCache) with the fresh
        // network data for this traffic.
        cacheInfo = TrafficCacheInfo(
            basicInfo = basicInfo,
            trafficInfo = trafficInfo
        )

        homeFragmentBridge.updateTrafficInfo(basicInfo)
        homeFragmentBridge.updateCityName(cityOpenInfo.cityName)
        // Only the initial loading card is swapped for the ordinary loading card. Any other
        // visible card stays until the chosen card replaces it.
        if (cardViewManager.getCardView() is InitLoadingCardView) {
            showLoadingCardView()
        }
        homeFragmentBridge.updateCityOpenInfo(cityOpenInfo, trafficInfo)

        // The lambda runs at once when no registration hint applies. Otherwise it is handed to
        // RegInfoClickListener with the hint card, so the arrears check and the normal flow wait
        // for that card's confirm path.
        handleRegInfo(
            launchInfo = launchInfo,
            cityOpenInfo = cityOpenInfo,
            trafficInfo = trafficInfo,
            regInfo = resp.regInfo,
        ) { newLaunchInfo ->
            val arrearsInfo = resp.arrearsInfo
            // Built before the arrears check, so each branch below can fall back to the same
            // normal flow.
            val normalFlow = DetermineTrafficRiskAction(this, newLaunchInfo, cityOpenInfo, trafficInfo, resp, fromCache)
            // Precedence: a per-traffic arrears entry comes first. After that, the platform config
            // is picked by card state: no card uses noCardInfo, VALID uses openedInfo, REVIEWING
            // uses reviewingInfo. Any other status goes straight to the normal flow.
            if (arrearsInfo != null) {
                // 根据欠费信息展示卡片，它会拦截主卡片的展示
                val targetArrearInfo = arrearsInfo.arrearTrafficInfos?.get(trafficInfo.trafficId)
                // A showable per-traffic entry wins even when the platform config would also
                // apply. This traffic's cached info and cached cert are then dropped.
                if (arrearsInfo.arrearTrafficInfos != null && targetArrearInfo != null && targetArrearInfo.isShowable()) {
                    // 目标业主有欠费实体信息，优先显示
                    showArrearsCardView(newLaunchInfo, trafficInfo, targetArrearInfo)
                    // 清除业主管理器缓存
                    ccm.trafficCacheInfoManager.remove(trafficInfo.trafficId)
                    // 清除卡片密钥缓存
                    ccm.cardCertManager.remove(trafficInfo.trafficId)
                } else if (trafficInfo.card == null) {
                    // 没开通的场景，检查一下欠费卡片，有欠费展示欠费卡片
                    checkArrearsAndShow(
                        newLaunchInfo,
                        trafficInfo,
                        arrearsInfo.platformConfig?.noCardInfo,
                        normalFlow
                    )
                } else if (trafficInfo.card?.cardStatus == "VALID") {
                    // 已开通，检查一下欠费卡片
                    checkArrearsAndShow(
                        newLaunchInfo,
                        trafficInfo,
                        arrearsInfo.platformConfig?.openedInfo,
                        normalFlow
                    )
                } else if (trafficInfo.card?.cardStatus == "REVIEWING") {
                    // 正在审核，检查一下欠费卡片
                    checkArrearsAndShow(
                        newLaunchInfo,
                        trafficInfo,
                        arrearsInfo.platformConfig?.reviewingInfo,
                        normalFlow
                    )
                } else {
                    // Card statuses other than VALID or REVIEWING skip every arrears check.
                    normalFlow()
                }
            } else {
                // Without arrears info, the normal flow runs directly with the launch info from
                // the registration step.
                normalFlow()
            }
        }

        // Runs right after handleRegInfo returns, even while a registration hint is still waiting
        // for the user. The work is submitted to the IO pool and does not block the card choice.
        preloadPromotionImage(trafficInfo)
    }

    /**
     * Decides whether a registration hint card blocks the normal flow. callback receives the
     * launch info to continue with.
     */
    private fun handleRegInfo(
        launchInfo: LaunchInfo,
        cityOpenInfo: EntryPageCityOpenInfo,
        trafficInfo: EntryTrafficInfo,
        regInfo: EntryPageRegInfo?,
        callback: (LaunchInfo) -> Unit,
    ) {
        // With no registration info at all, the flow continues with the original launch info.
        if (regInfo == null) {
            callback.invoke(launchInfo)
            return
        }
        // Only the entry for this traffic counts; entries for other traffics are ignored.
        val regTrafficInfo = regInfo.regTrafficInfos?.find { it.trafficId == trafficInfo.trafficId }
        if (regTrafficInfo == null) {
            callback.invoke(launchInfo)
        } else if (regTrafficInfo.status == "no_suspended") {
            callback.invoke(launchInfo)
        } else {
            // "suspended_no_close" also drops this traffic's cached info and cert. Any other
            // status shows the hint without clearing caches.
            if (regTrafficInfo.status == "suspended_no_close") {
                ccm.trafficCacheInfoManager.remove(trafficInfo.trafficId)
                ccm.cardCertManager.remove(trafficInfo.trafficId)
            }
            // The hint card has two click paths. The first opens the registration page and tracks
            // the click with closeType 1. The second, RegInfoClickListener, carries callback, and
            // showRegHintCardView wraps it so the loading card shows first.
            showRegHintCardView(
                launchInfo,
                trafficInfo,
                regInfo,
                regTrafficInfo,
                {
                    jumpToRegPage(regInfo)
                    CcmEvent.trackRegClick(
                        from = homeFragmentBridge.source,
                        trafficId = trafficInfo.trafficId,
                        status = 3,
                        pageFrom = homeFragmentBridge.pageFromName,
                        closeType = 1,
                        regTime = regInfo.regTime,
                        description = context.getString(R.string.cj_pay_ccm_reg_go_complete)
                    )
                },
                RegInfoClickListener(
                    onLaunch = callback,
                    manager = this,
                    trafficInfo = trafficInfo,
                    regInfo = regInfo
                )
            )
        }
    }

    /**
     * 检查欠费卡片信息，如果欠费卡片可展示就展示，否则走后续流程回调
     */
    fun checkArrearsAndShow(
        launchInfo: LaunchInfo,
        trafficInfo: EntryTrafficInfo,
        showInfo: ArrearsShowInfo?,
        nextFlow: () -> Unit
    ) {
        // A null or non-showable info runs nextFlow. A showable one shows the arrears card, drops
        // this traffic's cached info and cert, and does not run nextFlow.
        if (showInfo != null && showInfo.isShowable()) {
            showArrearsCardView(launchInfo, trafficInfo, showInfo)
            // 清除业主管理器缓存
            ccm.trafficCacheInfoManager.remove(trafficInfo.trafficId)
            // 清除卡片密钥缓存
            ccm.cardCertManager.remove(trafficInfo.trafficId)
        } else {
            nextFlow.invoke()
        }
    }

    /**
     * 显示或隐藏Loading动画
     */
    fun showLoading(needShow: Boolean) {
        // The lambda's needShow parameter shadows the method's parameter, so it acts on the value
        // the helper passes in. It uses only that first argument.
        val loadingHandler: (Boolean, Boolean) -> Unit = { needShow, isError ->
            if (needShow) {
                CJPayDyBrandLoadingUtils.showOldLoading(context)
            } else {
                CJPayDyBrandLoadingUtils.hideLoading()
            }
        }
        // loadingInfo normally comes from the helper. When it is null, the JSON style from
        // buildSecurityLoadingStyle is passed instead.
        securityLoadingHelper?.showSecurityLoading(
            needShow,
            true,
            loadingHandler,
            ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL,
            loadingInfo ?: buildSecurityLoadingStyle()
        )
    }

    /**
     * Builds and shows the main code card. The presenter only becomes the manager's current one
     * once the card is actually displayed.
     */
    fun showNewMainCardView(
        basicInfo: TrafficBasicInfo,
        trafficInfo: EntryTrafficInfo,
        cert: CardCert,
        presenter: CardCertPresenter,
        param: LaunchParam
    ) {
        // The card width comes from the cert's code size for this context, so the layout matches
        // the code being drawn.
        val mainCardView = MainCardView(
            ccm = ccm,
            cardManager = this,
            context = context,
            source = homeFragmentBridge.source,
            pageFrom = homeFragmentBridge.pageFromName,
            isAloneMode = true,
            basicInfo = basicInfo,
            cardCertPresenter = presenter,
            cardWidth = cert.codeSize(context),
        )
        // The data is bound before the view goes to cardViewManager, so the card is filled when it
        // appears.
        mainCardView.showTrafficInfo(param, trafficInfo, cert)
        cardViewManager.showCardView(
            mainCardView,
            {
                // Set only in the success lambda, so cardCertPresenter always points to the
                // presenter of the main card actually on screen.
                cardCertPresenter = presenter
                // The code is on screen: entry/exit result pushes may come.
                registerTripActionEventListener()
                // 数字码卡片展示上报
                val creditSignNeedValue = ccm.cardCertStatus(param.launchInfo.flagFirst)
                val creditSignTimeStampValue = ccm.cardCertTimestamp(param.launchInfo.flagFirst)
                // isForeground is true when either launch flag is set.
                reportCardEvent(
                    cardStatus = mainCardView.getCardStatus(),
                    trafficId = basicInfo.trafficId,
                    reason = param.launchInfo.reason,
                    creditSignNeed = creditSignNeedValue,
                    timeStamp = creditSignTimeStampValue,
                    statusCode = 0,
                    isForeground = param.launchInfo.flagFirst || param.launchInfo.flagSecond
                )
            },
            NewMainCardAddFailedCallback()
        )
    }

    /**
     * Shows the registration hint card. Its confirm path always switches to the loading card
     * before the given confirmListener runs.
     */
    private fun showRegHintCardView(
        launchInfo: LaunchInfo,
        trafficInfo: EntryTrafficInfo,
        regInfo: EntryPageRegInfo,
        regTrafficInfo: RegTrafficInfo,
        callback: View.OnClickListener,
        confirmListener: View.OnClickListener,
    ) {
        val cardView = RegHintCardView(ccm, this, context)
        // The confirm listener is wrapped, so the loading card replaces the hint before
        // confirmListener runs.
        cardView.bindData(regInfo.regTime, regTrafficInfo, callback, View.OnClickListener {
            showLoadingCardView()
            confirmListener.onClick(it)
        })
        cardViewManager.showCardView(
            cardView,
            {
                // 数字码卡片展示上报
                val creditSignNeedValue = 1
                // This report uses a fixed creditSignNeed of 1 and the registration time as its
                // timestamp, not values from ccm.
                val creditSignTimeStampValue = regInfo.regTime
                reportCardEvent(
                    cardStatus = cardView.getCardStatus(),
                    trafficId = trafficInfo.trafficId,
                    reason = launchInfo.reason,
                    creditSignNeed = creditSignNeedValue,
                    timeStamp = creditSignTimeStampValue,
                    statusCode = 0,
                    isForeground = false
                )
            })
    }

    /**
     * 展示待开通卡片
     */
    fun showActivateServiceCardView(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo, trafficInfo: EntryTrafficInfo) {
        // The card also gets the bridge's source, page-from and city name, plus the launch info.
        val cardView = ActivateServiceCardView(ccm, this, context, homeFragmentBridge.source, homeFragmentBridge.pageFromName, homeFragmentBridge.cityName, launchInfo)
        cardView.bindData(
            cityCode = basicInfo.cityCode,
            cityName = basicInfo.cityName,
            trafficInfo = trafficInfo,
            activateClickListener = View.OnClickListener {
            // pageFrom is fixed to "ENTRY_PAGE" here, not taken from the bridge's pageFromName.
            val params = CcmActivateParams(
                trafficId = trafficInfo.trafficId,
                source = homeFragmentBridge.source,
                pageFrom = "ENTRY_PAGE",
                guideLogin = false
            ).apply {
                setTrafficName(trafficInfo.trafficName)
                setCityCode(basicInfo.cityCode)
                // 隐藏 kit 里自带的 dialog 阻拦逻辑
                setBanKeepDialog(true)
            }
            // Activation is handed to the bridge first, and the click event is sent afterwards.
            homeFragmentBridge.handleActivate(params)
            CcmEvent.sendEvent("C_ridecode_first_page_open_click",
                hashMapOf<String, Any>(
                    "status" to 0,
                    "source" to homeFragmentBridge.source,
                    "traffic_id" to trafficInfo.trafficId,
                    "page_from" to homeFragmentBridge.pageFromName
                )
            )
        })
        // The report uses ccm's credit-sign values keyed on flagFirst, the same way the main card
        // does.
        cardViewManager.showCardView(cardView, {
            // 数字码卡片展示上报
            val creditSignNeedValue = ccm.cardCertStatus(launchInfo.flagFirst)
            val creditSignTimeStampValue = ccm.cardCertTimestamp(launchInfo.flagFirst)
            reportCardEvent(
                cardStatus = cardView.getCardStatus(),
                trafficId = trafficInfo.trafficId,
                reason = launchInfo.reason,
                creditSignNeed = creditSignNeedValue,
                timeStamp = creditSignTimeStampValue,
                statusCode = 0,
                isForeground = launchInfo.flagFirst || launchInfo.flagSecond
            )
        })
    }

    /**
     * 展示欠费卡片
     */
    fun showArrearsCardView(
        launchInfo: LaunchInfo,
        trafficInfo: EntryTrafficInfo,
        showInfo: ArrearsShowInfo
    ) {
        // ArrearsClickListener receives this manager, the show info and the traffic, so it can act
        // back on the page.
        val cardView = ArrearsCardView(ccm, this, context)
        cardView.bindData(showInfo, ArrearsClickListener(showInfo, this, trafficInfo))
        cardViewManager.showCardView(cardView, {
            // 数字码卡片展示上报
            val creditSignNeedValue = if (ccm.lastRegInfo != null) 2 else 0
            // creditSignNeed is 2 when ccm has last registration info and 0 otherwise. The
            // timestamp is that info's regTime, or 0.
            val creditSignTimeStampValue = ccm.lastRegInfo?.regTime ?: 0L
            // Unlike the other cards, statusCode comes from the arrears show info.
            reportCardEvent(
                cardStatus = cardView.getCardStatus(),
                trafficId = trafficInfo.trafficId,
                reason = launchInfo.reason,
                creditSignNeed = creditSignNeedValue,
                timeStamp = creditSignTimeStampValue,
                statusCode = showInfo.statusCode,
                isForeground = false
            )
        })
    }

    /**
     * No traffic is chosen here, so a null target id is reported as an empty string.
     */
    private fun showNoServiceCardView(launchInfo: LaunchInfo, targetTrafficId: String?) {
        val cardView = NoServiceCardView(ccm, this, context)
        cardViewManager.showCardView(cardView, {
            // 数字码卡片展示上报
            reportCardEvent(
                cardStatus = cardView.getCardStatus(),
                trafficId = targetTrafficId ?: "",
                reason = launchInfo.reason,
                creditSignNeed = 0,
                timeStamp = 0L,
                statusCode = 0,
                isForeground = false
            )
        })
    }

    /**
     * 展示校验密码卡片
     */
    override fun bindCardWithCallback(
        launchInfo: LaunchInfo,
        basicInfo: TrafficBasicInfo,
        param: String?,
        success: () -> Unit
    ) {
        // Shows the password-check card. success is handed to the button handler, not called here.
        val verifyPwdCardView = VerifyPwdCardView(ccm,
                this, context, homeFragmentBridge.source, homeFragmentBridge.pageFromName, basicInfo)
        // param is parsed as VerifyPara JSON only when it is non-empty. A null or empty param
        // leaves verifyPara null and keeps every default text and image.
        val verifyPara = param.takeIf { !it.isNullOrEmpty() }?.let {
            GsonUtil.fromJson(it, VerifyPara::class.java)
        }
        // Each field overrides the default only when it is present and non-empty, so a partial
        // config changes only those parts.
        verifyPara?.let {
            it.imageUrl?.takeIf { it.isNotEmpty() }?.let {
                verifyPwdCardView.payGuardImage.load(it)
            }
            it.titleText?.takeIf { it.isNotEmpty() }?.let {
                verifyPwdCardView.titleView.text = it
            }
            it.subtitleText?.takeIf { it.isNotEmpty() }?.let {
                verifyPwdCardView.messageView.text = it
            }
            it.buttonText?.takeIf { it.isNotEmpty() }?.let {
                verifyPwdCardView.verifyButton.text = it
            }
        }
        // The debouncing listener guards against rapid repeat taps on the verify button.
        verifyPwdCardView.verifyButton.setDebouncingOnClickListener(
            VerifyPwdClickHandler(
                verifyPara = verifyPara,
                view = verifyPwdCardView,
                success = success
            )
        )
        // Reports through showCardWithStatus, which takes creditSignNeed from ccm.lastRegInfo.
        cardViewManager.showCardView(verifyPwdCardView, {
            showCardWithStatus(verifyPwdCardView.getCardStatus(), launchInfo, basicInfo)
        })
    }

    override fun showTrafficCard(
        scene: String,
        showReason: String,
        basicInfo: TrafficBasicInfo
    ) {
        // Drops this traffic's cached info and cached cert (passing true as the second argument)
        // before asking the page to relaunch without a full reload.
        ccm.trafficCacheInfoManager.remove(basicInfo.trafficId, true)
        ccm.cardCertManager.remove(basicInfo.trafficId, true)
        relaunchCcmInternal(scene, showReason, basicInfo, false)
    }

    fun relaunchCcmInternal(
        scene: String,
        showReason: String,
        basicInfo: TrafficBasicInfo,
        isFullReload: Boolean
    ) {
        // Only logs and forwards; the page decides how to reload the traffic.
        CcmLogger.i(TAG, "relaunchCcm，scene: $scene")
        homeFragmentBridge.showTrafficInfo(scene, showReason, basicInfo, isFullReload)
    }

    override fun showTrafficCardWithStyle(
        getCardCertScene: String,
        showReason: String,
        basicInfo: TrafficBasicInfo,
        statusCode: Int,
        isFullReload: Boolean
    ) {
        CcmLogger.i(TAG, "重新加载主卡片")
        // cacheInfo is volatile, so it is read once and the same snapshot is used in every branch
        // below.
        val originalInfo = cacheInfo
        // Without a cache, the page relaunches with the caller's showReason.
        if (originalInfo == null) {
            relaunchCcmInternal(
                scene = "10800",
                showReason = showReason,
                basicInfo = basicInfo,
                isFullReload = isFullReload
            )
        } else if (originalInfo.basicInfo.trafficId != basicInfo.trafficId) {
            // When the requested traffic differs from the cached one, the relaunch uses reason
            // "101" in place of the caller's showReason.
            CcmLogger.i(TAG, "需要重新展示的业主和当前业主不一致，重新展示主卡片失败")
            relaunchCcmInternal(
                scene = "10800",
                showReason = "101",
                basicInfo = basicInfo,
                isFullReload = isFullReload
            )
        } else {
            val cardInfo = originalInfo.trafficInfo.card
            // A cached traffic without card info also relaunches with reason "101" instead of
            // requesting a cert.
            if (cardInfo == null) {
                CcmLogger.w(TAG, "CardInfo为空，不符合预期")
                relaunchCcmInternal(
                    scene = "10800",
                    showReason = "101",
                    basicInfo = basicInfo,
                    isFullReload = isFullReload
                )
                return
            }
            // Timed before the loading card is shown, so the launch info covers the whole reload.
            val startTime = SystemClock.elapsedRealtime()
            showLoadingCardView()
            val presenter = createCardCertPresenter(
                basicInfo = basicInfo,
                card = cardInfo
            )
            // Set at once here, before the cert request completes, unlike showNewMainCardView,
            // which sets it only after display.
            cardCertPresenter = presenter
            val launchInfo = LaunchInfo(
                startTime,
                showReason,
                false,
                true
            )
            // statusCode goes in twice: as retryTime to the request and as codeRefreshReason to
            // RelaunchMainCardCallback, along with the cache snapshot taken above.
            presenter.requestCardCert(
                entryType = getCardCertScene,
                launchInfo = launchInfo,
                loadingAnimationStart = true,
                loadingAnimationEnd = 0,
                retryTime = statusCode,
                callback = RelaunchMainCardCallback(
                    codeRefreshReason = statusCode,
                    manager = this,
                    basicInfo = basicInfo,
                    cacheInfo = originalInfo,
                    cardCertPresenter = presenter,
                    launchInfo = launchInfo
                )
            )
        }
    }

    override fun loadGoRidePromotions(
        promotions: GoRidePromotions,
        callback: TypedCallback<Long>
    ) {
        // Delegates straight to the bridge; the callback receives a Long result.
        homeFragmentBridge.loadGoRidePromotions(promotions, callback)
    }

    fun jumpToRegPage(regInfo: EntryPageRegInfo) {
        // With a null URL, the user gets a toast and no page opens.
        val regUrl = regInfo.regUrl
        if (regUrl == null) {
            CcmLogger.w(TAG, "补登URL为 null")
            CcmUI.showToast(context, R.string.ccm_ridecode_first_page_null_happen_to_web)
            return
        }
        CcmLogger.i(TAG, "跳转到补登页面")
        // RegLoginResultLogger receives the result of the opened page.
        CcmHybrid.openRegPage(context, regUrl, RegLoginResultLogger())
    }
    
    /**
     * 预加载首页优惠活动图片
     */
    private fun preloadPromotionImage(trafficInfo: EntryTrafficInfo) {
        // Submitted to the IO pool, so image loading stays off the caller's thread.
        CJPool.executeIO(PromotionImagePreloader(trafficInfo))
    }

    /**
     * Every presenter gets the bridge's current source and page-from plus this manager, so it can
     * call the manager's card methods back.
     */
    fun createCardCertPresenter(basicInfo: TrafficBasicInfo, card: CardInfo): CardCertPresenter {
        return CardCertPresenter(
            context = context,
            from = homeFragmentBridge.source,
            pageFrom = homeFragmentBridge.pageFromName,
            ccm = ccm,
            basicInfo = basicInfo,
            card = card,
            homeCardManager = this
        )
    }

    /**
     * With the default true, the fragment is refreshed before the initial loading card is shown.
     */
    fun showInitLoadingCardView(clearTrafficExtInfo: Boolean = true) {
        CcmLogger.d(TAG, "showInitLoadingCardView，clearTrafficExtInfo：$clearTrafficExtInfo")
        if (clearTrafficExtInfo) {
            homeFragmentBridge.refreshFragment()
        }
        cardViewManager.showCardView(InitLoadingCardView(ccm, this, context))
    }

    override fun onResume() {
        cardViewManager.onResume()
    }

    override fun onPause() {
        cardViewManager.onPause()
    }

    override fun hideGoRidePromotion() {
        homeFragmentBridge.hideGoRidePromotion()
    }

    override fun getTrafficBasicInfo(): TrafficBasicInfo? {
        return cacheInfo?.basicInfo
    }

    /**
     * Returns -1 when no card view is shown.
     */
    fun getCurrentCardStatus(): Int {
        return cardViewManager.getCardView()?.getCardStatus() ?: -1
    }

    /**
     * Shown with no success callback, so no display event is reported for the loading card.
     */
    fun showLoadingCardView() {
        CcmLogger.d(TAG, "showLoadingCardView")
        val loadingCardView = LoadingCardView(ccm, this, context)
        cardViewManager.showCardView(loadingCardView)
    }

    /**
     * 注册行程动作事件监听，已注册时不重复注册
     */
    override fun registerTripActionEventListener() {
        // The elvis keeps an existing listener, so repeated calls from each main-card display
        // register only once.
        tripActionListener = tripActionListener ?: run {
            val listener = TripActionEventListener(this)
            CcmLogger.i(TAG, "did registerTripActionEventListener")
            CcmByteSyncEventCenter.register("TripActionNotify", listener)
            listener
        }
    }

    /**
     * Produces {"loading_style_info":{"loading_style":"breathe","version":"StandardV1"}}.
     */
    private fun buildSecurityLoadingStyle(): String {
        val loadingStyleInfoJson = JSONObject().apply {
            put("loading_style_info", JSONObject().apply {
                put("loading_style", "breathe")
                put("version", "StandardV1")
            })
        }
        return loadingStyleInfoJson.toString()
    }

    override fun onDestroy() {
        // The cards are destroyed first, then the push listener is unregistered and the loading
        // helper released.
        cardViewManager.onDestroy()

        CcmLogger.i(TAG, "unregisterTripActionEventListener")
        // Clearing the field lets a later registerTripActionEventListener call register again.
        tripActionListener?.let {
            CcmByteSyncEventCenter.unregister("TripActionNotify", it)
            tripActionListener = null
        }

        securityLoadingHelper?.release()
    }

    /**
     * basicInfo may be null, and then the report uses an empty traffic id.
     */
    fun showBlackListCardView(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo?) {
        val cardView = BlackListCardView(ccm, this, context)
        cardViewManager.showCardView(cardView, {
            // 数字码卡片展示上报
            reportCardEvent(
                cardStatus = cardView.getCardStatus(),
                trafficId = basicInfo?.trafficId ?: "",
                reason = launchInfo.reason,
                creditSignNeed = if (ccm.lastRegInfo != null) 2 else 0,
                timeStamp = ccm.lastRegInfo?.regTime ?: 0L,
                statusCode = 0,
                isForeground = false
            )
        })
    }

    /**
     * Opens the registration page and tracks it with closeType 2 and the caller's resultCode as
     * status. The trafficId comes from cacheInfo, or is empty.
     */
    override fun showEntryPageCard(resultCode: Int, regInfo: EntryPageRegInfo) {
        jumpToRegPage(regInfo)
        CcmEvent.trackRegClick(homeFragmentBridge.source, cacheInfo?.basicInfo?.trafficId ?:"", resultCode, homeFragmentBridge.pageFromName, 2, regInfo.regTime, "补充站点信息")
    }

    /**
     * Clears the device certs, every cached traffic and every card cert before showing the
     * blacklist card.
     */
    override fun bindLaunchCard(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo) {
        ccm.deviceCertManager.clear()
        ccm.trafficCacheInfoManager.clearAll()
        ccm.cardCertManager.clear()
        showBlackListCardView(launchInfo, basicInfo)
    }

    /**
     * Shows nothing; it only reports, taking creditSignNeed and timestamp from ccm.lastRegInfo.
     */
    fun showCardWithStatus(cardStatus: Int, launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo) {
        reportCardEvent(
            cardStatus = cardStatus,
            trafficId = basicInfo.trafficId,
            reason = launchInfo.reason,
            creditSignNeed = if (ccm.lastRegInfo != null) 2 else 0,
            timeStamp = ccm.lastRegInfo?.regTime ?: 0L,
            statusCode = 0,
            isForeground = false
        )
    }

    /**
     * The retry listener wraps the caller's clickListener together with this manager, the traffic
     * and the card itself.
     */
    override fun bindLaunchCardOnClick(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo, clickListener: View.OnClickListener) {
        val cardView = CodeRunOutCardView(ccm, this, context)
        cardView.setRetryButtonClickListener(CodeRunOutClickListener(clickListener, this, basicInfo, cardView))
        cardViewManager.showCardView(cardView, {
            showCardWithStatus(cardView.getCardStatus(), launchInfo, basicInfo)
        })
    }

    /**
     * Same wiring as bindLaunchCardOnClick, but for the invalid-cert card.
     */
    override fun bindLaunchCardWithClick(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo, clickListener: View.OnClickListener) {
        val cardView = CertInvalidCardView(ccm, this, context)
        cardView.setRetryButtonClickListener(CertInvalidClickListener(clickListener, this, basicInfo, cardView))
        cardViewManager.showCardView(cardView, {
            showCardWithStatus(cardView.getCardStatus(), launchInfo, basicInfo)
        })
    }

    /**
     * Shows the under-review card. Its button asks the server to revoke the pending close.
     */
    fun showUnderReviewCardView( launchInfo: LaunchInfo, trafficInfo: EntryTrafficInfo, cardInfo: CardInfo, title: String?) {
        val cardView = UnderReviewCardView(ccm, this, context)
        cardView.bindData(title, View.OnClickListener {
            // Without a network, only a toast is shown and no request is sent.
            if (!CJPayBasicUtils.isNetworkAvailable(context)) {
                CcmUI.showToast(context, R.string.ccm_ridecode_unknown_error)
            } else {
                // Loading is shown before the post. RevokeCloseCallback receives this manager and
                // the card info.
                showLoading(true)
                val params = RevokeCloseReq(
                    cardId = cardInfo.cardID,
                    base = ToCBase.buildParams()
                )
                CcmNetworkManager.post("18001", "ccm/v1/toc/user/RevokeCloseCCM", params, CcmBaseResp::class.java, RevokeCloseCallback(this, cardInfo))
            }

            // The click event is sent whether or not the network was available.
            CcmEvent.sendEvent("C_ridecode_first_page_withdraw_click",
                hashMapOf<String, Any>(
                    "source" to homeFragmentBridge.source,
                    "traffic_id" to trafficInfo.trafficId,
                    "status" to 9,
                    "page_from" to homeFragmentBridge.pageFromName,
                    )
            )
        })
        // The report uses ccm's credit-sign values keyed on flagFirst, as the activate card does.
        cardViewManager.showCardView(cardView, {
            // 数字码卡片展示上报
            val creditSignNeedValue = ccm.cardCertStatus(launchInfo.flagFirst)
            val creditSignTimeStampValue = ccm.cardCertTimestamp(launchInfo.flagFirst)
            reportCardEvent(
                cardStatus = cardView.getCardStatus(),
                trafficId = trafficInfo.trafficId,
                reason = launchInfo.reason,
                creditSignNeed = creditSignNeedValue,
                timeStamp = creditSignTimeStampValue,
                statusCode = 0,
                isForeground = launchInfo.flagFirst || launchInfo.flagSecond
            )
        })
    }

    /**
     * Fills the card from the server's command; the retry path wraps the caller's clickListener.
     */
    override fun bindCertCard(launchInfo: LaunchInfo, basicInfo: TrafficBasicInfo, cmd: CardCertServerRetCmd, clickListener: View.OnClickListener) {
        val cardView = ServerRetConfigCardView(ccm, this, context)
        val retryListener = ServerRetConfigClickListener(clickListener, this, basicInfo)
        cardView.titleText.text = cmd.mainTitle
        cardView.descriptionText.text = cmd.subTitle
        // A null or empty button title falls back to the default retry string.
        val buttonText = cmd.buttonTitle.takeIf { !it.isNullOrEmpty() } ?: cardView.context.getString(R.string.cj_pay_ccm_retry)
        cardView.retryButton.text = buttonText
        cardView.retryButton.setDebouncingOnClickListener(
            RetryClickFunction(retryListener)
        )
        cardViewManager.showCardView(cardView, {
            showCardWithStatus(cardView.getCardStatus(), launchInfo, basicInfo)
        })
    }

    /**
     * Adds the bridge's source, page-from and city name to every card report, so callers pass only
     * card-specific values.
     */
    fun reportCardEvent(
        cardStatus: Int,
        trafficId: String,
        reason: String,
        creditSignNeed: Int,
        timeStamp:Long,
        statusCode: Int,
        isForeground: Boolean
    ) {
        CcmEvent.reportCardEvent(
            source = homeFragmentBridge.source,
            trafficId = trafficId,
            cardStatus = cardStatus,
            pageFrom = homeFragmentBridge.pageFromName,
            cityName = homeFragmentBridge.cityName,
            reason = reason,
            creditSignNeed = creditSignNeed,
            timestamp = timeStamp,
            statusCode = statusCode,
            isForeground = isForeground
        )
    }

    /**
     * The same activity as context, exposed under another name.
     */
    val activity: Activity get() = context

    /** The home page, as the trip-action push and the cards' events reach it. */
    val tripPageBridge: TripPageBridge get() = TripPageBridge(homeFragmentBridge)

    /**
     * Reads source and page-from from the bridge on every access. The getter above builds a new
     * instance each time it is read.
     */
    class TripPageBridge(private val bridge: IHomeFragmentBridge) {
        val source: String get() = bridge.source
        val pageFrom: String get() = bridge.pageFromName

        fun preRender(info: TripPageInfo) = bridge.preRenderTripPage(info)
    }

    /** The launch parameters of the home page (city, session). */
    val params: IHomeFragmentBridge get() = homeFragmentBridge

    /**
     * The card view manager under another name.
     */
    val cardHost: IHomeCardViewManager get() = cardViewManager

    /** The host event an error card's retry sends, with the page's common parameters. */
    val homeInfo: HomeInfo
        get() = HomeInfo(
            "C_ridecode_first_page_retry_click",
            mapOf("source" to homeFragmentBridge.source, "page_from" to homeFragmentBridge.pageFromName)
        )

    /**
     * Read-only carrier. The homeInfo getter builds a new one on each access.
     */
    class HomeInfo(val hostEventName: String, val extraCommonParams: Map<String, Any?>)

    /** The first loading card, before the page knows what to show. */
    fun showLoading() = showInitLoadingCardView()

    /**
     * Aliases for the lifecycle hooks.
     */
    fun resumeCards() = onResume()

    fun pauseCards() = onPause()

    fun release() = onDestroy()

    /**
     * Only logs; no state is reset.
     */
    override fun onCardRemoved() {
        CcmLogger.i(TAG, "main card removed")
    }

    /** A new code is on screen: the after-check (risk check, then the cert pre-updates) runs for its cert. */
    override fun onQrCodeRefreshed() {
        // Returns early when there is no main card, or when the card has no current cert or no
        // launch info.
        val mainCard = cardViewManager.mainCardView ?: return
        val cert = mainCard.currentCert ?: return
        val launchInfo = mainCard.launchInfo ?: return
        // A new presenter is created for each refresh and bound to the card that is on screen now.
        val presenter = AfterCheckPresenter(context, ccm, launchInfo, mainCard.basicInfo, this, mainCard)
        // The after-check runs on the IO pool for the cert read above.
        CJPool.executeIO(AfterCheckPresenter.AfterCheckRunnable(presenter, cert))
    }

    companion object {
        /**
         * Tag used by every log call in this class.
         */
        private const val TAG = "CcmHomeCardManager"
    }
}
