/*
 * Builds and runs the main card: it inflates one layout with a title, three Lynx slots, a QR code
 * view, a service list and a discount summary, then drives QR code generation. Data enters through
 * showTrafficInfo, which fills every section and starts updateQrCode with the cert it is given.
 * Later refreshes come through refreshQrCode, which asks the cert presenter for a cert and then
 * either generates again or takes the failure path. updateQrCode picks a protocol from the cert
 * and hands an UpdateQrCodeCallback this view, which the callback reaches through the public
 * members near the end. Volatile flags and the timed refresh task are shared between those
 * callbacks and the lifecycle hooks.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.dp2px
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.R
import com.bytedance.caijing.sdk.biz.ccm.TrafficNameProcessor
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.CcmCode
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.CustomStandardProtocol
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.DynamicScriptProtocol
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.IGenerateProtocol
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.TransportDepProtocol
import com.bytedance.caijing.sdk.biz.ccm.event.ActivityInfo
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IAloneCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.DiscountSegmentItem
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageServiceItem
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.CardCertCallback
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.ICardCertPresenter
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.discount.DiscountSegmentView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.discount.DiscountSumView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.IRefreshQrCodeBridge
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.QrCodeView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.service.CouponServiceItemView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.service.CreditServiceItemView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.service.DefaultServiceItemView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.service.ServiceItemView
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.caijing.sdk.biz.ccm.lynx.LynxCardLoader
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor fixes the card's context. source and pageFrom go into the click events and
 * reports, and isAloneMode goes only into reportQrCodeRefresh. basicInfo supplies the traffic id
 * and brand data, cardCertPresenter supplies certs and gets this view as its listener in init, and
 * cardWidth sets the QR image size.
 */
