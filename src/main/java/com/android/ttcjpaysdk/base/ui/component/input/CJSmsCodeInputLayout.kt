/*
 * Builds an SMS verification-code entry from an inflated layout: a CJSmsCodeInputView, a
 * resend/countdown view, a "code sent" tip, an optional bubble tip, an error tip and an optional
 * agreement row. Callers are expected to call configureInput first, because it stores the
 * listener, sets isLargeStyle, uiMode and pageStyle, and attaches sendTipView, which exists only
 * in code. The update methods read that state later, so calling them earlier uses the defaults:
 * not large, mode 0 and NO_BUBBLE. Text events from the input view go to the OnInputListener set
 * in configureInput. Agreement helpers do nothing until updateAgreementView has created the
 * wrapper.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.ktextension.dip2px
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.setMarginsDefaultCur
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ui.CJPayAutoAlignmentTextView
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.component.base.StdUIbaseDraw
import com.android.ttcjpaysdk.base.ui.wrapper.AgreementContainerWrapper
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.thirdparty.data.CJPayUserAgreement
import com.bytedance.memoryx.StringBuilderCache

class CJSmsCodeInputLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int = 0) : RelativeLayout(context, attributeSet, defStyle) {

    /**
     * configureInput picks INSIDE_BUBBLE when bubbleText is non-empty and NO_BUBBLE otherwise;
     * updateErrorTipView hides sendTipView only in NO_BUBBLE.
     */
    enum class PageStyle {
        INSIDE_BUBBLE,  // 页面内气泡：验证码已发送至您xxx的手机  | bubbleText
        NO_BUBBLE // 无气泡：验证码已发送
    }

    private val tagName: String
        get() = "CJSmsInput"
    /**
     * Created here, not inflated, so it has no parent until configureInput adds it to the top or
     * bottom tip container.
     */
    private val sendTipView = TextView(context).apply {
        textSize = 12f
        setTextColor(resources.getColor(R.color.cj_pay_color_gray_98989F))
        text = resources.getString(R.string.cj_pay_sms_code_sent)
    }
    private val bubbleTipView: TextView
    private val sendTopTipLayout: FrameLayout
    private val sendBottomTipLayout: LinearLayout
    private val errorTipView: CJPayAutoAlignmentTextView
    private val inputLayout: FrameLayout
    private val smsCodeInputView: CJSmsCodeInputView
    private val acquireView: TextView

    /**
     * True only when configureInput gets inputStyle 1; it then switches the tips, the countdown
     * and the agreement text to 14sp.
     */
    private var isLargeStyle: Boolean = false
    private var inputListener: OnInputListener? = null

    private var pageStyle = PageStyle.NO_BUBBLE
    /**
     * Holds the raw inputStyle; value 2 selects the blue 0161FF colors in configureInput and
     * updateReacquireSmsCode.
     */
    private var uiMode = 0

    init {
        LayoutInflater.from(context)
            .inflate(com.android.ttcjpaysdk.base.R.layout.ttcjpay_sms_input_view_layout, this, true)
        bubbleTipView = findViewById(R.id.cj_sms_code_bubble_tip)
        sendTopTipLayout = findViewById(R.id.cj_sms_code_send_top_tip_layout)
        sendBottomTipLayout = findViewById(R.id.cj_sms_code_send_bottom_tip_layout)
        errorTipView = findViewById(R.id.cj_sms_code_input_error_tip)
        inputLayout = findViewById(R.id.cj_sms_code_input_layout)
        smsCodeInputView = findViewById(R.id.cj_sms_code_input_view)
        acquireView = findViewById(R.id.cj_sms_code_acquire_view)

        smsCodeInputView.apply {
            setVisibility(View.VISIBLE)
            setOnInputTextListener(object : CJSmsCodeInputView.OnInputTextListener {
                override fun onTextChanged(input: CharSequence, start: Int, count: Int) {
                    inputListener?.onTextChanged(start, count)
                }

                override fun onFirstTextInput(input: CharSequence) {
                    inputListener?.onFirstTextInput()
                }
            })

            // The keyboard opens only when the view is focusable in touch mode, so a click before
            // requestInputFocus has set both flags does nothing.
            setOnClickListener { view ->
                if (view.isFocusable && view.isFocusableInTouchMode) {
                    CJPayInputKeyboardHelper.showSystemKeyboard(view.context, view)
                    view.requestFocus()
                }
            }
        }

        // ViewGroups skip onDraw by default, so this flag is needed for the StdUIbaseDraw overlay
        // in onDraw to be drawn.
        if (StdUIbaseDraw.isDrawEnabled()) {
            setWillNotDraw(false)
        }
    }

    val inputStr: String
        get() = smsCodeInputView.text?.toString().orEmpty()

    fun clearText() {
        smsCodeInputView.text?.clear()
    }

    fun performClickAgreementAction() {
        agreementContainerWrapper?.mAgreementContentView?.performClick()
    }

    /**
     * Returns true only when the agreement checkbox tag is 0; it returns false when no agreement
     * was set up or the tag is null.
     */
    fun shouldPerformAgreement(): Boolean {
        if (agreementContainerWrapper?.mAgreementCheckboxView?.tag != null) {
            return (agreementContainerWrapper?.mAgreementCheckboxView?.tag as Int) == 0
        }
        return false
    }

    /**
     * Clears the text before refocusing, so the delayed click in requestInputFocus opens the
     * keyboard on an empty field.
     */
    fun returnInitState(activity: Activity?) {
        clearText()
        requestInputFocus(activity)
    }

    // region Listener

    fun setSmsCodeAcquireClickListener(listener: CJPayDebouncingOnClickListener) {
        acquireView.setOnClickListener(listener)
    }

    fun setSmsCodeAgreementJumpListener(listener: View.OnClickListener) {
        agreementContainerWrapper?.setJumpClickListener(listener)
    }

    /**
     * Incomplete input is never cleared; completed input is cleared only when clearWhenCompleted
     * is true, and true is still returned after clearing.
     */
    fun isInputCompleted(clearWhenCompleted: Boolean): Boolean {
        return if (smsCodeInputView.isInputCompleted()) {
            if (clearWhenCompleted) {
                clearText()
            }
            true
        } else {
            false
        }
    }

    // endregion

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        StdUIbaseDraw.draw(canvas, width, height, tagName)
    }

    fun requestInputFocus(activity: Activity?) {
        smsCodeInputView.setVisibility(View.VISIBLE)
        smsCodeInputView.isFocusable = true
        smsCodeInputView.isFocusableInTouchMode = true
        smsCodeInputView.requestFocus()
        // The view is made focusable first because the click listener only opens the keyboard for
        // a focusable view. The 300 ms delay runs that click after the focus request, and nothing
        // is clicked when activity is null or no longer alive.
        smsCodeInputView.postDelayed({
            if (activity != null && activity.isAlive()) {
                smsCodeInputView.performClick()
            }
        }, 300L)

    }

    // region View

    private var agreementContainerWrapper: AgreementContainerWrapper? = null

    // 更新底部协议
    fun updateAgreementView(agreementInfoList: ArrayList<CJPayUserAgreement>?) {
        // A null or empty list returns early and leaves agreementContainerWrapper null, so the
        // agreement click, jump and check methods stay no-ops.
        if (agreementInfoList == null || agreementInfoList.size <= 0) {
            return
        }
        val mAgreementRootLayout = findViewById<LinearLayout>(R.id.cj_sms_code_agreement_layout)

        // Only the first agreement's default_choose sets the initial checkbox state, even when the
        // list holds several entries.
        agreementContainerWrapper = AgreementContainerWrapper(
            mAgreementRootLayout,
            agreementInfoList[0].default_choose
        )
        val agreementLayoutParams: RelativeLayout.LayoutParams = mAgreementRootLayout.layoutParams as RelativeLayout.LayoutParams
        // The agreement row is left-aligned with the input and the bottom tip right-aligned, and
        // both margins are reset to zero so the edges line up with the input box.
        agreementLayoutParams.addRule(ALIGN_LEFT, findViewById<View>(R.id.cj_sms_code_input_layout).id)
        agreementLayoutParams.setMargins(0, 0, 0, 0)

        val bottomTipLayoutParams: RelativeLayout.LayoutParams = sendBottomTipLayout.layoutParams as RelativeLayout.LayoutParams
        bottomTipLayoutParams.addRule(ALIGN_RIGHT, findViewById<View>(R.id.cj_sms_code_input_layout).id)
        bottomTipLayoutParams.setMargins(0, 0, 0, 0)
        acquireView.gravity = Gravity.RIGHT
        mAgreementRootLayout.visibility = View.VISIBLE

        // The title is copied only for a single agreement with a non-empty title; with two or
        // more, the wrapper's own text is kept.
        if (agreementInfoList.size == 1 && !agreementInfoList[0].title.isNullOrEmpty()) {
            agreementContainerWrapper?.mAgreementContentView?.text = agreementInfoList[0].title
        }

        if (isLargeStyle) {
            // 修改底部协议字号14
            agreementContainerWrapper?.mAgreementContentView?.textSize = 14f
            agreementContainerWrapper?.mAgreementExtraTextView?.textSize = 14f
        }
    }

    /**
     * The keyboard is hidden at once even when doOnPostKeyboard is null; only the delayed callback
     * is skipped.
     */
    fun postPerformAfterHideSystemKeyboard(doOnPostKeyboard: (() -> Unit)?, context: Context?) {
        CJPayInputKeyboardHelper.hideSystemKeyboard(context)
        doOnPostKeyboard?.let {
            // The callback runs 100 ms after the keyboard is hidden, and only for a context that
            // is still alive. A null callback posts nothing.
            smsCodeInputView.postDelayed({
                if (context != null && context.isAlive()) {
                    doOnPostKeyboard()
                }
            }, 100L)
        }
    }

    fun updateErrorTipView(
        isErrorLayoutVisible: Boolean,
        errorText: String?,
    ) {
        // Width cap is screen width minus 39dp: on a 1080px screen at density 3 that gives 1080 -
        // 117 = 963px, with at most two lines ending in an ellipsis.
        if (isErrorLayoutVisible) { // 如果出现错误，就只显示错误view

            errorTipView.maxWidth =
                (CJPayBasicUtils.getScreenWidth(context) - CJPayBasicUtils.dipToPX(context, 39f))
                    .toInt()
            errorTipView.ellipsize = TextUtils.TruncateAt.END
            errorTipView.maxLines = 2

            // A null or blank errorText keeps whatever text the view showed before.
            if (!errorText.isNullOrBlank()) {
                errorTipView.text = errorText
            }

            if (isLargeStyle) {
                errorTipView.textSize = 14f
            }
            // INVISIBLE keeps the tip's space, so the layout does not jump when the error appears.
            // Hiding the error later does not bring back sendTipView or the bubble;
            // updateCodeSentTipView has to do that.
            if (pageStyle == PageStyle.NO_BUBBLE) {
                sendTipView.visibility = View.INVISIBLE
            }
            bubbleTipView.viewGone()

            errorTipView.visibility = View.VISIBLE
        } else {
            errorTipView.visibility = View.INVISIBLE
        }
    }

    fun updateCodeSentTipView(
        showTipView: Boolean,
        mobileMask: String
    ) {
        // Shown as one ellipsized line with the same screen-minus-39dp cap as the error tip;
        // showing it also hides any error tip.
        if (showTipView) {
            // 设置最大宽度
            sendTipView.maxWidth = (CJPayBasicUtils.getScreenWidth(context) - CJPayBasicUtils.dipToPX(context, 39f)).toInt()
            sendTipView.ellipsize = TextUtils.TruncateAt.END
            sendTipView.isSingleLine = true

            if (!TextUtils.isEmpty(mobileMask)) { // 手机号非空才显示
                // The text is the first string, a space, the masked number, a space and the second
                // string; release returns the built String and gives the builder back to the
                // cache.
                val captchaHintSB = StringBuilderCache.get()
                captchaHintSB.append(context.resources.getString(R.string.ttcjpay_sms_capcha_have_sent_first))
                    .append(" ").append(mobileMask).append(" ")
                    .append(context.resources.getString(R.string.ttcjpay_sms_capcha_have_sent_second))
                val captchaHint = StringBuilderCache.release(captchaHintSB)

                sendTipView.text = captchaHint
            } else {
                sendTipView.text = context.resources.getString(R.string.cj_pay_sms_code_sent)
            }

            if (isLargeStyle) {
                sendTipView.textSize = 14f
            }
            errorTipView.visibility = View.INVISIBLE
            sendTipView.visibility = View.VISIBLE
        } else {
            // GONE, unlike the INVISIBLE used for the error tip, so the hidden tip takes no space.
            sendTipView.visibility = View.GONE
        }
    }

    fun updateReacquireSmsCode(sendBtnEnabled: Boolean, count: Int) {
        acquireView.setEnabled(sendBtnEnabled)
        // When enabled, the prompt text replaces the countdown, minWidth is reset to 0 and the
        // color follows uiMode: 0161FF for mode 2, 287AFF otherwise.
        if (sendBtnEnabled) {
            acquireView.text = context.resources.getString(R.string.cj_pay_sms_code_obtain)
            acquireView.minWidth = 0
            if (uiMode == 2) {
                acquireView.setTextColor(
                    resources.getColor(R.color.cj_pay_color_blue_0161FF)
                )
            } else {
                acquireView.setTextColor(
                    resources.getColor(R.color.cj_pay_color_blue_287AFF)
                )
            }
        } else {
            // Minimum width is measured from the text built with 60, so when the countdown drops
            // from 60 to 9 the view keeps the wider width and the text beside it does not shift.
            val width = acquireView.paint
                .measureText(context.resources.getString(R.string.cj_pay_sms_code_loop, 60))
                .toInt()
            acquireView.setMinWidth(width)
            acquireView.text = context.resources.getString(R.string.cj_pay_sms_code_loop, count)
            acquireView.setTextColor(resources.getColor(R.color.cj_pay_color_gray_CFCFCF))
        }
        if (isLargeStyle) {
            acquireView.textSize = 14f
        }
    }

    // 操作入口

    fun configureInput(inputListener: OnInputListener?, inputStyle: Int, bubbleText: String) {
        // 初始化样式
        this.inputListener = inputListener
        // inputStyle is stored as given; only 1 (large) and 2 (blue, tighter margins) change
        // behavior below.
        this.uiMode = inputStyle

        isLargeStyle = (inputStyle == 1)

        if (isLargeStyle) {
            // 大号样式：输入格 46dp，光标 2dp x 26dp
            smsCodeInputView.apply {
                itemWidth = 46f.dip2px(context)
                itemHeight = 46f.dip2px(context)
                val inputViewParams = layoutParams
                inputViewParams.height = 46f.dip2px(context)
                layoutParams = inputViewParams
                // Spacing takes one fifth of the width left after six 46dp cells and 20dp on each
                // side: a 360dp screen leaves 360 - 276 - 40 = 44dp, so the gap is 8.8dp,
                // truncated by toInt.
                itemSpacing = ((CJPayBasicUtils.getScreenWidth(context) - 46f.dp() * 6 - 20f.dp() * 2) * 0.2f).toInt()
                textSize = 28f
                val cursor = GradientDrawable()
                cursor.setColor(context.resources.getColor(R.color.cj_pay_sms_input_cursor_color))
                cursor.setSize(2f.dip2px(context), 26f.dip2px(context))
                cursorDrawable = cursor
                // The 10dp radius is applied to all eight corner values, rounding both ends of the
                // 2dp x 26dp cursor.
                val radius = 10f.dip2px(context).toFloat()
                (cursorDrawable as GradientDrawable).cornerRadii =
                    floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            }
        }

        // sendTipView is removed from both containers first, because addView throws if the view
        // already has a parent, so configureInput can be called again.
        sendTopTipLayout.removeView(sendTipView)
        sendBottomTipLayout.removeView(sendTipView)

        // With a bubble, the sent tip moves to index 0 of the bottom container; without one, it
        // goes to the top container and pageStyle becomes NO_BUBBLE.
        if (bubbleText.isNotEmpty()) {
            pageStyle = PageStyle.INSIDE_BUBBLE
            bubbleTipView.setTextAndVisible(bubbleText)
            sendBottomTipLayout.addView(sendTipView, 0)
            sendTipView.setMarginsDefaultCur(null, null, 4.dp())
        } else {
            pageStyle = PageStyle.NO_BUBBLE
            sendTopTipLayout.addView(sendTipView)
        }

        // Mode 2 sets 4dp top and bottom margins on the input container only when its params
        // support margins, and colors the tip and the acquire view blue. Other modes reset the tip
        // to gray.
        if (this.uiMode == 2) {
            val verifyCodeInputParams: ViewGroup.LayoutParams = this.inputLayout.layoutParams
            if (verifyCodeInputParams is ViewGroup.MarginLayoutParams) {
                verifyCodeInputParams.topMargin = 4.dp()
                verifyCodeInputParams.bottomMargin = 4.dp()
                this.inputLayout.layoutParams = verifyCodeInputParams
            }
            this.sendTipView.setTextColor(getContext().resources.getColor(R.color.cj_pay_color_blue_0161FF))
            this.acquireView.setTextColor(getContext().resources.getColor(R.color.cj_pay_color_blue_0161FF))
        } else {
            sendTipView.setTextColor(getContext().resources.getColor(R.color.cj_pay_color_gray_98989F))
        }
    }

    // endregion

    interface OnInputListener {

        /**
         * Receives start and count from the input view's text change; the changed text itself is
         * not passed on.
         */
        fun onTextChanged(start: Int, count: Int)

        /**
         * Forwarded from the input view's onFirstTextInput callback, again without the text.
         */
        fun onFirstTextInput()
    }
}
