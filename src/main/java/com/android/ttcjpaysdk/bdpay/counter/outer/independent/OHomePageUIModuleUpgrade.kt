/*
 * Builds and drives an upgraded outer-counter home page. The constructor inflates a layout into
 * the given container, binds its views, applies one of two visual styles picked by
 * home_page_style, and starts an entrance animation. Each time a payment method is bound or retain
 * data arrives, the amount, the voucher strip and the confirm label are refreshed in that order
 * from the latest discount info. The last shown voucher list is kept in voucherMsgList so the next
 * refresh can diff old against new and animate additions and removals. The applog getters read
 * live view text, so they reflect the most recent refresh.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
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
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData.VoucherMsgInfo
import com.android.ttcjpaysdk.base.ui.data.RetainMsg
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.ui.widget.ScrollAnimTextView
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOAnimUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayPaymentMethodUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.memoryx.StringBuilderCache
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy

class OHomePageUIModuleUpgrade(
    private val activity: Activity,
    contentView: ViewGroup,
    configBean: AbsOHomePageUIModule.OHomePagePaymentUICnf
) : AbsOHomePageUIModule(activity, contentView, configBean) {

    // 上一次展示的优惠信息，也作为 applog 参数来源
    var voucherMsgList: List<VoucherMsgInfo>? = null

    /**
     * Root of the inflated layout. In style 4 its background becomes transparent, and it is
     * removed from contentView after the style-4 animation in showEntranceAnimation, both only
     * when extraConfig is enabled.
     */
    private lateinit var confirmRootView: View

    private lateinit var innerRootView: View

    private lateinit var backgroundImageView: ImageView

    private lateinit var backView: ImageView

    private lateinit var orderInfoText: TextView

    private lateinit var unitText: TextView

    private lateinit var totalValueText: ScrollAnimTextView

    private lateinit var originPriceText: TextView

    private lateinit var voucherLayout: RelativeLayout

    private lateinit var voucherContentLayout: LinearLayout

    private lateinit var belowVoucherLayout: View

    override lateinit var additionalLayout: ViewGroup

    override lateinit var paymentMethodContainer: ViewGroup

    private lateinit var confirmButton: LoadingButton

    /**
     * Cached copy of the label last set by updateConfirmButtonText, so applog can report it
     * without querying the button. It stays empty until the first refresh.
     */
    private var confirmButtonText: String = ""

    // 收银台样式 AB 实验
    private val counterStyle: String = CJPayABExperimentUtils.getABValueFromSettings(
        "cjpay_bdpay_counter_style_opt", String::class.java, "2"
    )

    /**
     * Read only when counterStyle is "2". After the first amount refresh clears it, every later
     * amount change animates from the current value.
     */
    private var isFirstShowAmount: Boolean = true

    /**
     * Returns an anonymous object whose getters read state at call time, not a snapshot. Discount
     * text serializes each VoucherMsgInfo to JSON and joins them with joinToString's default ", "
     * separator. A null list gives an empty string.
     */
    override fun getApplogParams(): AbsOHomePageUIModule.IApplogParams {
        return object : AbsOHomePageUIModule.IApplogParams {
            override fun getConfirmText(): String {
                return confirmButtonText
            }

            override fun getTotalAmount(): String {
                return totalValueText.text.toString()
            }

            override fun getOriginPrice(): String {
                return originPriceText.text.toString()
            }

            override fun getDiscountText(): String {
                return voucherMsgList?.joinToString { CJPayJsonParser.toJsonObject(it).toString() } ?: ""
            }
        }
    }

    /**
     * Reads the text back from the button itself, while getConfirmText reads the cached field.
     * Both are written from the same value in updateConfirmButtonText.
     */
    override fun getConfirmButtonLabel(): String {
        return confirmButton.getButtonText()
    }

    // 支付方式更新后刷新整个页面
    override fun bindCurrentPaymentMethod() {
        // Does nothing when no payment method is selected. The amount is updated before the
        // vouchers, and both compute the discount info independently.
        val paymentMethod = this.paymentMethodInfo ?: return

        // 更新金额区域
        updateAmountViews(paymentMethod)

        // 更新优惠券区域（带动画）
        updateVoucherSection(paymentMethod)

        // 更新按钮文案
        updateConfirmButtonText()
    }

    /**
     * The message content itself is not used. Rebinding recomputes the discount, because both
     * update steps pass retainRewardBeanProvider() to getLatestDiscountReductionInfo.
     */
    override fun handleRetainMsg(retainMsg: RetainMsg) {
        bindCurrentPaymentMethod()
    }

    init {

        // Passing contentView as the root attaches the inflated layout to it, which is why the
        // findViewById calls below can search contentView directly.
        LayoutInflater.from(context).inflate(R.layout.cjpay_bd_o_home_page_upgrade, contentView)

        confirmRootView = contentView.findViewById(R.id.cj_payment_confirm_root_view)

        innerRootView = contentView.findViewById(R.id.cj_pay_inner_root)

        backgroundImageView = contentView.findViewById(R.id.cj_pay_iv_background)

        backView = contentView.findViewById(R.id.cj_pay_back_view)

        orderInfoText = contentView.findViewById(R.id.cj_pay_order_info)

        unitText = contentView.findViewById(R.id.cj_pay_unit)

        totalValueText = contentView.findViewById(R.id.cj_pay_total_value)

        originPriceText = contentView.findViewById(R.id.tv_origin_price)

        voucherLayout = contentView.findViewById(R.id.rl_voucher_layout)

        voucherContentLayout = contentView.findViewById(R.id.voucher_content_layout)
        belowVoucherLayout = contentView.findViewById(R.id.view_below_voucher_layout)

        additionalLayout = contentView.findViewById(R.id.cj_payment_addi_layout)

        paymentMethodContainer = contentView.findViewById(R.id.fl_payment_method)

        confirmButton = contentView.findViewById(R.id.cj_pay_confirm)

        // The strike-through flag is OR'd in so that the other paint flags are kept.
        originPriceText.paintFlags = originPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        orderInfoText.setTextAndVisible(counterData.cashdesk_show_conf?.home_page_title)
        // The background image is hidden in three cases: no show config, an empty background URL,
        // or loadImage returning null through the elvis branch.
        val conf = counterData.cashdesk_show_conf
        if (conf != null) {
            val homePageBackground = conf.home_page_background
            if (homePageBackground != null && homePageBackground.isNotEmpty()) {
                ImageLoader.getInstance().loadImage(activity, homePageBackground, backgroundImageView) ?: backgroundImageView.viewGone()
            } else {
                backgroundImageView.viewGone()
            }
        } else {
            backgroundImageView.viewGone()
        }
        backView.setDebouncingOnClickListener {
            listener.onBackClick()
        }
        confirmButton.setDebouncingOnClickListener {
            listener.onConfirmClick()
        }
        confirmButton.isEnabled = true
        // Any style other than 4 gets the common top background with 44dp top padding and the
        // entrance animation. Style 4 gets a 99dp top margin, a rounded dark card, a smaller 28dp
        // close button and the up-and-down animation.
        if (counterData.cashdesk_show_conf?.home_page_style != 4) {
            innerRootView.setTopMargin(0)
            innerRootView.setPadding(0, 44.dp(), 0, 0)
            innerRootView.setBackgroundResource(R.drawable.cj_pay_bg_top_common)

            CJPayOAnimUtils.showEntranceAnimation(innerRootView, true, activity, 400L, null)
        } else {
            innerRootView.setTopMargin(99.dp())
            innerRootView.setPadding(0, 0, 0, 0)
            innerRootView.setBackgroundResource(R.drawable.cjpay_alter_black_shape_24dp_bg)
            // The page root is made transparent only when extraConfig exists and isEnabled is
            // exactly true. A null isEnabled counts as disabled.
            extraConfig?.takeIf { it.isEnabled == true }?.let {
                confirmRootView.setBackgroundResource(R.color.cj_pay_color_transparent)
            }
            backView.apply {
                layoutParams = layoutParams.apply {
                    height = 28.dp()
                    width = 28.dp()
                }
                setMargins(12.dp(), 12.dp(), 0, 0)
                setImageResource(R.drawable.cjpay_bg_close_simple_44)
            }
            CJPayAnimationUtils.upAndDownAnimation(innerRootView, true, activity, null)
        }
    }

    /**
     * performClick goes through the debounced listener set in init, so direct-verify flows reach
     * listener.onConfirmClick the same way a tap does.
     */
    override fun autoConfirmIfDirect() {
        super.autoConfirmIfDirect()
        if (counterData.isDirectDoVerify()) {
            confirmButton.performClick()
        }
    }

    override fun showEntranceAnimation() {
        super.showEntranceAnimation()
        // Only style 4 animates here, passing false where init passed true. Other styles only run
        // the superclass behaviour.
        if (counterData.cashdesk_show_conf?.home_page_style == 4) {
            CJPayAnimationUtils.upAndDownAnimation(
                innerRootView,
                false,
                activity,
                object : CJPayAnimationUtils.OnAnimationCallback {
                    override fun onStartCallback() {

                    }

                    override fun onEndCallback() {
                        // Cleanup runs when the animation ends and only when extraConfig is
                        // enabled. It removes confirmRootView from contentView.
                        extraConfig?.takeIf { it.isEnabled == true }?.run {
                            // 移除确认页根布局，记录结果与耗时并上报
                            val tag = "runCatching"
                            // trace keeps the first five stack frames for the monitor report, and
                            // debugTrace keeps ten for the debug log.
                            val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
                            val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
                            CJLogger.d(
                                tag,
                                StringBuilderCache.release(StringBuilderCache.get().append("Debug\n ").append(debugTrace))
                            )
                            val startTime = System.currentTimeMillis()
                            // Any exception from removeView is caught and logged instead of
                            // propagating out of the animation callback.
                            val result = runCatching {
                                contentView.removeView(confirmRootView)
                            }
                            var value: Unit? = null
                            var isSuccess = false
                            // isSuccess ends up true only when the removal did not throw. The
                            // error check below can only set it back to false.
                            if (result.isSuccess) {
                                CJLogger.i(
                                    tag,
                                    StringBuilderCache.release(StringBuilderCache.get().append("onSuccess\n ").append(trace))
                                )
                                value = result.getOrNull()
                                isSuccess = true
                            }
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                CJLogger.e(tag, "onFailure", error)
                                isSuccess = false
                            }
                            // The duration covers only the removeView call, because startTime is
                            // taken after the logging.
                            val duration = System.currentTimeMillis() - startTime
                            CJLogger.i(tag, "is_success: $isSuccess, duration: $duration")
                            // Reports the outcome as a cjpay_run_catch_result monitor event.
                            // is_success is "1" or "0", and error_msg is empty on success.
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
                            // The CJResult is built as the run block's value but is discarded,
                            // because onEndCallback returns nothing.
                            CJResult(value, isSuccess, error)
                        }
                    }
                }
            )
        }
    }

    /**
     * Label priority is the payment method's own label first, then the configured default, then
     * the bundled string resource. For example, a blank method label and a default of "Pay now"
     * give "Pay now".
     */
    private fun updateConfirmButtonText() {
        val defaultBtnDesc = counterData.cashdesk_show_conf?.confirm_btn_desc
        val btnDesc = this.paymentMethodInfo?.trade_confirm_button_label

        val confirmText = when {
            !TextUtils.isEmpty(btnDesc) -> btnDesc
            TextUtils.isEmpty(defaultBtnDesc) -> context.getString(R.string.cj_pay_payment_home_page_confirm)
            else -> defaultBtnDesc
        }
        confirmButtonText = confirmText ?: ""
        confirmButton.setButtonText(confirmText ?: "")
    }

    /**
     * The superclass call runs first, and the refresh then reads this.paymentMethodInfo rather
     * than the argument. The button text is refreshed even when that property is null.
     */
    override fun bindPaymentMethod(cjPayPaymentMethodInfo: CJPayPaymentMethodInfo) {
        super.bindPaymentMethod(cjPayPaymentMethodInfo)
        this.paymentMethodInfo?.let { payMethod ->
            updateAmountViews(payMethod)
            updateVoucherSection(payMethod)
        }
        updateConfirmButtonText()
    }

    // 去掉开头的 ¥，不以 ¥ 开头时返回空串
    private fun stripCurrencySymbol(priceString: String): String =
        if (priceString.startsWith('\uffe5')) priceString.substring(1) else ""

    // ── 批量并行播放 slot 动画（隐藏旧变换 + 显示新变换同时执行）──
    private fun playVoucherAnimations(holders: List<VoucherViewHolder>) {
        // Holders with changeType 0 are skipped, and the rest animate together over 300ms.
        // measure(0, 0) uses unspecified specs to get the natural width. An added holder slides
        // from -measuredWidth to its margin and fades in, and a removed one does the reverse. For
        // example, a 80px wide, non-last, removed holder goes from 6dp to -80 while fading out.
        val set = AnimatorSet()
        val animators = mutableListOf<Animator>()
        // 找到最后一个 visible（非 HIDE）holder 的正向索引，其 marginLeft 取 0
        val lastVisibleIndex = holders.indexOfLast { it.changeType >= 0 }
        holders.forEachIndexed { index, holder ->
            val initialMarginLeft = if (index == lastVisibleIndex) 0 else 6.dp()
            if (holder.changeType != 0) {
                holder.view.measure(0, 0)
                val initialWidth = if (holder.changeType > 0)
                    -holder.view.measuredWidth else initialMarginLeft
                val finalWidth = if (holder.changeType < 0)
                    -holder.view.measuredWidth else initialMarginLeft
                animators += CJPayOAnimUtils.slot(holder.view, initialWidth, finalWidth, 300L)
                CJPayOAnimUtils.alpha(
                    holder.view,
                    holder.changeType > 0,
                    null,
                    300L
                )?.let { animators += it }
            }
        }
        set.playTogether(animators)
        set.start()
    }

    // ── 封装 belowVoucherLayout 与优惠券区域显示/隐藏的联动动画 ──
    private fun toggleVoucherLayout(show: Boolean, endListener: AnimatorListenerAdapter? = null) {
        val below = belowVoucherLayout
        val startValue: Int
        val endValue: Int
        if (show) {
            startValue = 0
            endValue = 27.dp()
        } else {
            startValue = 27.dp()
            endValue = 0
        }
        val set = AnimatorSet()
        set.playTogether(
            CJPayOAnimUtils.TranslationYBelow(below, startValue, endValue, 300L),
            CJPayOAnimUtils.alpha(voucherLayout, show, null, 300L)
        )
        endListener?.let { set.addListener(it) }
        set.start()
    }

    /**
     * Intentionally left empty; visibility changes need no handling on this page.
     */
    override fun onPageVisibilityChanged(isVisible: Boolean) {

    }

    /**
     * The medium typeface is reapplied on every call. A missing standard_show_amount falls back to
     * the trade amount formatted by getValueStr, with 0 used when trade_info is absent.
     */
    private fun updateAmountViews(paymentMethod: CJPayPaymentMethodInfo?) {
        paymentMethod ?: return

        val views = listOf(unitText, totalValueText, originPriceText)
        views.forEach { CJPayFontUtils.setDouYinMediumTypeface(context, it) }

        val standardPair = CJPayPaymentMethodUtils.getLatestDiscountReductionInfo(
            paymentMethod,
            retainRewardBeanProvider()
        )
        val standardShowInfo = standardPair.second

        // crossed_price defaults to an empty string, so stripCurrencySymbol and the emptiness
        // check below always get non-null input.
        val (standardShowAmount: String?, crossedPriceString: String) = standardShowInfo
            ?.let { Pair(it.standard_show_amount, it.crossed_price ?: "") }
            ?: Pair(null, "")

        originPriceText.setTextAndVisible(crossedPriceString)

        val countProcessedCrossedPrice = stripCurrencySymbol(crossedPriceString)

        val finalStandardShowAmount = if (!standardShowAmount.isNullOrEmpty()) standardShowAmount
        else CJPayBasicUtils.getValueStr(counterData.trade_info?.trade_amount ?: 0L)

        // For style "2", the first call with a crossed price such as "¥99.00" and a standard
        // amount of "89.00" shows 99.00 at once, then animates to 89.00. Later calls animate
        // straight to the new amount. Every other path sets the text without animation. The flag
        // is cleared even when the first call has no crossed price.
        if (counterStyle == "2") {
            if (!isFirstShowAmount) {
                totalValueText.setTextAnim(finalStandardShowAmount)
                return
            }
            // 第一次走到这里
            isFirstShowAmount = false
            if (countProcessedCrossedPrice.isNotEmpty()) {
                totalValueText.setTextWithoutAnim(countProcessedCrossedPrice)
                totalValueText.setTextAnim(finalStandardShowAmount)
                return
            }
        }
        totalValueText.setTextWithoutAnim(finalStandardShowAmount)
    }

    private fun updateVoucherSection(paymentMethod: CJPayPaymentMethodInfo?) {
        // This is set before the null check, so a null method leaves the strip visible and
        // voucherMsgList unchanged.
        belowVoucherLayout.visibility = View.VISIBLE
        paymentMethod ?: return

        val standardShowInfo = CJPayPaymentMethodUtils.getLatestDiscountReductionInfo(
            paymentMethod,
            retainRewardBeanProvider()
        ).second

        // 过滤左右文案都为空白的优惠信息
        val newList = standardShowInfo?.standard_voucher_msg_list?.filter {
            it.left_msg.isNotBlank() || it.right_msg.isNotBlank()
        }

        when {
            // The four branches are: vouchers appear, vouchers disappear, vouchers change while
            // shown, or there are none before and after.
            newList?.isNotEmpty() == true && voucherMsgList?.isNotEmpty() != true -> {
                val holders = newList.map { VoucherViewHolder(context, it) }
                addVoucherViews(holders)
                toggleVoucherLayout(true)
            }
            newList?.isNotEmpty() != true && voucherMsgList?.isNotEmpty() == true -> {
                toggleVoucherLayout(false, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // By the time the fade ends, voucherMsgList already holds the new value.
                        // The views are cleared only if no later refresh has brought vouchers back
                        // in the meantime.
                        if (voucherMsgList.isNullOrEmpty()) voucherContentLayout.removeAllViews()
                    }
                })
            }
            newList?.isNotEmpty() == true && voucherMsgList?.isNotEmpty() == true -> {
                // changeType：1=新增，0=保留，-1=移除
                val holders = mutableListOf<VoucherViewHolder>()
                // The diff is by position only. Old items at indices the new list still covers
                // become kept (0) holders showing the new content. Extra new items are additions
                // (1), and old items past the new size are removals (-1). For example, 3 old and 2
                // new give [0, 0, -1].
                voucherMsgList?.let { oldList ->
                    newList.forEachIndexed { index, newItem ->
                        holders.add(VoucherViewHolder(context, newItem, if (index >= oldList.size) 1 else 0))
                    }
                    if (oldList.size > newList.size) {
                        for (i in newList.size until oldList.size) {
                            holders.add(VoucherViewHolder(context, oldList[i], -1))
                        }
                    }
                }
                addVoucherViews(holders)
                playVoucherAnimations(holders)
            }
            else -> {
                // Neither the old nor the new list has vouchers, so the spacer below the strip is
                // collapsed.
                belowVoucherLayout.visibility = View.GONE
            }
        }
        // The filtered list is stored even when it is null or empty, so the next refresh diffs
        // against exactly what was just shown.
        voucherMsgList = newList
    }

    /**
     * Every child is rebuilt each time. Removed (-1) holders are still added so they can slide
     * out, but they are left out of the width total.
     */
    private fun addVoucherViews(viewHolders: List<VoucherViewHolder>) {
        voucherContentLayout.removeAllViews()
        // 用 changeType >= 0 过滤（0=保留，1=新增），负数为被移除的旧项，不参与宽度计算
        val visibleHolders = viewHolders.filter { it.changeType >= 0 }
        var totalWidth = 0
        visibleHolders.forEach {
            it.view.measure(0, 0)
            totalWidth += it.view.measuredWidth
        }
        val screenWidth = CJPayBasicUtils.getScreenWidth(context)
        // The strip counts as overflowing when the visible tags are wider than the screen minus
        // 76dp. In that case the final child, which may be a removed holder, gets wrap_content
        // with a 20dp right margin.
        val isNeedWrapContent = totalWidth > screenWidth - 76.dp()
        val lastVisibleIndex = viewHolders.indexOfLast { it.changeType >= 0 }
        viewHolders.forEachIndexed { i, vvh ->
            if (i == lastVisibleIndex) {
                vvh.view.setPadding(0, 0, 0, 0)
            }
            if (i == viewHolders.lastIndex && isNeedWrapContent) {
                voucherContentLayout.addView(
                    vvh.view,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        rightMargin = 20.dp()
                    }
                )
            } else {
                voucherContentLayout.addView(vvh.view)
            }
        }
    }

    // VoucherViewHolder：VoucherMsgInfo → View
    class VoucherViewHolder(
        private val holderContext: Context,
        info: VoucherMsgInfo,
        val changeType: Int = 0
    ) {
        /**
         * The view is inflated with no parent, so it gets its layout params only when
         * addVoucherViews adds it.
         */
        val view = LayoutInflater.from(holderContext).inflate(R.layout.cjpay_bd_o_home_page_voucher_holder, null)
        val tvLeft = view.findViewById<TextView>(R.id.cjpay_bd_o_home_page_voucher_msg_left_tv)
        val ivLeft = view.findViewById<ImageView>(R.id.cjpay_bd_o_home_page_voucher_msg_left_iv)
        val flLeft = view.findViewById<FrameLayout>(R.id.cjpay_bd_o_home_page_voucher_msg_left_fl)
        val tvRight = view.findViewById<TextView>(R.id.cjpay_bd_o_home_page_voucher_msg_right_tv)

        init {
            // A tag_show_type matching none of the enum strings leaves the inflated layout
            // untouched apart from the defaults. CHANNEL is the only style that shows left_msg.
            // PURE_MSG hides the whole left frame.
            when (info.tag_show_type) {
                TagShowType.PLATFORM.typeStr -> {
                    flLeft.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_left_platform_bg)
                    tvLeft.viewGone()
                    ivLeft.setImageResource(R.drawable.cjpay_bd_o_home_page_voucher_msg_left_platform_icon)
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_right_bg)
                    tvRight.text = info.right_msg
                }
                TagShowType.PLATFORM_ENHANCE.typeStr -> {
                    flLeft.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_left_platform_enhance_bg)
                    tvLeft.viewGone()
                    ivLeft.setImageResource(R.drawable.cjpay_bd_o_home_page_voucher_msg_left_platform_enhance_icon)
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_right_platform_enhance_bg)
                    // Only the enhanced platform style overrides the right text colour. The other
                    // styles keep the layout's default colour.
                    tvRight.setTextColor(ContextCompat.getColor(holderContext, R.color.cj_f7f7f7_fefefe))
                    tvRight.text = info.right_msg
                }
                TagShowType.CHANNEL.typeStr -> {
                    flLeft.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_left_platform_bg)
                    ivLeft.viewGone()
                    tvLeft.text = info.left_msg
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_right_bg)
                    tvRight.text = info.right_msg
                }
                TagShowType.PURE_MSG.typeStr -> {
                    flLeft.viewGone()
                    ivLeft.viewGone()
                    tvLeft.viewGone()
                    tvRight.setMargins()
                    tvRight.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_msg_pure_bg)
                    tvRight.text = info.right_msg
                }
                TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr -> {
                    flLeft.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_left_platform_bg)
                    tvLeft.viewGone()
                    ivLeft.setImageResource(R.drawable.cjpay_bd_o_home_page_voucher_msg_left_retain_platform_icon)
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cjpay_bd_o_home_page_voucher_mag_right_bg)
                    tvRight.text = info.right_msg
                }
            }
        }

        /**
         * typeStr holds the exact server strings compared against VoucherMsgInfo.tag_show_type in
         * the holder's init.
         */
        enum class TagShowType(val typeStr: String) {
            PLATFORM("platform"),
            PLATFORM_ENHANCE("platform_enhance"),
            CHANNEL("channel"),
            PURE_MSG("pure_msg"),
            RETAIN_VOUCHER_PLATFORM("retain_voucher_platform");
        }
    }
}