class MainCardView constructor(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context,
    private val source: String,
    private val pageFrom: String,
    private val isAloneMode: Boolean,
    val basicInfo: TrafficBasicInfo,
    val cardCertPresenter: ICardCertPresenter,
    cardWidth: Int
) : AbsCardView(ccm, cardManager, context), IAloneCardView, IRefreshQrCodeBridge {

    @Volatile
    private var refreshTask: Runnable? = null

    /**
     * Holds the cert behind the code on screen. It is replaced when a generation run starts and
     * again by updateCardCert; others can read it but only this class sets it.
     */
    @Volatile
    var currentCert: CardCert? = null
        private set

    /**
     * True while the code loop must not go on. It starts true, updateQrCode clears it as a run
     * begins, and requestRefresh sets it again; it is exposed as loopRefreshStopped.
     */
    @Volatile
    private var codeRefreshPending = true

    /**
     * Set by onDestroy or onRemoved and never cleared; after that, refreshQrCode and updateQrCode
     * return early.
     */
    @Volatile
    private var destroyed = false

    /**
     * Follows onShow and onHide; it is read only through isViewVisible.
     */
    @Volatile
    private var pageVisible = false

    /**
     * Set by onHide and never reset in this class, so every onShow after the first hide asks for a
     * refresh.
     */
    @Volatile
    private var needRefreshOnShow = false

    /**
     * Request context for refreshes, set in showTrafficInfo; refreshQrCode logs a warning and
     * gives up while it is null.
     */
    @Volatile
    var launchInfo: LaunchParam.LaunchInfo? = null

    /**
     * Latest traffic data stored by showTrafficInfo; no method here reads it back.
     */
    var trafficInfo: EntryTrafficInfo? = null

    /**
     * Numbers generation runs. Each updateQrCode takes the incremented value and passes it to
     * UpdateQrCodeCallback, so the first three runs get 1, 2 and 3.
     */
    val generateCounter = AtomicInteger(0)

    private val lynxTitleTopContainer: FrameLayout

    private val qrCardTitle: TextView

    private val lynxTitleBottomContainer: FrameLayout

    /**
     * Public so the generation callbacks can drive it; init sets its bridge to this view.
     */
    val qrCodeView: QrCodeView

    private val lynxCodeBottomContainer: FrameLayout

    private val serviceListContainer: LinearLayout

    private val discountSumView: DiscountSumView

    /**
     * Promotion summary read by the service click events and reportQrCodeRefresh; it stays empty
     * until updateActivityInfo finds a promotion.
     */
    private var activityInfo: String = ""
    private var activityType: String = ""

    /**
     * Built on first access. The load path and the remove path in showTrafficInfo, and both
     * teardown hooks, all go through it.
     */
    private val lynxLoader by lazy { LynxCardLoader() }

    /**
     * Inflates into this view itself, so each findViewById below searches the new layout. The
     * fields are assigned in layout order before setListener runs.
     */
    init {
        LayoutInflater.from(context).inflate(
            R.layout.ccm_layout_main_card, this
        )

        lynxTitleTopContainer = findViewById(R.id.container_lynx_title_top)

        qrCardTitle = findViewById(R.id.txt_qrcode_card_title)

        lynxTitleBottomContainer = findViewById(R.id.container_lynx_title_bottom)

        qrCodeView = findViewById(R.id.view_qr_code)
        qrCodeView.bridge = this
        // Makes the QR image square at cardWidth, so a cardWidth of 500 gives 500 by 500; this is
        // skipped if the image has no layout params.
        qrCodeView.qrCodeImage.layoutParams?.let {
            it.width = cardWidth
            it.height = cardWidth
            qrCodeView.qrCodeImage.invalidate()
        }

        // logo是二维码的14%
        val logoWidth = (cardWidth * 0.14f).toInt()
        // The logo side is 14% of cardWidth, truncated by toInt: 500 gives 70, and 333 gives 46
        // (from 46.62).
        qrCodeView.logoLayout.layoutParams?.let {
            it.width = logoWidth
            it.height = logoWidth
            qrCodeView.logoLayout.invalidate()
        }

        lynxCodeBottomContainer = findViewById(R.id.container_lynx_qrcode_bottom)

        serviceListContainer = findViewById(R.id.container_service_list)

        discountSumView = findViewById(R.id.view_discount_sum)

        findViewById<View>(R.id.view_reg_banner_hint)

        // 添加监听
        this.cardCertPresenter.setListener(this)
    }

    /**
     * Stops the loop without starting a code. It marks a refresh as pending, so loopRefreshStopped
     * reads true, then drops the timed task.
     */
    override fun requestRefresh(reason: String) {
        codeRefreshPending = true
        cancelRefreshTask(reason)
    }

    /**
     * The raw name passes through TrafficNameProcessor.process before it is shown.
     */
    fun updateTitle(title: String?) {
        qrCardTitle.text = TrafficNameProcessor.process(title)
    }

    override fun getCardType() = 256

    override fun getCardStatus() = 1

    /**
     * Logs the reason on every call, even with no task. Only a non-null task is removed from
     * CJPool and cleared.
     */
    private fun cancelRefreshTask(reason: String?) {
        CcmLogger.e(
            TAG,
            "移除定时刷码任务，原因：$reason"
        )
        refreshTask?.let {
            CJPool.remove(it, true)
            refreshTask = null
            CcmLogger.e(TAG, "移除定时任务成功")
        }
    }

    /**
     * Refresh entry used from outside and by onShow. It returns early when the card is destroyed,
     * when a run is in progress and force is false, or before showTrafficInfo has set launchInfo.
     * Otherwise it asks the presenter for a cert: success goes to updateQrCode with the returned
     * certInfo, and failure goes to refreshQrCodeFail.
     */
    override fun refreshQrCode(
        scene: String,
        type: Int,
        reason: Int,
        force: Boolean
    ) {
        CcmLogger.e(
            TAG,
            "外部触发刷码，scene: $scene, type：$type, reason: $reason"
        )
        if (destroyed) {
            CcmLogger.w(
                TAG,
                "卡片已经被销毁，忽略此次刷码请求"
            )
            return
        }
        // 如果码正在刷新中，忽略此次刷码请求
        if (qrCodeView.isRefreshing && !force) {
            CcmLogger.e(
                TAG,
                "码正在刷新中，忽略此次刷码请求"
            )
            return
        }

        // 获取码请求信息
        val launchInfo = this.launchInfo
        // The volatile field is read once into a local, so this null check also covers the value
        // that the callbacks below capture.
        if (launchInfo == null) {
            CcmLogger.w(
                TAG,
                "LaunchInfo信息为空，不符合预期：" +
                        Log.getStackTraceString(Throwable())
            )
            return
        }
        // 获取卡证书信息
        cardCertPresenter.getCardCert(
            "14003",
            launchInfo, true,
            type, reason, object : CardCertCallback {
                override fun onSuccess(cardCert: CardCert, certInfo: LaunchParam.CardCertInfo) {
                    updateQrCode(launchInfo, basicInfo, cardCert, certInfo)
                }

                override fun onFail(cardCert: CardCert) {
                    refreshQrCodeFail(launchInfo, cardCert)
                }
            }
        )
    }

    /**
     * The whole update runs through CJPool.runOnUIThread. launchInfo is stored first so
     * refreshQrCode can proceed afterwards. updateActivityInfo runs before reportQrCodeRefresh
     * reads activityType and activityInfo at the end.
     */
    fun showTrafficInfo(
        launchParam: LaunchParam,
        trafficInfo: EntryTrafficInfo,
        cardCert: CardCert
    ) {
        CJPool.runOnUIThread {
            launchInfo = launchParam.launchInfo
            this.trafficInfo = trafficInfo

            // 更新标题
            updateTitle(trafficInfo.trafficName)
            // 更新运营活动信息
            updateActivityInfo(trafficInfo)

            // 更新服务列表
            updateServiceList(basicInfo, trafficInfo.serviceList)
            // 渲染Lynx卡片
            if (trafficInfo.lynxCards != null) {
                // With Lynx data, each of the three slots is loaded; without it,
                // bindLynxContainers removes the loader's card from the same three slots.
                loadLynxCards(basicInfo, trafficInfo)
            } else {
                bindLynxContainers()
            }

            // 更新二维码Logo
            updateQrCodeLogo(trafficInfo)
            // 开始二维码生码逻辑
            updateQrCode(
                launchParam.launchInfo, basicInfo, cardCert,
                launchParam.cardCertInfo
            )

            // 更新折扣信息
            updateDiscount(trafficInfo)
            showRegBannerHint()

            // 营销信息
            val promotionInfo = trafficInfo.promotionInfo
            val promotions = promotionInfo?.goRidePromotions
            // A promotion counts only if show is true and locations is non-empty; reporting then
            // passes to ShowTrafficInfoCallback. A promotion with show true and an empty location
            // list takes the else branch and is reported here with no error.
            if (promotions?.show == true && promotions.locations?.isNotEmpty() == true) {
                // 优先展示营销消息
                cardManager.loadGoRidePromotions(promotions, ShowTrafficInfoCallback(this, launchParam, trafficInfo))
            } else {
                CcmLogger.d(
                    TAG,
                    "无营销数据"
                )
                reportQrCodeRefresh(
                    launchParam.launchInfo, trafficInfo,
                    null
                )
            }
        }
    }

    /**
     * Rebuilds the list from scratch: old rows are removed first, so a null or empty list leaves
     * the container empty. The row class follows adCode: CREDIT and COUPON each have their own,
     * and anything else gets the default. The click lambda reads activityType and activityInfo
     * when clicked, not when built, so it reports the latest values.
     */
    fun updateServiceList(
        basicInfo: TrafficBasicInfo,
        serviceList: List<EntryPageServiceItem>?
    ) {
        serviceListContainer.removeAllViews()
        serviceList?.forEachIndexed { index, item ->
            val clickListener = {
                val params = HashMap<String, Any>()
                params["source"] = source
                params["traffic_id"] = basicInfo.trafficId
                params["status"] = 1
                params["page_from"] = pageFrom
                params["activity_type"] = activityType
                params["activity_info"] = activityInfo
                params["button_name"] = item.title
                CcmEvent.onEvent("C_ridecode_first_page_ride_click", params)
            }
            val serviceItem: ServiceItemView = when (item.adCode) {
                "CREDIT" -> {
                    CreditServiceItemView(context, clickListener)
                }

                "COUPON" -> {
                    CouponServiceItemView(context, clickListener)
                }

                else -> {
                    DefaultServiceItemView(context, clickListener)
                }
            }
            // Each row gets a divider except the first, and fills its width with wrap-content
            // height.
            serviceItem.imageView.loadCommonImage(item.icon)
            serviceItem.titleView.text = item.title
            // 首个不展示分割线
            if (index == 0) {
                serviceItem.dividerView.visibility = View.GONE
            }
            serviceItem.updateServiceItemModel(item)
            serviceItem.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // 添加到父容器
            serviceListContainer.addView(serviceItem)
        }
    }

    /**
     * The loader is initialized with the traffic and brand data, then three loadLynxCard calls
     * each pair a position key with one container. bindLynxContainers uses the same pairs for
     * removal.
     */
    fun loadLynxCards(
        basicInfo: TrafficBasicInfo,
        trafficInfo: EntryTrafficInfo
    ) {
        // 初始化加载器
        lynxLoader.initDataIfNeeded(
            trafficInfo.trafficId,
            trafficInfo.trafficName, trafficInfo.trafficType,
            basicInfo.trafficBrand, basicInfo.trafficMode
        )
        lynxLoader.loadLynxCard(
            context, trafficInfo.lynxCards,
            "EntryPageOpenedTopOfTitle",
            lynxTitleTopContainer
        )
        lynxLoader.loadLynxCard(
            context, trafficInfo.lynxCards,
            "EntryPageOpenedBottomOfTitle",
            lynxTitleBottomContainer
        )
        lynxLoader.loadLynxCard(
            context, trafficInfo.lynxCards,
            "EntryPageOpenedBottomOfCode",
            lynxCodeBottomContainer
        )
    }

    /**
     * Passes the banner view id to bindRegBannerHint from the base class.
     */
    fun showRegBannerHint() {
        bindRegBannerHint(R.id.view_reg_banner_hint)
    }

    /**
     * Does nothing if the QR view has no logo image or no FrescoGifService is registered. A null
     * logoUrl is passed on as an empty string.
     */
    fun updateQrCodeLogo(trafficInfo: EntryTrafficInfo) {
        val logoUrl = trafficInfo.logoUrl
        qrCodeView.logoImage?.let { logoImage ->
            CJServiceManager.getService(FrescoGifService::class.java)
                ?.loadImage(logoImage, logoUrl.orEmpty()) {}
        }
    }

    /**
     * Starts one generation run. The page-shown event and the task cancel happen even on a
     * destroyed view. After the destroyed check, the method caches the cert, clears
     * codeRefreshPending, numbers the run, starts the animation and records
     * key_start_generate_code, the mark that reportGenerateSuccess measures the later phases from.
     * If useScript is 1, the dynamic script protocol is used. Otherwise codeType "1" or "2" picks
     * the protocol; any other value goes straight to callback.onError and no protocol runs.
     */
    private fun updateQrCode(
        launchInfo: LaunchParam.LaunchInfo,
        basicInfo: TrafficBasicInfo,
        cardCert: CardCert,
        cardCertInfo: LaunchParam.CardCertInfo
    ) {
        CcmEvent.reportQrCodePageShown(
            source, basicInfo.trafficId,
            pageFrom, cardCertInfo.type, cardCertInfo.reason
        )
        // Any earlier timed refresh is dropped before a new run, so the old timer cannot fire
        // during it.
        cancelRefreshTask("开始新的生码逻辑")
        // 已经被销毁，停止生码
        if (destroyed) {
            CcmLogger.w(
                TAG,
                "View已经被销毁，终止生码"
            )
            return
        }

        // 缓存当前卡证书
        currentCert = cardCert
        // 重置刷码标记
        codeRefreshPending = false

        // 生码开始时间戳
        val startTimestamp = SystemClock.elapsedRealtime()
        // incrementAndGet gives each run a distinct, rising number even when runs start on
        // different threads.
        val currentGenerateCount = generateCounter.incrementAndGet()
        CcmLogger.e(
            TAG,
            "开始生码 " + currentGenerateCount +
                    ", type：" + cardCertInfo.type + ", reason: " + cardCertInfo.reason
        )
        CcmLogger.d(
            TAG,
            "开始生码 剩余次数：" + cardCert.remainingUseCount
        )

        // 显示动画
        qrCodeView.isRefreshing = true
        // isRefreshing is set just above, before the animation is posted. A refreshQrCode arriving
        // in between already sees the run as busy.
        CJPool.runOnUIThread { qrCodeView.startRefreshAnim() }

        // 记录准备生码的时间戳
        cardCertInfo.record("key_start_generate_code")
        // The generation's outcome: the QR drawn from the code value, the cert use spent, the
        // reports, and the next timed refresh.
        val callback = UpdateQrCodeCallback(
            currentGenerateCount, cardCertInfo, startTimestamp, this, launchInfo, cardCert, basicInfo
        )

        // 选择生码协议
        val protocol: IGenerateProtocol?
        if (cardCert.useScript == 1) {
            protocol = DynamicScriptProtocol()
        } else {
            protocol = when (cardCert.codeType) {
                "1" -> CustomStandardProtocol()
                "2" -> TransportDepProtocol()
                else -> null
            }
            // Only the non-script branch marks the script phase ended at this point; the script
            // protocol branch leaves that mark to its own path.
            cardCertInfo.markScriptEnd()
        }
        if (protocol == null) {
            callback.onError(
                ErrorInfo(
                    "130000",
                    "gen code protocol not found, useScript: " + cardCert.useScript +
                            ", codeType: " + cardCert.codeType
                )
            )
            return
        }
        protocol.generate(ccm, basicInfo, cardCertInfo, cardCert, callback)
    }

    /**
     * Sends per-phase durations in order: cert fetch, wait before generation, script, code value,
     * QR bitmap and render. Each phase after the first lies between two consecutive certInfo keys.
     * The remaining count is reported as remainingUseCount minus one, so a cert with 5 uses left
     * reports 4.
     */
    fun reportGenerateSuccess(
        launchInfo: LaunchParam.LaunchInfo,
        basicInfo: TrafficBasicInfo,
        cardCert: CardCert,
        certInfo: LaunchParam.CardCertInfo,
        result: CcmCode
    ) {
        val timeUseMap = LinkedHashMap<String, Long>()
        // A missing key casts to null and the cert phase is reported as -1. For example, a
        // startTime of 1000 and a cert end of 1250 give 250.
        val certEndTime = certInfo.timestamps["key_get_cert_end_time"] as Long?
        timeUseMap["code_cert_timeuse_ms"] =
            if (certEndTime != null) certEndTime - certInfo.startTime else -1L
        timeUseMap["code_ready_to_generate_timeuse_ms"] =
            certInfo.costBetween("key_get_cert_end_time", "key_start_generate_code")
        timeUseMap["code_script_timeuse_ms"] =
            certInfo.costBetween("key_start_generate_code", "key_get_script_end_time")
        timeUseMap["code_value_timeuse_ms"] =
            certInfo.costBetween("key_get_script_end_time", "key_code_value_generate_end")
        timeUseMap["code_qr_timeuse_ms"] =
            certInfo.costBetween("key_code_value_generate_end", "key_qr_code_bitmap_generate_end")
        timeUseMap["code_render_timeuse_ms"] =
            certInfo.costBetween("key_qr_code_bitmap_generate_end", "key_qr_code_img_render_end")
        CcmEvent.reportCodeGenerate(
            source, basicInfo.trafficId, pageFrom, launchInfo.scene, true,
            certInfo.type, certInfo.reason, certInfo.certSource,
            cardCert.remainingUseCount - 1, cardCert.certId, result.code, "", "",
            SystemClock.elapsedRealtime() - certInfo.startTime,
            SystemClock.elapsedRealtime() - launchInfo.startTime,
            timeUseMap
        )
    }

    /**
     * consumed decides the reported remaining count: with 5 left it reports 4 if consumed, else 5.
     * Unlike the success report, it sends no phase timings and leaves the code value empty while
     * filling the error code and message.
     */
    fun reportGenerateFailure(
        launchInfo: LaunchParam.LaunchInfo,
        basicInfo: TrafficBasicInfo,
        cardCert: CardCert,
        certInfo: LaunchParam.CardCertInfo,
        consumed: Boolean,
        error: ErrorInfo
    ) {
        CcmEvent.reportCodeGenerate(
            source, basicInfo.trafficId, pageFrom, launchInfo.scene, false,
            certInfo.type, certInfo.reason, certInfo.certSource,
            if (consumed) cardCert.remainingUseCount - 1 else cardCert.remainingUseCount,
            cardCert.certId, "", error.code, error.msg,
            SystemClock.elapsedRealtime() - certInfo.startTime,
            SystemClock.elapsedRealtime() - launchInfo.startTime
        )
    }

    /**
     * Marks the page visible. After any earlier onHide, it asks for a non-forced refresh, which is
     * still skipped if a run is in progress or the card is destroyed.
     */
    override fun onShow() {
        super.onShow()
        pageVisible = true

        // 页面重新可见时主动刷码
        if (needRefreshOnShow) {
            CcmLogger.e(
                TAG,
                "页面重新可见，主动刷新二维码"
            )
            refreshQrCode(
                "页面重新可见", 0,
                7, false
            )
        }
    }

    /**
     * Hiding stops the loop through requestRefresh and arms a refresh for the next onShow.
     */
    override fun onHide() {
        super.onHide()
        pageVisible = false
        needRefreshOnShow = true
        CcmLogger.e(
            TAG,
            "页面不可见，停止展码循环"
        )
        requestRefresh("页面不可见，停止展码循环")
    }

    /**
     * Sets destroyed first, then stops the loop and releases the Lynx loader and its event
     * receiver. Because the flag is never cleared, later refreshQrCode and updateQrCode calls
     * return early.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        requestRefresh("卡片View被销毁")
        lynxLoader.release()
        lynxLoader.unregisterLynxEventReceiver()
    }

    /**
     * Does the same teardown as onDestroy and also tells cardManager that the card was removed.
     */
    override fun onRemoved() {
        super.onRemoved()
        destroyed = true
        requestRefresh("卡片从容器中移除")
        cardManager.onCardRemoved()
        lynxLoader.release()
        lynxLoader.unregisterLynxEventReceiver()
    }

    /**
     * Asks the loader to remove its card from each of the three slots, using the same key and
     * container pairs as loadLynxCards.
     */
    fun bindLynxContainers() {
        lynxLoader.removeLynxCard(
            "EntryPageOpenedTopOfTitle",
            lynxTitleTopContainer
        )
        lynxLoader.removeLynxCard(
            "EntryPageOpenedBottomOfTitle",
            lynxTitleBottomContainer
        )
        lynxLoader.removeLynxCard(
            "EntryPageOpenedBottomOfCode",
            lynxCodeBottomContainer
        )
    }

    /**
     * Failure path for a cert request. It ends the run and stops the animation, yet the cert still
     * loses one use before the presenter reports the failure.
     */
    fun refreshQrCodeFail(
        launchInfo: LaunchParam.LaunchInfo,
        currentCert: CardCert
    ) {
        // 停止动画
        qrCodeView.isRefreshing = false
        CJPool.runOnUIThread { qrCodeView.stopRefreshAnim() }

        // 减少卡证书可用次数
        consumeCert(currentCert)
        // 上报获取卡证书失败
        cardCertPresenter.reportGetCardCertFail(launchInfo, currentCert)
    }

    /**
     * decrementUseCount yields the cert passed on, so 3 remaining becomes 2. That returned cert,
     * not the argument, goes to trafficInfoManager.consumeCert.
     */
    private fun consumeCert(cert: CardCert) {
        val newCert = cert.decrementUseCount()

        CcmLogger.d(
            TAG,
            "卡证书可用次数减1，当前可用次数：${newCert.remainingUseCount}"
        )
        ccm.trafficInfoManager.consumeCert(newCert)
    }

    /**
     * A null errorInfo reports an empty code and message. The discount text falls back to 无 when
     * there is no summary or its text is null or empty, and the total falls back to 0. The request
     * and fail counts come from ccm, keyed by flagFirst.
     */
    fun reportQrCodeRefresh(
        launchInfo: LaunchParam.LaunchInfo,
        trafficInfo: EntryTrafficInfo,
        errorInfo: ErrorInfo?
    ) {
        CcmEvent.reportRideCodeFrontPage(
            source, trafficInfo.trafficId, getCardStatus(),
            activityType, activityInfo,
            pageFrom, isAloneMode, launchInfo.scene,
            errorInfo?.code ?: "",
            errorInfo?.msg ?: "",
            trafficInfo.sumDiscountInfo?.totalAmount ?: 0L,
            trafficInfo.sumDiscountInfo?.let {
                val disCountText = it.getDiscountText()
                if (disCountText.isNullOrEmpty()) {
                    "无"
                } else {
                    disCountText
                }
            } ?: "无",
            ccm.getRequestCount(launchInfo.flagFirst),
            ccm.getFailCount(launchInfo.flagFirst), 0,
            launchInfo.flagFirst || launchInfo.flagSecond,
            SystemClock.elapsedRealtime() - launchInfo.startTime
        )
    }

    /**
     * Only a shown promotion with at least one location counts. It yields type 运营图片 and one
     * ActivityInfo carrying its eventId, or an empty string when that is null, which is serialized
     * to JSON. When nothing qualifies, both fields keep their previous values instead of being
     * reset.
     */
    private fun updateActivityInfo(trafficInfo: EntryTrafficInfo) {
        val goRidePromotions = trafficInfo.promotionInfo?.goRidePromotions
        val realPromotions =
            goRidePromotions?.takeIf {
                it.show
            }

        val typeList = ArrayList<String>()
        val infoList = ArrayList<ActivityInfo>()

        // 运营图片营销
        if (realPromotions != null) {
            val locations = realPromotions.locations
            if (locations?.isNotEmpty() == true) {
                typeList.add("运营图片")
                infoList.add(
                    ActivityInfo(
                        realPromotions.eventId ?: "",
                        "运营图片", 0L, ""
                    )
                )
            }
        }
        if (typeList.isNotEmpty()) {
            activityType = typeList.joinToString(",")
        }
        if (infoList.isNotEmpty()) {
            activityInfo = GsonUtil.toJson(infoList)
        }
    }

    /**
     * Hides the view when there is no summary. Segments are deduplicated by amount, keeping the
     * first of each, sorted in rising order, and then leading amounts of 0 or below are dropped.
     * For example, amounts 5, 0, 5, 10 become 0, 5, 10 and then 5, 10. An empty result hides the
     * view.
     */
    private fun updateDiscount(trafficInfo: EntryTrafficInfo) {
        // 更新汇总折扣信息
        val sumDiscountInfo = trafficInfo.sumDiscountInfo

        // 存在折扣汇总数据
        if (sumDiscountInfo != null) {
            val ruleActionClickListener = View.OnClickListener {
                val params = HashMap<String, Any>()
                params["source"] = source
                params["traffic_id"] = trafficInfo.trafficId
                params["page_from"] = pageFrom
                params["status"] = 1
                params["total_amount"] = sumDiscountInfo.totalAmount
                params["discount"] = sumDiscountInfo.getDiscountText().takeIf {
                    !it.isNullOrEmpty()
                } ?: "无"
                CcmEvent.onEvent("C_ridecode_first_page_discount_click", params)
            }

            // 更新分段展示
            val uniqueList =
                sumDiscountInfo.segments?.distinctBy { it.amount }?.sortedBy { it.amount }?.toMutableList()
            // 从前往后依次移除值不大于0的元素，直至第一个大于0的项
            val iterator = uniqueList?.listIterator()
            // Stops at the first positive amount, which next() has read but which is not removed.
            // The list is sorted, so no non-positive amounts remain after that point.
            while (iterator?.hasNext() == true && iterator.next().amount <= 0) {
                iterator.remove()
            }
            if (!uniqueList.isNullOrEmpty()) {
                discountSumView.visibility = View.VISIBLE
                discountSumView.titleView.text = sumDiscountInfo.title
                // 设置描述
                if (!sumDiscountInfo.desc.isNullOrEmpty()) {
                    discountSumView.descView.visibility = View.VISIBLE
                    discountSumView.descView.text = sumDiscountInfo.desc
                } else {
                    discountSumView.descView.visibility = View.GONE
                }
                discountSumView.btnDetail.setDebouncingOnClickListener {
                    ruleActionClickListener.onClick(it)
                }

                discountSumView.layoutDiscountSeg.removeAllViews()
                // The first segment fills the fixed left view. Each later segment gets a new view
                // whose lower bound is the previous amount, so 5, 10, 20 gives a left item up to
                // 5, then 5 to 10, then 10 to 20, with the last flagged lastStyle.
                uniqueList.forEachIndexed { index, seg ->
                    if (seg == uniqueList.first()) {
                        // With four or more segments, the left view is fixed at 100 dp with weight
                        // 0; with fewer, it has width 0 and weight 1 and shares the row.
                        if (uniqueList.size >= 4) {
                            //最左侧控件，需要宽度固定
                            discountSumView.layoutPinileft.layoutParams.width =
                                discountSumView.getContext().dp2px(100f)
                            if (discountSumView.layoutPinileft.layoutParams is LinearLayout.LayoutParams) {
                                (discountSumView.layoutPinileft.layoutParams as LinearLayout.LayoutParams).weight =
                                    0f
                            }
                        } else {
                            //最左侧控件，需要动态计算宽度
                            discountSumView.layoutPinileft.layoutParams.width = 0
                            if (discountSumView.layoutPinileft.layoutParams is LinearLayout.LayoutParams) {
                                (discountSumView.layoutPinileft.layoutParams as LinearLayout.LayoutParams).weight =
                                    1f
                            }
                        }
                        // A single segment hides the segment row and puts the left view in its
                        // single-item style.
                        val style = uniqueList.size == 1
                        if (style) {
                            discountSumView.layoutDiscountSeg.visibility = View.GONE
                        }
                        //塞入最左侧view
                        discountSumView.layoutPinileft.showDiscount(
                            DiscountSegmentItem(
                                0L,
                                seg.amount,
                                sumDiscountInfo.totalAmount,
                                seg.discount,
                                false,
                                true,
                                style
                            )
                        )
                    } else {
                        val lastItem = uniqueList.last()
                        val lastStyle = seg == lastItem
                        // maxStyle is true when the total is below the largest segment amount, for
                        // example a total of 15 against a last amount of 20.
                        val maxStyle = sumDiscountInfo.totalAmount < lastItem.amount
                        val last = uniqueList[index - 1].amount
                        //创建折扣view
                        val segItemView = DiscountSegmentView(discountSumView.getContext())
                        //塞入折扣信息
                        segItemView.showDiscount(
                            DiscountSegmentItem(
                                last,
                                seg.amount,
                                sumDiscountInfo.totalAmount,
                                seg.discount,
                                maxStyle,
                                false,
                                lastStyle
                            )
                        )
                        //设置view布局的宽度
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.weight = 1f
                        // Index 1 is the first segment view added, so only the views after it get
                        // a 1 dp left gap.
                        if (index != 1) {
                            layoutParams.leftMargin = discountSumView.getContext().dp2px(1f)
                        }
                        discountSumView.layoutDiscountSeg.visibility = View.VISIBLE
                        //塞入元素
                        discountSumView.layoutDiscountSeg.addView(segItemView, layoutParams)
                    }
                }
            } else {
                // 容错处理，不展示
                CcmLogger.e(
                    "DiscountSumView",
                    "discountSegments invalid"
                )
                discountSumView.visibility = View.GONE
            }

            // 根据服务列表更新底部背景
            if (trafficInfo.serviceList.isNullOrEmpty()
            ) {
                discountSumView.updateBottomBg(View.GONE)
            } else {
                discountSumView.updateBottomBg(View.VISIBLE)
            }
        } else {
            discountSumView.visibility = View.GONE
        }
    }

    // The members the generation callbacks and the traffic update use.

    val isDestroyed: Boolean get() = destroyed

    val isViewVisible: Boolean get() = pageVisible

    /** True while the code loop is stopped (hidden, removed, or a refresh requested). */
    val loopRefreshStopped: Boolean get() = codeRefreshPending

    /**
     * Callers store the next timed refresh here so that cancelRefreshTask can later remove it from
     * CJPool.
     */
    var timedRefreshTask: Runnable?
        get() = refreshTask
        set(value) {
            refreshTask = value
        }

    /** The card number and code count under the code. */
    val cardInfoView = CardInfoView()

    /**
     * Writes the card number and code sequence into the QR view's contentDescription through
     * CJPool.runOnUIThread; the launchInfo argument is not used.
     */
    inner class CardInfoView {
        fun update(launchInfo: LaunchParam.LaunchInfo, cert: CardCert) {
            CJPool.runOnUIThread { qrCodeView.contentDescription = "${cert.ccNo} #${cert.codeSeq}" }
        }
    }

    /** Gets a cert for the next code through the presenter (which keeps a usable cached cert) and hands it on. */
    val qrCodeHelper = QrCodeHelper()

    /**
     * Passes every argument unchanged to cardCertPresenter.requestCardCert; the callback receives
     * the cert plus three more values chosen by the presenter.
     */
    inner class QrCodeHelper {
        fun refreshIfNeeded(
            scene: String,
            launchInfo: LaunchParam.LaunchInfo,
            forceRefresh: Boolean,
            qrCodeSize: Int,
            index: Int,
            callback: (CardCert, Long, Int, Boolean) -> Unit
        ) = cardCertPresenter.requestCardCert(scene, launchInfo, forceRefresh, qrCodeSize, index, callback)
    }

    fun stopTimedRefreshTask(reason: String) = cancelRefreshTask(reason)

    /**
     * Same as refreshQrCodeFail, so a failed cert request still spends one use.
     */
    fun onRefreshQrCodeFail(launchInfo: LaunchParam.LaunchInfo, cert: CardCert) = refreshQrCodeFail(launchInfo, cert)

    /** The code of [cert] is on screen: one use is spent and the loop may go on. */
    fun updateCardCert(cert: CardCert) {
        // Clearing isRefreshing here lets the next refreshQrCode through without force.
        qrCodeView.isRefreshing = false
        currentCert = cert
        consumeCert(cert)
    }

    /**
     * Public way into the private updateQrCode, with the same destroyed check and timed-task
     * cancel.
     */
    fun startGenerateCode(
        launchInfo: LaunchParam.LaunchInfo,
        basicInfo: TrafficBasicInfo,
        cert: CardCert,
        certInfo: LaunchParam.CardCertInfo
    ) = updateQrCode(launchInfo, basicInfo, cert, certInfo)

    /**
     * Shows the message as a toast through CJPool.runOnUIThread.
     */
    override fun showMessage(message: String) {
        CJPool.runOnUIThread { CcmUI.showToast(context, message) }
    }

    /**
     * Stores the code only as the title view's tag; the shown title does not change.
     */
    fun updateTrafficId(trafficCode: String?) {
        qrCardTitle.tag = trafficCode
    }

    /**
     * Refreshes only the title from the new traffic name.
     */
    fun updateCardCover(trafficInfo: EntryTrafficInfo) = updateTitle(trafficInfo.trafficName)

    /**
     * Refreshes the activity fields and the discount summary only; services, Lynx slots and the QR
     * code stay as they are, and no front-page report is sent.
     */
    fun updateTrafficCard(trafficInfo: EntryTrafficInfo) {
        updateActivityInfo(trafficInfo)
        updateDiscount(trafficInfo)
    }

    companion object {
        private const val TAG = "CcmMainCardView"
    }
}
