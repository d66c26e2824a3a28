/*
 * Shows a half-page confirmation dialog before payment verification. It displays the amount, a
 * discount label and the chosen payment method, and lets the user pick a verification route or
 * close. onCreate inflates the layout, bindView caches the views and initView fills them from
 * CJPayDoubleConfirmModel, so views must be bound before any refresh. Button taps dismiss the
 * dialog and hand a recognised action to ActionListener. Closing by back key or close icon first
 * offers a keep dialog built lazily from the model, whose voucher updates are stored in the model
 * and redrawn in the amount area.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.dypay.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.asset.utils.AssetInfoUtil
import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.dpF
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.bean.VoucherDialogExpandResult
import com.android.ttcjpaysdk.base.ui.Utils.CJPayDiscountTextUtils
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogActionListenerAdapter
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogConfig
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogUtil
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.component.CJMoneyTextView
import com.android.ttcjpaysdk.base.ui.component.pop.CJImagePopoverView
import com.android.ttcjpaysdk.base.ui.component.pop.CJPopover
import com.android.ttcjpaysdk.base.ui.data.CJPayDoubleConfirmPageInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogShowPosition
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.view.CJPayVerifyPayTypeLayout
import com.android.ttcjpaysdk.thirdparty.utils.CJPayImageLoadUtils
import com.android.ttcjpaysdk.thirdparty.verify.params.VerifyCommonParams
import com.android.ttcjpaysdk.thirdparty.verify.utils.CJPayLynxDialogUtils
import com.android.ttcjpaysdk.thirdparty.verify.utils.CJPayVerifyHelperUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The model and logger are built from verifyCommonParams and info during construction. Every
 * outcome is reported through actionListener with the model's current callbackData.
 */
