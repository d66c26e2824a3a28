/*
 * Builds and runs the outer cashier home page. The constructor inflates the layout, finds every
 * child view, and styles the card from the cashier display config and an A/B setting. The base
 * module's hooks (showAmount, showConfirmPrice, showRetainAmount) send the latest payment-method
 * response through bindAmount, bindVoucher and refreshConfirmText, which fill in the amount, the
 * struck-through price, the discount line and the button label. The isRetain flag from setIsRetain
 * and the one-time isFirstShow flag decide which amounts are shown and whether they animate.
 * doClear plays the exit animation for page style 4 and may then remove the background view.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.or
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.setTopMargin
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewInvisible
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPayFontUtils
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData
import com.android.ttcjpaysdk.base.ui.data.RetainMsg
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.ui.widget.ScrollAnimTextView
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterPriceUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.x2c.CJPayX2CManager
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import java.util.ArrayList

class OHomePageUIModuleOpt : AbsOHomePageUIModule {
    /**
     * A/B value read once in the constructor, defaulting to "2". Only the value "2" turns on
     * animated amount changes in bindAmount and showRetainAmount.
     */
    private val counterStyle: String?
    private val activity: Activity

    /**
     * findView searches this inflated tree before falling back to the content view, so it must be
     * assigned before any findView call.
     */
    private var rootView: View? = null
    private lateinit var bgView: View
    private lateinit var containerView: View
    private lateinit var titleView: TextView
    private lateinit var bgImageView: ImageView
    private lateinit var infoIcon: ImageView
    private lateinit var amountLabel: TextView
    private lateinit var amountView: ScrollAnimTextView
    private lateinit var crossedPriceView: TextView
    private lateinit var voucherView: TextView
    private lateinit var voucherIcon: ImageView
    private lateinit var contentGroup: ViewGroup
    private lateinit var footerGroup: ViewGroup
    private lateinit var confirmButton: LoadingButton

    /**
     * The label last applied to the confirm button. The applog params also report it as the pay
     * status.
     */
    private var buttonText: String = ""

    /**
     * Stays true until the first bindAmount under counter style "2", so only that first bind can
     * start its animation from the crossed price.
     */
    private var isFirstShow: Boolean = false

    /**
     * Passed to the price helpers so that amounts and voucher text come from the retain variant of
     * the data.
     */
    private var isRetain: Boolean = false

    /**
     * Inflation and view lookup must come first, because the styling and listeners below use the
     * lateinit views.
     */
    constructor(activity: Activity, contentView: ViewGroup, configBean: AbsOHomePageUIModule.OHomePagePaymentUICnf) : super(activity, contentView, configBean) {
        this.activity = activity
        rootView = CJPayX2CManager.x2cInflate(ctx, 1174864196, contentView, true)
        bgView = findView(1174799076)
        containerView = findView(1174798855)
        bgImageView = findView(1174798883)
        infoIcon = findView(2131365757)
        titleView = findView(1174799044)
        amountLabel = findView(1174799380)
        amountView = findView(1174799340)
        crossedPriceView = findView(1174800653)
        voucherView = findView(1174798739)
        voucherIcon = findView(1174799979)
        footerGroup = findView(1174799449)
        contentGroup = findView(1174799817)
        confirmButton = findView(1174798699)

        buttonText = ""

        counterStyle = CJPayABExperimentUtils.getABValueFromSettings("cjpay_bdpay_counter_style_opt", String::class.java, "2")
        isFirstShow = true

        // OR-ing the flag adds strike-through and keeps the existing paint flags.
        crossedPriceView.paintFlags =
            crossedPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        titleView.setTextAndVisible(cjPayParamsProvider.cashdesk_show_conf?.home_page_title)
        // The background image is loaded only when the config exists and its URL is non-empty. A
        // missing config and an empty URL both hide the image view.
        cjPayParamsProvider.cashdesk_show_conf?.apply {
            val background = home_page_background
            if (!background.isNullOrEmpty()) {
                ImageLoader.getInstance().loadImage(activity, background, bgImageView)
            } else {
                bgImageView.viewGone()
            }
        } ?: run {
            bgImageView.viewGone()
        }

        // Both taps only forward to the module callback. Debouncing keeps a double tap from firing
        // the event twice.
        infoIcon.setDebouncingOnClickListener {
            callback.ohomePageEvtClickInfo()
        }
        confirmButton.setDebouncingOnClickListener {
            callback.ohomePageEvtClickConfirm()
        }

        // Style 4 shows the card as a panel 99dp below the top with its own background and slides
        // it in. When background elimination is enabled, it also swaps the backdrop colour. Any
        // other style keeps the card flush at the top with 44dp of top padding.
        if (cjPayParamsProvider.cashdesk_show_conf?.home_page_style == 4) {
            containerView.setTopMargin(99.dp())
            containerView.setPadding(0, 0, 0, 0)
            containerView.setBackgroundResource(1174732949)
            if (config1?.bgEliminationEnabled == true) {
                bgView.setBackgroundResource(2131100489)
            }
            CJPayAnimationUtils.upAndDownAnimation(containerView, true, activity, null)
        } else {
            containerView.setTopMargin(0)
            containerView.setPadding(0, 44.dp(), 0, 0)
            containerView.setBackgroundResource(2131100530)
        }

    }

    // Looks the view up in the X2C-inflated layout first, then in the content view.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(id: Int): T {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the result is assigned to a typed field, not here.
        val view = CJPayX2CManager.findX2CView(rootView, id) ?: ctnView.findViewById<T>(id)
        return view as T
    }

    override fun getContentView(): ViewGroup {
        return contentGroup
    }

    override fun getActionView(): ViewGroup {
        return footerGroup
    }

    override fun getApplogParams(): AbsOHomePageUIModule.IApplogParams {
        // Each getter reads the widgets when it is called, so the values reflect the page at
        // report time rather than a snapshot.
        return object : AbsOHomePageUIModule.IApplogParams {
            override fun getPayStatus() = buttonText

            override fun getCurrentPrice() = amountView.text.toString()

            override fun getProductPrice() = crossedPriceView.text.toString()

            /**
             * The discount counts only while the voucher text is visible. showVoucherText makes it
             * invisible when there is no label.
             */
            override fun getDiscount(): String = if (voucherView.visibility == View.VISIBLE) voucherView.text.toString() else ""
        }
    }

    override fun getConfirmButtonText(): String {
        return confirmButton.getButtonText()
    }

    override fun showAmount() {
        // Does nothing until a response has been cached.
        mLastResponseData?.also {
            bindAmount(it)
            bindVoucher(it)
            refreshConfirmText()
        }
    }

    override fun realTrackLoadSuccess() {
        super.realTrackLoadSuccess()
        // When the provider asks for direct verification, the button is clicked as soon as loading
        // is tracked, running the same handler as a user tap.
        if (cjPayParamsProvider.isDirectDoVerify()) {
            confirmButton.performClick()
        }
    }

    override fun doClear() {
        super.doClear()
        // Only style 4 animates out. Removing the background waits for the animation's end, so the
        // backdrop stays behind the sliding card.
        if (cjPayParamsProvider.cashdesk_show_conf?.home_page_style == 4) {
            CJPayAnimationUtils.upAndDownAnimation(containerView, false, activity, object : CJPayAnimationUtils.OnAnimationCallback {
                override fun onStartCallback() {

                }

                override fun onEndCallback() {
                    // Without background elimination, the background view stays in place.
                    if (config1?.bgEliminationEnabled != true) return
                    // Removal is logged and reported as a "runCatching" monitor event.
                    val tag = "runCatching"
                    // A five-frame trace goes into the monitor report, and a ten-frame trace goes
                    // only to the debug log.
                    val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
                    val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
                    CJLogger.d(tag, "Debug\n $debugTrace")
                    val startTime = System.currentTimeMillis()
                    // runCatching keeps a failing removeView from throwing out of the animation
                    // callback. The failure is logged and reported instead.
                    val result = runCatching {
                        ctnView.removeView(bgView)
                    }
                    var isSuccess: Boolean
                    val value: Unit?
                    if (result.isSuccess) {
                        CJLogger.i(tag, "onSuccess\n $trace")
                        value = result.getOrNull()
                        isSuccess = true
                    } else {
                        value = null
                        isSuccess = false
                    }
                    // A captured exception marks the attempt failed and is logged with its stack.
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        CJLogger.e(tag, "onFailure", error)
                        isSuccess = false
                    }
                    // The duration covers only the removeView call, because startTime is taken
                    // after the logging.
                    val duration = System.currentTimeMillis() - startTime
                    CJLogger.i(tag, "is_success: $isSuccess, duration: $duration")
                    // is_success is sent as "1" or "0", and error_msg is empty on success.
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

            })
        }
    }

    /**
     * Label precedence: a non-empty trade_confirm_button_label from the response, then the
     * config's confirm_btn_desc, then the localized default through `or`. For example, an empty
     * label with the description "Pay now" gives "Pay now".
     */
    private fun refreshConfirmText() {
        var confirmText: String? = cjPayParamsProvider.cashdesk_show_conf?.confirm_btn_desc
        // An empty response label is ignored so it cannot blank out the configured description.
        mLastResponseData?.trade_confirm_button_label?.apply {
            if (isNotEmpty()) {
                confirmText = this
            }
        }
        // R.string.cj_pay_confirm
        buttonText = confirmText.or(ctx.getString(1174929725))
        confirmButton.setButtonText(buttonText)
    }

    override fun setIsRetain(isRetain: Boolean) {
        this.isRetain = isRetain
    }

    override fun showConfirmPrice(cjPayPaymentMethodInfo: CJPayPaymentMethodInfo) {
        super.showConfirmPrice(cjPayPaymentMethodInfo)
        // Unlike showAmount, this refreshes the button label even when no response is cached.
        mLastResponseData?.also {
            bindAmount(it)
            bindVoucher(it)
        }
        refreshConfirmText()
    }

    private fun bindAmount(response: CJPayPaymentMethodInfo) {
        listOf(amountLabel, amountView).forEach {
            CJPayFontUtils.setDouYinMediumTypeface(ctx, it)
        }
        // An empty price falls back to the trade amount formatted by getValueStr, using 0 when
        // trade info is missing.
        val priceStr = CJPayOuterPriceUtils.getStandardShowAmount(response, payExtraInfo, isRetain) ?: ""
        val crossedPrice = CJPayOuterPriceUtils.getCrossedPrice(response, payExtraInfo, isRetain)
        crossedPriceView.setTextAndVisible(crossedPrice)
        // Empty unless the crossed price starts with the full-width yen sign. See removeYen.
        val amountTopWithoutInfo = removeYen(crossedPrice)
        val amount = priceStr.ifEmpty {
            CJPayBasicUtils.getValueStr(cjPayParamsProvider.trade_info?.trade_amount ?: 0L)
        }

        // Under style "2", the first call shows the crossed price and then animates to the real
        // amount, so a crossed price "￥12.00" with amount "9.90" rolls from 12.00 to 9.90. Later
        // calls animate from whatever is already shown. In every other case, including a first
        // show with no crossed price, the text is set without animation.
        if (counterStyle == "2") {
            if (isFirstShow.not()) {
                amountView.setTextAnim(amount)
                return
            }
            isFirstShow = false
            if (amountTopWithoutInfo.isNotEmpty()) {
                amountView.setTextWithoutAnim(amountTopWithoutInfo)
                amountView.setTextAnim(amount)
                return
            }
        }
        amountView.setTextWithoutAnim(amount)
    }

    /**
     * "￥9.90" becomes "9.90", while "9.90" becomes "". A crossed price without the full-width yen
     * prefix therefore never seeds the first animation.
     */
    private fun removeYen(string: String): String {
        if (string.startsWith('￥')) {
            return string.substring(1)
        }
        return ""
    }


    private fun bindVoucher(response: CJPayPaymentMethodInfo) {
        // Clearing first means a hidden or rebound voucher line never keeps stale text.
        voucherView.text = ""
        val standardShowAmount = CJPayOuterPriceUtils.getShowAmount(response, payExtraInfo, isRetain)
        val foldVoucherInfo = CJPayOuterPriceUtils.getFoldVoucherInfo(response, payExtraInfo)
        // With retain and no fold info, the label is shown with no description list. With retain
        // and fold info, a non-empty retain_voucher_desc wins. In every other case, including a
        // null retain description, voucher_desc is used.
        val needShowEnhance = if (isRetain) {
            if (foldVoucherInfo == null) {
                showVoucherText(false, standardShowAmount, null, foldVoucherInfo)
                return
            } else {
                foldVoucherInfo.retain_voucher_desc?.isNotEmpty()
            }
        } else null
        if (needShowEnhance == true) {
            showVoucherText(
                false, standardShowAmount, foldVoucherInfo?.retain_voucher_desc, foldVoucherInfo
            )
        } else {
            showVoucherText(
                false, standardShowAmount, foldVoucherInfo?.voucher_desc, foldVoucherInfo
            )
        }
    }

    override fun showRetainAmount(retainMsg: RetainMsg) {
        // Fills from the RetainMsg directly instead of the cached response, with the same
        // trade-amount fallback as bindAmount. isFirstShow is not consulted here, so style "2"
        // always animates.
        if (counterStyle == "2") {
            amountView.setTextAnim(retainMsg.standard_show_amount.orEmpty()
                .ifEmpty {
                    CJPayBasicUtils.getValueStr(cjPayParamsProvider.trade_info?.trade_amount ?: 0L)
                })
        } else {
            amountView.setTextWithoutAnim(retainMsg.standard_show_amount.orEmpty()
                .ifEmpty {
                    CJPayBasicUtils.getValueStr(cjPayParamsProvider.trade_info?.trade_amount ?: 0L)
                })
        }
        crossedPriceView.setTextAndVisible(retainMsg.crossed_price)
        showVoucherText(
            retainMsg.need_show_voucher_enhance,
            retainMsg.standard_voucher_label,
            retainMsg.fold_voucher_info?.retain_voucher_desc,
            retainMsg.fold_voucher_info
        )
    }

    private fun showVoucherText(
        needEnhance: Boolean?,
        originText: String?,
        voucherDescList: ArrayList<String>?,
        foldVoucherInfo: FrontPayTypeData.HomePageFoldVoucherInfo?
    ) {
        // The text is hidden rather than removed when empty, so the layout keeps its space.
        val text = originText
        val drawableSize = 14.dp()
        val drawablePadding = 4.dp()
        val textMaxWidth = 48.dp()
        // Reserves 48dp of text allowance plus the 14dp icon and 4dp padding, 66dp in all. On a
        // 1080px screen at density 3, that leaves 1080 − 198 = 882px.
        val extraWidth = textMaxWidth + (drawableSize + drawablePadding)

        if (text.isNullOrEmpty()) {
            voucherView.viewInvisible()
            voucherIcon.viewInvisible()
        } else {
            voucherIcon.viewVisible()
            voucherView.text = text
            voucherView.viewVisible()
            val maxViewWidth = CJPayBasicUtils.getScreenWidth(ctx) - extraWidth
            bindVoucherList(
                voucherDescList,
                voucherView.paint.measureText(text),
                maxViewWidth.toFloat(), text, false, foldVoucherInfo
            )
        }
    }

    private fun bindVoucherList(
        descList: ArrayList<String>?,
        textLength: Float,
        maxWidth: Float,
        text: String,
        needEnhance: Boolean,
        foldVoucherInfo: FrontPayTypeData.HomePageFoldVoucherInfo?
    ) {
        val indicatorWidth = 10.dp()
        // Source of the detail list: the given descriptions when any exist. Otherwise the label
        // itself, but only when it is wider than maxWidth, so a truncated label can still be read
        // in full. Otherwise there is no list.
        var voucherList: ArrayList<String>? = arrayListOf()
        if (descList?.isNotEmpty() == true) {
            voucherList?.addAll(descList)
        } else {
            if (textLength > maxWidth) {
                voucherList?.add(text)
            } else {
                voucherList = null
            }
        }
        if (voucherList?.isNotEmpty() == true) {
            val rightDrawable = ctx.resources.getDrawable(1174733090)
            // setCompoundDrawables does not size the drawable itself, so bounds are set from its
            // minimum size first.
            rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
            voucherView.setCompoundDrawables(null, null, rightDrawable, null)
            val ssb = SpannableStringBuilder()
            for (i in 0 until voucherList.size) {
                val currentText = voucherList[i]
                // The span range is taken after the append, so it covers only the new entry. With
                // "A\n" (length 2) followed by "BC", the span runs from 2 to 4.
                ssb.append(currentText).setSpan(
                    BulletSpan(
                        indicatorWidth,
                        2131100462
                    ),
                    ssb.length - currentText.length,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Entries are separated by newlines with none after the last, so the dialog ends
                // without a blank line.
                val isNotLast = i != voucherList.size - 1
                if (isNotLast) {
                    ssb.append("\n")
                }
            }
            // Each tap reports click type "5" and builds a new dialog. The title and button text
            // fall back to localized defaults when the fold info lacks them.
            voucherView.setDebouncingOnClickListener {
                eventReporter.reportClick("5", cjPayParamsProvider, mLastResponseData, payExtraInfo)
                // R.string.cj_pay_i_got_it
                val buttonText = foldVoucherInfo?.button.or(
                    ctx.getString(1174929971)
                )
                CJPayDialogUtils.getDyStandardBuilder(activity).also { builder ->
                    // R.string.cj_pay_voucher_details
                    builder.setTitle(
                        foldVoucherInfo?.title.or(
                            ctx.getString(1174930492)
                        )
                    )
                    builder.setContent(
                        ssb
                    )
                    builder.setContentGravity(Gravity.LEFT)
                    builder.setSingleText(buttonText)
                    // The single button logs the discount text and the button name, then dismisses
                    // the dialog.
                    builder.setDialogSingleListener(object : CJPayCommonDialog.DialogClickListener {
                        override fun onClick(dialog: Dialog?) {
                            eventReporter.onEvent(
                                "wallet_cashier_more_discount_pop_click",
                                mapOf(
                                    "discount_info" to ssb.toString(),
                                    "button_name" to buttonText
                                )
                            )
                            dialog?.dismissSafely()
                        }
                    })
                }.build().also {
                    // The impression event fires every time this dialog is shown.
                    it.setOnShowListener {
                        eventReporter.onEvent(
                            "wallet_cashier_more_discount_pop_imp",
                            mapOf("discount_info" to ssb.toString())
                        )
                    }
                }.showSafely(activity)
            }
        } else {
            // With no list, the arrow and the click handler are cleared so that a previous bind's
            // details cannot be opened.
            voucherView.setCompoundDrawables(null, null, null, null)
            voucherView.setOnClickListener(null)
        }
    }
}
