/*
 * Builds and drives a full-screen payment confirmation page inside `contentView`. The constructor
 * asks `DyOuterPayPreloadManager` for the confirm layout and looks up every view by id in
 * `contentView`. It then fills the title, background and notice from the response's show config,
 * wires close, confirm and refresh to `configBean.actions`, and plays an entry animation chosen by
 * `home_page_style`. Afterwards, callers push the selected pay-method tuple through
 * `updateAmountDisplay` and `updateVouchers`; the latter compares the new voucher list with the
 * stored `voucherMsgInfoList` and lays out and animates `VoucherViewHolder` tags.
 * `getApplogParams` reads live view text for logging, and `animateOutInnerRoot` plays the exit
 * animation.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setMargins
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.setTopMargin
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPayFontUtils
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.ui.widget.ScrollAnimTextView
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.customView.CJXEasyRecView
import com.android.ttcjpaysdk.bdpay.counter.outer.customView.CJXRequiredView
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.AbsOHomePageUIModule
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.CJPayOFullScreenLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.preload.DyOuterPayPreloadManager
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOAnimUtils
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Owns the views of one confirmation page; `contentView` must be able to hold the confirm layout,
 * because every `lateinit` view below is assigned from it in `init`.
 */
class OHomePageUIModuleUltra(
    val activity: Activity,
    val contentView: ViewGroup,
    val configBean: OHomePagePaymentUICnf
) {

    /**
     * Bundles what the page reads from (`pageState.responseBean`, `config`) and what it calls back
     * into (`actions`); `logger` is carried but not used in this class.
     */
    class OHomePagePaymentUICnf(
            val pageState: OFullScreenPageState,
            val config: AbsOHomePageUIModule.ExtraConfig?,
            val logger: CJPayOFullScreenLogger,
            val actions: CJPayOFullScreenWrapperUltra.OHomePageActions,
    )

    /**
     * One voucher tag view. `state` drives `animateVoucherViews`: 0 means an existing tag that is
     * not animated, 1 means one that slides and fades in, and -1 means one that slides and fades
     * out. Negative states are also left out of the width and last-item checks in
     * `layoutVoucherViews`.
     */
    class VoucherViewHolder(
        val context: Context,
        voucherMsgInfo: AssetInfoBean.VoucherMsgInfo,
        val state: Int = 0,
    ) {
        /**
         * `typeStr` is compared with the server's `tag_show_type`; any other value matches no
         * branch in `init`, so the inflated layout keeps its XML defaults.
         */
        enum class TagShowType(val typeStr: String) {
            PLATFORM("platform"),
            PLATFORM_ENHANCE("platform_enhance"),
            CHANNEL("channel"),
            PURE_MSG("pure_msg"),
            RETAIN_VOUCHER_PLATFORM("retain_voucher_platform"),
        }

        /**
         * Inflated without a parent, so the view is detached until `layoutVoucherViews` adds it to
         * `voucherContentLayout`.
         */
        val view: View = LayoutInflater.from(context).inflate(R.layout.cj_pay_voucher_layout, null)
        val flLeft: FrameLayout = view.findViewById(R.id.fl_left)
        val tvLeft: TextView = view.findViewById(R.id.tv_left)
        val ivLeft: ImageView = view.findViewById(R.id.iv_left)
        val tvRight: TextView = view.findViewById(R.id.tv_right)

        init {
            // Platform tag: the left side shows only the platform icon, and the right side shows
            // `right_msg`; `left_msg` is not shown.
            if (voucherMsgInfo.tag_show_type == TagShowType.PLATFORM.typeStr) {
                flLeft.setBackgroundResource(R.drawable.bg_cj_pay_voucher_left_two)
                tvLeft.viewGone()
                ivLeft.setImageResource(R.drawable.cj_pay_voucher_icon_platform)
                tvRight.viewVisible()
                tvRight.setBackgroundResource(R.drawable.bg_cj_pay_voucher_right_two)
                tvRight.text = voucherMsgInfo.right_msg
            } else if (voucherMsgInfo.tag_show_type == TagShowType.PLATFORM_ENHANCE.typeStr) {
                // Enhanced platform tag: same shape as PLATFORM, but with the rule-style
                // backgrounds, its own icon and orange right-hand text.
                flLeft.setBackgroundResource(R.drawable.bg_cj_pay_voucher_parent_left_rule)
                tvLeft.viewGone()
                ivLeft.setImageResource(R.drawable.cj_pay_voucher_icon_platform_enhance)
                tvRight.viewVisible()
                tvRight.setBackgroundResource(R.drawable.bg_cj_pay_voucher_parent_right_rule)
                tvRight.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.cj_pay_color_hanfu_ol_orange
                    )
                )
                tvRight.text = voucherMsgInfo.right_msg
            } else if (voucherMsgInfo.tag_show_type == TagShowType.CHANNEL.typeStr) {
                // Channel tag: the left side shows `left_msg` as text instead of an icon.
                flLeft.setBackgroundResource(R.drawable.bg_cj_pay_voucher_left_two)
                ivLeft.viewGone()
                tvLeft.text = voucherMsgInfo.left_msg
                tvRight.viewVisible()
                tvRight.setBackgroundResource(R.drawable.bg_cj_pay_voucher_right_two)
                tvRight.text = voucherMsgInfo.right_msg
            } else if (voucherMsgInfo.tag_show_type == TagShowType.PURE_MSG.typeStr) {
                // Pure message: the whole left block is hidden, and the right text gets
                // `setMargins()` with its default arguments so it stands alone.
                flLeft.viewGone()
                ivLeft.viewGone()
                tvLeft.viewGone()
                tvRight.setMargins()
                tvRight.setBackgroundResource(R.drawable.bg_cj_pay_voucher_msg_two)
                tvRight.text = voucherMsgInfo.right_msg
            } else if (voucherMsgInfo.tag_show_type == TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr) {
                // Same layout as PLATFORM, but with the retain-voucher icon.
                flLeft.setBackgroundResource(R.drawable.bg_cj_pay_voucher_left_two)
                tvLeft.viewGone()
                ivLeft.setImageResource(R.drawable.cj_pay_icon_retain_voucher)
                tvRight.viewVisible()
                tvRight.setBackgroundResource(R.drawable.bg_cj_pay_voucher_right_two)
                tvRight.text = voucherMsgInfo.right_msg
            }
        }
    }


    // 支付方式确认页根布局
    lateinit var paymentConfirmRootView: View

    // Animated内容区
    lateinit var innerRootView: View
    lateinit var backgroundView: ImageView
    lateinit var backView: ImageView

    // 订单信息布局
    lateinit var orderInfoView: TextView
    lateinit var unitView: TextView
    lateinit var totalValueView: ScrollAnimTextView
    lateinit var originPriceView: TextView
    lateinit var voucherLayout: RelativeLayout
    lateinit var voucherContentLayout: LinearLayout
    lateinit var belowVoucherLayout: View
    lateinit var paymentNoticeLayout: LinearLayout
    lateinit var paymentNoticeView: TextView
    lateinit var addiLayout: ViewGroup

    // 支付方式布局
    lateinit var requiredView: CJXRequiredView
    lateinit var optionalView: CJXEasyRecView
    lateinit var paymentMethodLayout: ViewGroup

    // 确认支付按钮布局
    lateinit var confirmButton: LoadingButton

    // 当前支付页名称
    var appLogTitle: String = ""

    // 优惠券的消息信息列表
    private var voucherMsgInfoList: List<AssetInfoBean.VoucherMsgInfo>? = null

    /**
     * Same object as `activity`; used wherever a Context is needed after construction.
     */
    private val hostActivity: Activity = activity
    /**
     * A/B value read once per instance, default "2"; only "2" turns on the rolling amount
     * animation in `updateAmountDisplay`.
     */
    private val styleOpt = CJPayABExperimentUtils.getABValueFromSettings(
        "cjpay_bdpay_counter_style_opt", String::class.java, "2"
    )
    /**
     * True until the first `updateAmountDisplay` call that takes the "2" branch; that first call
     * chooses the starting number of the roll.
     */
    private var firstRender = true

    init {
        CJLogger.i("OHomePageUIModuleUltra", "init OHomePageUIModuleUltra, layout is ${R.layout.cj_pay_fragment_payment_method_confirm_activity_layout_new}")
        // Must run before the `findViewById` calls below, which expect the confirm layout's ids to
        // be present under `contentView`.
        DyOuterPayPreloadManager.preloadLayout(
            activity,
            R.layout.cj_pay_fragment_payment_method_confirm_activity_layout_new,
            contentView,
            true
        )
        paymentConfirmRootView = contentView.findViewById(R.id.cj_pay_payment_confirm_root_view)
        innerRootView = contentView.findViewById(R.id.cj_pay_inner_root)
        backgroundView = contentView.findViewById(R.id.cj_pay_iv_background)
        backView = contentView.findViewById(R.id.cj_pay_back_view)
        orderInfoView = contentView.findViewById(R.id.cj_pay_order_info)
        unitView = contentView.findViewById(R.id.cj_pay_unit)
        totalValueView = contentView.findViewById(R.id.cj_pay_total_value)
        originPriceView = contentView.findViewById(R.id.tv_origin_price)
        voucherLayout = contentView.findViewById(R.id.rl_voucher_layout)
        voucherContentLayout = contentView.findViewById(R.id.voucher_content_layout)
        belowVoucherLayout = contentView.findViewById(R.id.view_below_voucher_layout)
        paymentNoticeLayout = contentView.findViewById(R.id.ll_payment_notice_layout)
        paymentNoticeView = contentView.findViewById(R.id.tv_payment_notice)
        addiLayout = contentView.findViewById(R.id.cj_payment_addi_layout)
        requiredView = contentView.findViewById(R.id.v_x_required_view)
        optionalView = contentView.findViewById(R.id.v_x_optional_layout)
        paymentMethodLayout = contentView.findViewById(R.id.fl_payment_method)
        confirmButton = contentView.findViewById(R.id.cj_pay_confirm)

        // Adds the strike-through flag to the existing paint flags so the crossed price renders as
        // a struck-out old price.
        originPriceView.paintFlags = originPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // 订单信息布局
        orderInfoView.setTextAndVisible(configBean.pageState.responseBean.cashdesk_show_conf?.home_page_title)
        // Loads the background image only for a non-empty value; a null config, a null field or an
        // empty string all hide the background view.
        configBean.pageState.responseBean.cashdesk_show_conf?.home_page_background?.let {
            if (it.isNotEmpty()) {
                ImageLoader.getInstance().loadImage(activity, it, backgroundView)
            } else {
                backgroundView.viewGone()
            }
        } ?: kotlin.run { backgroundView.viewGone() }
        backView.setDebouncingOnClickListener {
            configBean.actions.onClose()
        }

        // The notice row follows the same rule: it is shown only when the text is non-empty and
        // hidden otherwise.
        configBean.pageState.responseBean.cashdesk_show_conf?.home_page_notice?.let {
            if (it.isNotEmpty()) {
                paymentNoticeLayout.viewVisible()
                paymentNoticeView.text = it
            } else {
                paymentNoticeLayout.viewGone()
            }
        } ?: kotlin.run { paymentNoticeLayout.viewGone() }

        // 确认按钮
        confirmButton.setDebouncingOnClickListener {
            configBean.actions.onConfirm()
        }
        // Enabled unconditionally at construction; callers of `onConfirm` handle any later state.
        confirmButton.isEnabled = true

        // 页面布局
        val cjPayResponse = configBean.pageState.responseBean
        // Style 4 is a card layout: it sits 99dp below the top, has no inner padding, uses a
        // rounded background, has a smaller 28dp back button and slides up. `animateOutInnerRoot`
        // checks the same style value to play the matching exit.
        if (cjPayResponse.cashdesk_show_conf.home_page_style == 4) {
            innerRootView.setTopMargin(dp(99))
            innerRootView.setPadding(0, 0, 0, 0)
            innerRootView.setBackgroundResource(R.drawable.bg_cj_pay_inner_root_view_bd)
            // In overlay mode, the root gets a 60% dark scrim because the card does not cover the
            // screen.
            if (configBean.config?.isOverlay == true) {
                paymentConfirmRootView.setBackgroundResource(R.color.CJ_Pure_Dark_60)
            }
            val params = backView.layoutParams
            params.height = dp(28)
            params.width = dp(28)
            backView.layoutParams = params
            backView.setMargins(dp(12), dp(12), 0, 0)
            backView.setImageResource(R.drawable.cj_pay_back_btn_bd)
            CJPayAnimationUtils.upAndDownAnimation(innerRootView, true, activity, null)
        } else {
            // Any other style fills from the top with 44dp of top padding and slides in over
            // 400ms.
            innerRootView.setTopMargin(0)
            innerRootView.setPadding(0, dp(44), 0, 0)
            innerRootView.setBackgroundResource(R.color.cj_pay_inner_root_view_bg)
            CJPayOAnimUtils.playAnimateSlideIn(innerRootView, true, activity, 400L, null)
        }

        // Forwards the optional view's checked state so the host can recompute the page, which
        // then comes back through the update methods.
        optionalView.actionCallback = { checked ->
            configBean.actions.onRefreshPage(checked)
        }
    }

    /**
     * The returned object reads the fields and view text each time a getter is called, so values
     * reflect the page at logging time rather than at creation.
     */
    fun getApplogParams(): IApplogParams {
        return object : IApplogParams {
            override fun getPageTitle(): String {
                return appLogTitle
            }

            override fun getDiscountText(): String {
                // Each voucher is serialized to JSON and joined with the default ", " separator; a
                // null list gives "".
                return voucherMsgInfoList?.let { voucherList ->
                    voucherList.joinToString { item ->
                        CJPayJsonParser.toJsonObject(item).toString()
                    }
                } ?: ""
            }

            override fun getTotalValue(): String {
                return totalValueView.text?.toString() ?: ""
            }

            override fun getOriginPrice(): String {
                return originPriceView.text?.toString() ?: ""
            }

            override fun getPaymentNotice(): String {
                return paymentNoticeView.text?.toString() ?: ""
            }
        }
    }

    /**
     * Read-only view of page values used for event logging.
     */
    interface IApplogParams {
        fun getPageTitle(): String
        fun getDiscountText(): String
        fun getTotalValue(): String
        fun getOriginPrice(): String
        fun getPaymentNotice(): String
    }

    /**
     * Does nothing unless `home_page_style` is 4; other styles have no exit animation here.
     */
    fun animateOutInnerRoot() {
        if (configBean.pageState.responseBean.cashdesk_show_conf.home_page_style == 4) {
            CJPayAnimationUtils.upAndDownAnimation(
                this.innerRootView,
                false,
                activity,
                object : CJPayAnimationUtils.OnAnimationCallback {
                    override fun onStartCallback() {}

                    // The root view is removed from `contentView` only in overlay mode and only
                    // after the down animation ends.
                    override fun onEndCallback() {
                        if (configBean.config?.isOverlay == true) {
                            // removes the root view, logging and reporting the outcome
                            val tag = "runCatching"
                            // Keeps the top 5 stack frames for the report and the top 10 for the
                            // debug log.
                            val trace = Thread.currentThread().stackTrace.take(5).joinToString("\n ")
                            val debugTrace = Thread.currentThread().stackTrace.take(10).joinToString("\n ")
                            CJLogger.d(tag, "Debug\n $debugTrace")
                            val startTime = System.currentTimeMillis()
                            // Removal is wrapped so that a failing `removeView` is logged and
                            // reported instead of thrown from the animation callback.
                            val result = kotlin.runCatching {
                                contentView.removeView(this@OHomePageUIModuleUltra.paymentConfirmRootView)
                            }
                            var value: Unit? = null
                            var isSuccess = false
                            // `isSuccess` ends up true only when the removal returned normally; a
                            // caught exception sets it to false and is logged with its error.
                            if (result.isSuccess) {
                                CJLogger.i(tag, "onSuccess\n $trace")
                                value = result.getOrNull()
                                isSuccess = true
                            }
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                CJLogger.e(tag, "onFailure", error)
                                isSuccess = false
                            }
                            val duration = System.currentTimeMillis() - startTime
                            CJLogger.i(tag, "is_success: $isSuccess, duration: $duration")
                            // Reports success as "1" or "0", along with the error message ("" on
                            // success), the trace and the elapsed milliseconds.
                            CJReporter.reportMonitorEvent(
                                CJContext.create("runCatching", "", "", HashMap<String, Any>()),
                                "cjpay_run_catch_result",
                                mapOf(
                                    "tag" to "runCatching",
                                    "is_success" to isSuccess.tf("1", "0"),
                                    "error_msg" to (error?.message ?: ""),
                                    "trace" to trace,
                                    "duration" to duration
                                )
                            )
                            CJResult(value, isSuccess, error)
                        }
                    }
                }
            )
        }
    }

    /**
     * Returns the text after a leading '￥'; for example, "￥20.00" becomes "20.00". Any text
     * without that prefix, including "", gives "", which `updateAmountDisplay` treats as having no
     * previous amount.
     */
    private fun stripCurrencySymbol(s: String): String {
        return if (s.startsWith('￥')) {
            s.substring(1)
        } else {
            ""
        }
    }

    /**
     * Rebuilds the voucher row from scratch, so views from the previous call are dropped each
     * time.
     */
    private fun layoutVoucherViews(list: List<VoucherViewHolder>) {
        voucherContentLayout.removeAllViews()
        val validList = list.filter { it.state >= 0 }

        // Space available to tags is the screen width minus 76dp.
        val screenWidth = CJPayBasicUtils.getScreenWidth(hostActivity) - dp(76)
        // Tags are measured with unspecified specs (0, 0) to get their natural width; only tags
        // with `state >= 0` count toward the total.
        val viewWidth = validList.sumOf { it.view.apply { measure(0, 0) }.measuredWidth }
        // The last non-disappearing tag loses its padding so the visible row ends flush;
        // `animateVoucherViews` uses the same index to give it a 0 offset.
        val lastValid = list.indexOfLast { it.state >= 0 }
        list.forEachIndexed { index, it ->
            if (index == lastValid) {
                it.view.setPadding(0, 0, 0, 0)
            }
            // When the row overflows, only the final list item gets a 20dp right margin.
            // Disappearing tags are appended last, so that item can be one. For example, with 300
            // available and widths of 120, 130 and 90, the total of 340 overflows.
            if (index == list.size - 1 && viewWidth > screenWidth) {
                voucherContentLayout.addView(
                    it.view,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        rightMargin = dp(20)
                    }
                )
            } else {
                voucherContentLayout.addView(it.view)
            }
        }
    }

    /**
     * A null tuple leaves the amount unchanged; the three amount views get the medium typeface on
     * each call.
     */
    fun updateAmountDisplay(tuple: OPayMethodTuple?) {
        tuple ?: return
        arrayListOf(unitView, totalValueView, originPriceView).forEach { view ->
            CJPayFontUtils.setDouYinMediumTypeface(hostActivity, view)
        }

        val mainAmount = tuple.usedStandardShowAmount
        val oldPrice = tuple.usedCrossedPrice ?: ""
        originPriceView.setTextAndVisible(oldPrice)
        val prevAmount = stripCurrencySymbol(oldPrice)
        // When the tuple has no show amount (null or ""), the response's `trade_amount` is
        // formatted by `getValueStr` instead, with a missing amount treated as 0.
        val newAmount =
            if (mainAmount == null || mainAmount.isEmpty()) {
                val tradeAmount = configBean.pageState.responseBean.trade_info?.trade_amount ?: 0L
                CJPayBasicUtils.getValueStr(tradeAmount)
            } else {
                mainAmount
            }

        if (styleOpt == "2") { // 2: 打开抖动动画
            // After the first render, each new amount rolls from whatever the view currently
            // shows.
            if (!firstRender) {
                totalValueView.setTextAnim(newAmount)
            } else {
                firstRender = false
                // On the first render, the roll starts at the crossed price; for example, "￥20.00"
                // crossed with new amount "18.00" shows 20.00 and then animates to 18.00.
                if (prevAmount.isNotEmpty()) {
                    totalValueView.setTextWithoutAnim(prevAmount)
                    totalValueView.setTextAnim(newAmount)
                } else {
                    // 首次加载金额不存在，直接展示最新金额
                    totalValueView.setTextWithoutAnim(newAmount)
                }
            }
        } else {
            // With any other A/B value, the amount is set directly with no animation, and
            // `firstRender` is never cleared.
            totalValueView.setTextWithoutAnim(newAmount)
        }
    }

    /**
     * Builds one animator set from every tag that is appearing or disappearing; all of them run
     * together over 300ms.
     */
    private fun animateVoucherViews(list: List<VoucherViewHolder>) {
        val set = AnimatorSet()
        val an = mutableListOf<Animator>()
        val lastValid = list.indexOfLast { it.state >= 0 }
        list.forEachIndexed { index, holder ->
            var toX = if (lastValid == index) 0 else dp(6)
            // Existing tags (state 0) get no animator and stay where the layout put them.
            if (holder.state == 0) {
                return@forEachIndexed
            }
            holder.view.apply { measure(0, 0) }
            var fromX = toX
            // An appearing tag starts one full width off to the left (an 80px tag starts at -80)
            // and moves to `toX`; a disappearing tag moves the other way, from `toX` to minus its
            // width.
            if (holder.state > 0) {
                fromX = -holder.view.measuredWidth
            }
            if (holder.state < 0) {
                toX = -holder.view.measuredWidth
            }
            an += CJPayOAnimUtils.marginAnimator(
                holder.view, fromX, toX, 300
            )
            // The fade is added only when `appearAnimator` returns non-null; otherwise the tag
            // just slides.
            CJPayOAnimUtils.appearAnimator(
                holder.view, holder.state > 0, null, 300
            )?.let {
                an.add(it)
            }
        }
        set.playTogether(an)
        set.start()
    }

    /**
     * `belowVoucherLayout` is made visible before the null check, so even a null tuple leaves it
     * shown.
     */
    fun updateVouchers(tuple: OPayMethodTuple?) {
        belowVoucherLayout.visibility = View.VISIBLE
        tuple ?: return
        val usedVoucherMsgInfoMap = tuple.usedVoucherMsgInfoMap
        // Only vouchers with a non-blank left or right message are shown; a null source gives a
        // null list, which counts as empty below.
        val showVoucherDiscountList = usedVoucherMsgInfoMap?.filter {
            it.left_msg.isNotBlank() || it.right_msg.isNotBlank()
        }
        val previousList = voucherMsgInfoList
        if (!showVoucherDiscountList.isNullOrEmpty()) {
            // Going from no tags to some tags: every tag is laid out with state 0 and the whole
            // voucher area expands instead of each tag sliding.
            if (previousList.isNullOrEmpty()) {
                layoutVoucherViews(showVoucherDiscountList.map {
                    VoucherViewHolder(hostActivity, it)
                })
                animateVoucherArea(true)
            } else {
                // Old and new lists are matched by position only: indices within the old size are
                // existing tags even if their text changed. For example, 1 old and 3 new tags give
                // states [0, 1, 1].
                val list = mutableListOf<VoucherViewHolder>()
                showVoucherDiscountList.forEachIndexed { index, showBean ->
                    list += VoucherViewHolder(
                        hostActivity, showBean, if (index >= previousList.size) {
                            1 // appearing
                        } else {
                            0 // existing
                        }
                    )
                }
                // When the list shrinks, the old extra vouchers are rebuilt as disappearing tags
                // after the new ones; for example, 3 old and 1 new tag give states [0, -1, -1].
                if (previousList.size > showVoucherDiscountList.size) {
                    (showVoucherDiscountList.size until previousList.size).forEach {
                        list += VoucherViewHolder(
                            hostActivity, previousList[it], -1 // disappearing
                        )
                    }
                }
                layoutVoucherViews(list)
                animateVoucherViews(list)
            }
        } else if (!previousList.isNullOrEmpty()) {
            // Going from some tags to none collapses the area; views are cleared at the end only
            // if the list is still empty, since a later update may have refilled it during the
            // 300ms.
            animateVoucherArea(false, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (voucherMsgInfoList.isNullOrEmpty()) voucherContentLayout.removeAllViews()
                }
            })
        } else {
            // With no tags before or after, the spacer is hidden again.
            belowVoucherLayout.viewGone()
        }

        // Stored after the branches above, so they compare against the previous list; the value
        // may be null or empty.
        voucherMsgInfoList = showVoucherDiscountList
    }

    /**
     * Expands or collapses the voucher area over 300ms: the spacer's height animates between 0 and
     * 27dp while `voucherLayout` fades in or out, and `adapter` receives the set's events.
     */
    private fun animateVoucherArea(
        isAppearing: Boolean = true,
        adapter: AnimatorListenerAdapter? = null,
    ) {
        val fromY = if (isAppearing) 0 else dp(27)
        val toY = if (isAppearing) dp(27) else 0

        val set = AnimatorSet()
        set.playTogether(
            CJPayOAnimUtils.heightAnimator(
                belowVoucherLayout, fromY, toY, 300
            ),
            CJPayOAnimUtils.appearAnimator(
                voucherLayout, isAppearing, null, 300
            )
        )
        adapter?.let {
            set.addListener(it)
        }
        set.start()
    }
}