internal class CJPayDoubleConfirmDialog(
    private val activity: Activity,
    private val actionListener: ActionListener,
    verifyCommonParams: VerifyCommonParams,
    info: CJPayDoubleConfirmPageInfo?
) : CJPayHalfPageDialog(activity) {

    /**
     * Read from the model. It decides whether the secondary action sits in the left bottom button
     * or in the top-right text, and it also caps the bubble tip length (23 for single, 11 for
     * double).
     */
    enum class PageStyle {
        /** 单按钮 */
        SINGLE_BUTTON,

        /** 双按钮 */
        DOUBLE_BUTTON
    }

    /**
     * onClose comes only from closeNow. The other three come only from onActionButtonClick, for a
     * recognised action type.
     */
    interface ActionListener {
        /** 用户点击关闭按钮 */
        fun onClose(data: CallbackData)

        /** 用户点击密码验证 */
        fun onPasswordVerify(data: CallbackData)

        /** 用户点击短信验证 */
        fun onSmsVerify(data: CallbackData)

        /** 用户点击去设置密码 */
        fun onSetPassword(data: CallbackData, jumpUrl: String)
    }

    /**
     * Carries the voucher expansion result last stored in the model, so a caller also sees a
     * result changed through the keep dialog.
     */
    data class CallbackData(
        val expandResult: VoucherDialogExpandResult?
    )

    private val TAG = "CJPayDoubleConfirmDialog"

    // 根布局
    private var rootView: View? = null

    // 弹窗用户信息标题区域控件, 双按钮
    private var leftBtn: LoadingButton? = null

    // 弹窗用户信息标题区域控件, 双按钮, 单按钮共用
    private var rightBtn: LoadingButton? = null

    // 弹窗左上角关闭按钮
    private var topLeftCloseIcon: View? = null

    // 弹窗用户信息标题区域控件, 单按钮
    private var topRightText: TextView? = null

    // 金额
    private var amount: CJMoneyTextView? = null

    // 营销文案
    private var discount: TextView? = null

    // 双按钮样式, 中间分割线
    private var bottomMiddleSpacer: View? = null

    // 验证方式 layout
    private var verifyPayType: CJPayVerifyPayTypeLayout? = null

    // 验证方式分割线
    private var verifyPayTypeSplitter: View? = null

    /**
     * initView forces its height to 92dp, but only when a bubble is shown.
     */
    private var bottomButtonLayout: View? = null

    // Model
    private val doubleConfirmModel = CJPayDoubleConfirmModel(verifyCommonParams, info)

    // Logger
    private val logger = CJPayDoubleConfirmLogger(verifyCommonParams, doubleConfirmModel)

    // 展开气泡
    private var popOverView: CJPopover? = null

    /**
     * The back key goes through the keep dialog instead of the default dismissal, so a retention
     * offer can intercept it.
     */
    override fun onBackPressed() {
        closeWithKeepDialog()
    }

    /**
     * The two adjust methods mirror each other: left button plus middle spacer versus top-right
     * text, while rightBtn is left as it is in both styles.
     */
    private fun adjustForDoubleButtonStyle() {
        // 展示双按钮. 隐藏单按钮
        leftBtn?.viewVisible()
        bottomMiddleSpacer?.viewVisible()
        topRightText?.viewGone()
    }

    private fun adjustForSingleButtonStyle() {
        // 展示单按钮, 隐藏双按钮
        leftBtn?.viewGone()
        bottomMiddleSpacer?.viewGone()
        topRightText?.viewVisible()
    }

    /**
     * Ends the dialog as a close. The bubble is dismissed first because it is anchored to rightBtn
     * and ignores taps, then the dialog, then onClose reports the callback data. It is also the
     * fallback for unrecognised actions.
     */
    fun closeNow() {
        popOverView?.dismiss()
        dismissSafely()
        actionListener.onClose(doubleConfirmModel.callbackData())
    }

    fun closeWithKeepDialog() {
        // True means a keep dialog took over; the final close then arrives later through its close
        // callbacks, which call closeNow.
        if (CJPayKeepDialogUtil.tryShow(activity, keepDialogConfig)) {
            return
        }
        closeNow()
    }

    /**
     * Wraps the model's retention fields into the config used by tryShow. Its callbacks either
     * close this dialog or refresh its amounts; none of them calls the verify or set-password
     * listener methods.
     */
    fun buildKeepDialogConfig(): CJPayKeepDialogConfig {
        val data = CJPayKeepDialogData(
            doubleConfirmModel.retainInfo,
            doubleConfirmModel.keepDialogType,
            doubleConfirmModel.keepDialogParams
        )
        // The Lynx update callback completes the expansion result against the model's pay and
        // asset info, stores it in the model and redraws the amount area, so the next callbackData
        // carries it. A Lynx close event ends the dialog through closeNow; a cancel event does
        // nothing.
        val keepDialogConfig = CJPayKeepDialogConfig(
            keepDialogType = data.keepDialogType,
            retainInfo = data.retainInfo,
            retainInfoV2Config = RetainInfoV2Config(
                jsonParams = data.keepDialogParams,
                eventCallback = CJPayLynxDialogUtils.buildEventMap(
                    onKeepDialogUpdateListener = { _, result ->
                        CJPayKeepDialogUtil.completeExpandResult(
                            expandResult = result,
                            payInfo = doubleConfirmModel.payInfo,
                            toPay = true,
                            assetInfo = doubleConfirmModel.assetInfo
                        )
                        doubleConfirmModel.expandResult = result
                        this@CJPayDoubleConfirmDialog.refreshAmountArea()
                    },
                    onCustomDialogCloseEventListener = { closeNow() },
                    onCancelEventListener = {},
                    onCustomDialogEventListener = object : CJPayLynxDialogUtils.OnCustomDialogEventListener {
                        override fun onShow() {
                            // default empty implementation
                        }

                        override fun onDismiss() {
                            // default empty implementation
                        }
                    }
                ),
                lynxKeepDialogFromScene = LynxKeepDialogFromScene.SMS_VERIFY,
                lynxKeepDialogShowPosition = LynxKeepDialogShowPosition.RETAIN_VERIFY_PAGE,
                isFromVerifyPage = true,
                extraHeight = 0
            ),
            keepDialogActionListener = object : CJPayKeepDialogActionListenerAdapter() {
                // A native keep dialog close ends this dialog the same way as a close without
                // retention.
                override fun onClose(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                    closeNow()
                }

                // Continuing leaves this dialog open, with nothing reported to the listener.
                override fun onContinue(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                }

                override fun onShow(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
                }
            }
        )
        return keepDialogConfig
    }

    /**
     * Built on the first closeWithKeepDialog call and reused afterwards, so the retention fields
     * read at that moment are the ones every later offer uses.
     */
    private val keepDialogConfig by lazy {
        buildKeepDialogConfig()
    }

    // 刷新金额与营销标签
    fun refreshAmountArea() {
        // The area shows only when the helper allows it for the pay info and the model gives a
        // non-empty amount string. For example, an enabled area with amount "" hides both the
        // amount and the discount.
        val showAmountArea =
            CJPayVerifyHelperUtils.isAmountAreaEnabled(doubleConfirmModel.payInfo)
                    && !doubleConfirmModel.amountAreaInfo()?.first.isNullOrEmpty()
        val showVerifyPayType = doubleConfirmModel.showVerifyPayType

        // 金额 // 营销文案
        if (showAmountArea) {
            val amountInfo = doubleConfirmModel.amountAreaInfo()
            // A null amountAreaInfo yields empty strings, although showAmountArea has already
            // required a non-empty first value.
            val (amountStr, discountText) = amountInfo?.let { Pair(it.first, it.second) } ?: Pair("", "")
            amount?.let { amountView ->
                amountView.setTextAndVisible(amountStr)
            }

            // An empty discount hides the label. Text containing "~" goes through
            // strikeThroughTextProcess, and if that returns null the plain text is shown as a
            // SpannableString.
            discountText.takeIf { it.isNotEmpty() }?.let {
                val discountTextSpan =
                    (if (it.contains("~")) CJPayDiscountTextUtils.strikeThroughTextProcess(it) else null)
                        ?: SpannableString(it)
                discount?.text = discountTextSpan
                discount?.let { discountTextView ->
                    discountTextView.viewVisible()
                }
            } ?: discount?.viewGone()
        } else {
            amount?.viewGone()
            discount?.viewGone()
        }

        // Without the verify pay type row, both the row and its splitter are hidden and the rest
        // of the method is skipped.
        if (!showVerifyPayType) {
            verifyPayTypeSplitter?.viewGone()
            verifyPayType?.viewGone()
            return
        }
        // 支付方式提示
        val verifyPayTypeView = this.verifyPayType ?: return
        val payInfo = doubleConfirmModel.payInfo
        // Single-method display is used when there is no pay info, the pay is not combined, or
        // combining is disabled. Otherwise the asset's default combine pair is shown.
        val data = if (payInfo == null || !payInfo.isCombinePay() || doubleConfirmModel.isCombineDisabled) {
            val assetInfo = doubleConfirmModel.assetInfo
            CJPayPaymentMethodLayoutData.SingleMethodData(
                assetInfo?.asset_basic_show_info?.icon_url,
                assetInfo?.asset_basic_show_info?.title
            ).let {
                // Subtitle and sub-description are copied in only when the model asks for them;
                // otherwise both stay null in the data.
                if (doubleConfirmModel.showSubTitle) {
                    it.copy(
                        subTitle = assetInfo?.asset_basic_show_info?.sub_title,
                        subDescTitle = assetInfo?.asset_basic_show_info?.sub_desc_title
                    )
                } else {
                    it
                }
            }
        } else {
            val assetInfo = doubleConfirmModel.assetInfo
            val defaultCombine = assetInfo?.findDefaultCombineInfo()
            // The model's combine selection goes to all four AssetInfoUtil getters, so the first
            // and second titles and icons come from the same choice.
            val isDypay = doubleConfirmModel.isCombineSelected()
            CJPayPaymentMethodLayoutData.TwoMethodData(
                AssetInfoUtil.getFirstTitle(defaultCombine, isDypay),
                AssetInfoUtil.getFirstIcon(defaultCombine, isDypay),
                AssetInfoUtil.getSecondTitle(defaultCombine, isDypay),
                AssetInfoUtil.getSecondIcon(defaultCombine, isDypay)
            )
        }

        when (data) {
            is CJPayPaymentMethodLayoutData.SingleMethodData -> {
                CJPayImageLoadUtils.loadImage(data.iconUrl, verifyPayTypeView.iconView)
                verifyPayTypeView.titleView.setTextAndVisible(data.title)
                // This branch touches the subtitle views and container only when a non-empty
                // subtitle exists.
                if (data.subTitle?.isNotEmpty() == true) {
                    verifyPayTypeView.subTitleView.setTextAndVisible(data.subTitle)
                    verifyPayTypeView.subDescView.setTextAndVisible(data.subDescTitle)
                    verifyPayTypeView.singleMethodContainer.viewVisible()
                }
            }
            is CJPayPaymentMethodLayoutData.TwoMethodData -> {
                // A combined payment replaces the single icon and title with the fixed combine-pay
                // string resource. It also swaps the single-method container for the two-method
                // container filled from the data.
                verifyPayTypeView.iconView.viewGone()
                verifyPayTypeView.titleView.text = verifyPayTypeView.context?.getString(R.string.tt_cj_pay_trade_combine_pay)
                verifyPayTypeView.singleMethodContainer.viewGone()
                verifyPayTypeView.twoMethodContainer.viewVisible()
                verifyPayTypeView.firstMethodTitle.setTextAndVisible(data.firstTitle)
                verifyPayTypeView.loadIcon(verifyPayTypeView.firstMethodIcon, data.firstIcon)
                verifyPayTypeView.secondMethodTitle.setTextAndVisible(data.secondTitle)
                verifyPayTypeView.loadIcon(verifyPayTypeView.secondMethodIcon, data.secondIcon)
            }
        }
    }

    /**
     * Caches views by id. findViewById gives null for an id missing from the layout, and later
     * uses handle null views.
     */
    private fun bindView() {
        rootView = findViewById(R.id.tt_cj_pay_cl_root)

        leftBtn = findViewById(R.id.cj_pay_left_btn)

        rightBtn = findViewById(R.id.cj_pay_right_btn)

        topLeftCloseIcon = findViewById(R.id.cj_pay_iv_top_left_close_btn)

        topRightText = findViewById(R.id.cj_pay_tv_top_right)

        // The amount text size is fixed to 36sp here, whatever the layout sets.
        amount = findViewById<CJMoneyTextView?>(R.id.tt_cj_pay_one_stage_money_tv)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
        }

        discount = findViewById(R.id.tt_cj_pay_one_stage_discount_tv)

        bottomMiddleSpacer = findViewById<View>(R.id.tt_cj_pay_bottom_middle_spacer)

        verifyPayType = findViewById<CJPayVerifyPayTypeLayout?>(R.id.tt_cj_pay_verify_pay_type_ll)

        bottomButtonLayout = findViewById<View>(R.id.cj_pay_bottom_button_layout)

        verifyPayTypeSplitter = findViewById(R.id.cj_pay_verify_pay_type_splitter)
    }

    /**
     * Must run after bindView. It fills the amount area, sets up the secondary button from the
     * page style, adds the optional bubble, then wires the close icon and the right button.
     */
    private fun initView() {
        val model = this.doubleConfirmModel
        refreshAmountArea()
        setUpSecondButton(model.pageStyle, model.secondButtonInfo())
        // Only when the model supplies bubble info is the popover scheduled and the bottom button
        // layout raised to 92dp.
        model.bubbleInfo()?.let {
            setupPopUpBubble(it)
            // 确认按钮View, 将高度改为92dp
            (bottomButtonLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.run {
                height = 92.dp()
            }
        }
        // The close icon logs "close" and goes through the keep dialog, just as the back key does.
        topLeftCloseIcon.setDebouncingOnClickListener {
            logger.logClick("close")
            closeWithKeepDialog()
        }
        // Without rightButtonInfo the right button keeps its layout text and gets no click
        // listener here.
        model.rightButtonInfo()?.let { buttonInfo ->
            rightBtn?.setButtonText(buttonInfo.desc)
            // Action buttons dismiss directly instead of calling closeNow(). A recognised action
            // gets only its callback; any other ends in closeNow().
            rightBtn.setDebouncingOnClickListener {
                logger.logClick(rightBtn?.getButtonText() ?: "")
                // The tap dismisses first and then dispatches. onActionButtonClick calls closeNow,
                // and so onClose, only for a null or unrecognised action.
                this@CJPayDoubleConfirmDialog.dismissSafely()
                onActionButtonClick(buttonInfo)
            }
        }
    }

    // 设置气泡引导
    private fun setupPopUpBubble(bubbleInfo: BubbleInfo) {
        // Posted on rightBtn with a 500 ms delay, so a null rightBtn means no bubble. The popover
        // is built only when the post runs.
        rightBtn?.postDelayed({
            // 气泡
            val popover = CJImagePopoverView(context).apply {
                // When imageUrl is non-empty, the image loads asynchronously and ivIcon is made
                // visible at once. The bitmap is set on success, and a failed load leaves the icon
                // empty. An empty imageUrl skips the icon entirely.
                setShowArrow(false)
                // 图标部分
                bubbleInfo.imageUrl.takeIf { it.isNotEmpty() }?.let { imageUrl ->
                    ImageLoader.getInstance().loadImage(
                        imageUrl,
                        object : ImageLoader.OnImageLoaderStatusListener {
                            override fun loadSuccess(bitmap: Bitmap?) {
                                ivIcon.setImageBitmap(bitmap)
                            }

                            override fun loadError(bitmap: Bitmap?) {
                            }
                        }
                    )
                    ivIcon.viewVisible()
                }
                // 主文案
                setTips(bubbleInfo.tips)

                when (doubleConfirmModel.pageStyle) {
                    // 单按钮样式
                    PageStyle.SINGLE_BUTTON -> setMaxTipsLength(23)
                    // 双按钮样式
                    PageStyle.DOUBLE_BUTTON -> setMaxTipsLength(11)
                }
            }

            // Outside touches pass through and the popover takes no focus. A tap does not dismiss
            // it, so closeNow dismisses it explicitly. It has 12dp corners, a 100dp maximum width
            // and a gray background.
            CJPopover.Builder(activity).apply {
                setOutsideTouchable(true)
                setFocusable(false)
                setContentView(popover)
                setBackgroundColor(
                    ContextCompat.getColor(this@CJPayDoubleConfirmDialog.context, R.color.cj_pay_color_gray_500)
                )
                setMaxWidth(100.dpF())
                setDurationMs(-1L)
                setShowShadow(false)
                setClickable(false)
                dismissOnTap = false
                setCornerRadius(12.dpF())
            }.also {
                // The built instance is kept in popOverView so closeNow can dismiss it. It is
                // shown above rightBtn with a y offset of -12.
                popOverView = it.build()
                popOverView?.show(rightBtn, Gravity.TOP, true, 0f, 0, -12)
            }
        }, 500L /* 延迟 500 毫秒再展示气泡 */)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before bindView, since findViewById searches this content.
        setContentView(R.layout.cj_pay_dialog_double_conifem_dialog)
        window?.setWindowAnimations(R.style.CJ_Pay_Out_In_Vertical_Animation)
        bindView()
        initView()
        // The exposure event is logged only after the views are filled.
        val params = logger.buildEventParams()
        logger.onEvent(eventName = logger.eventName, params = params)
    }

    /**
     * Null buttonInfo or an unrecognised actionType logs and then ends through closeNow().
     */
    fun onActionButtonClick(buttonInfo: CJPayTopRightBtnInfo?) {
        CJLogger.i(TAG, "${buttonInfo?.action}")
        // A recognised type calls the matching listener and returns without onClose. ON_SET_PWD
        // also passes the button's jump_url.
        if (buttonInfo != null) {
            when (buttonInfo.actionType) {
                CJPayTopRightBtnInfo.ActionType.SMS_VERIFY -> {
                    actionListener.onSmsVerify(doubleConfirmModel.callbackData())
                    return
                }
                CJPayTopRightBtnInfo.ActionType.PASSWORD_VERIFY -> {
                    actionListener.onPasswordVerify(doubleConfirmModel.callbackData())
                    return
                }
                CJPayTopRightBtnInfo.ActionType.ON_SET_PWD -> {
                    actionListener.onSetPassword(doubleConfirmModel.callbackData(), buttonInfo.jump_url)
                    return
                }
                else -> {
                }
            }
        }
        // The fallback logs the unrecognised action, which is null when buttonInfo is null, and
        // then closes, which reports onClose.
        CJLogger.i(
            TAG,
            StringBuilder()
                .append("异常: 未识别的action, ")
                .append(buttonInfo?.action)
                .toString()
        )
        closeNow()
    }

    /**
     * 刷新单按钮 || 双按钮
     */
    private fun setUpSecondButton(
        pageStyle: PageStyle,
        buttonInfo: CJPayTopRightBtnInfo?
    ) {
        // Single style shows desc in the top-right text through setTextAndVisible. Double style
        // sets the left button text only when desc is non-null, otherwise it keeps the existing
        // text. Both taps log their visible text, dismiss, and dispatch buttonInfo, which may be
        // null and then ends in closeNow.
        when (pageStyle) {
            PageStyle.SINGLE_BUTTON -> {
                adjustForSingleButtonStyle()

                topRightText?.setTextAndVisible(buttonInfo?.desc)
                topRightText?.setDebouncingOnClickListener {
                    logger.logClick(topRightText?.text?.toString() ?: "")
                    this@CJPayDoubleConfirmDialog.dismissSafely()
                    onActionButtonClick(buttonInfo)
                }
            }
            PageStyle.DOUBLE_BUTTON -> {
                adjustForDoubleButtonStyle()

                buttonInfo?.desc?.let { leftBtn?.setButtonText(it) }
                leftBtn.setDebouncingOnClickListener {
                    logger.logClick(leftBtn?.getButtonText() ?: "")
                    this@CJPayDoubleConfirmDialog.dismissSafely()
                    onActionButtonClick(buttonInfo)
                }
            }
        }
    }
}
