/*
 * Renders a payment card that recommends an extra option alongside the payment method. The card
 * has an icon and title, a voucher label, a checkbox and a list of service details that can carry
 * agreement links. bindCashierRenderInfo reads the server render info and decides visibility from
 * the show type and position. It then stores the show params and rebuilds the voucher and detail
 * views; the checkbox listener is attached only on the first visible bind. Checkbox toggles go
 * through CheckedChangeListener, which shows or hides the detail list and reports to the host's
 * Callback. maxHeight caps measurement, and onSizeChanged shows a shadow when the scroll content
 * is taller than the view.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.isVisible
import com.android.ttcjpaysdk.base.ktextension.setMargins
import com.android.ttcjpaysdk.base.ktextension.toggleVisible
import com.android.ttcjpaysdk.base.ui.Utils.CJPayProtocolUtils
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.ui.data.CJPayUIComponent
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayFakeBoldUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayPayAndXShowParams
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.aweme.lite.cj_plugin.R

class CJUnifyHighRecView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {
    companion object {
        private const val TAG = "CJUnifyHighRecView"
    }

    /**
     * Host-supplied lambdas for the voucher lookup. Both default to returning null, which makes
     * getRecommendVoucherInfo return null so the voucher text falls back to voucher_label.
     */
    inner class ViewConfig {
        var optionShowInfoCallback: () -> OptionShowInfoStorage? = { null }
        var paymentMethodCallback: () -> CJUnifyPayMethodTuple? = { null }
    }

    /**
     * onTextClick receives a fixed label for each reported tap (checkbox toggles and agreement
     * links); onCheckChanged receives the new checkbox state.
     */
    interface Callback {
        fun onTextClick(text: String)

        fun onCheckChanged(isChecked: Boolean)
    }

    /**
     * A nested, not inner, class, so it reaches the view's private members through the passed
     * reference.
     */
    private class CheckedChangeListener(
        private val view: CJUnifyHighRecView
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            // Reports onCheckChanged before onTextClick. The detail container is shown only while
            // the box is ticked, so unticking collapses the service details even for
            // high_recommend, which shows them on bind.
            view.run {
                checkBox.isChecked = isChecked
                callback?.onCheckChanged(isChecked)
                serviceDetailContainer.toggleVisible(checkBox.isChecked)
                callback?.onTextClick(if (isChecked) "勾选" else "取消勾选")
            }
        }
    }

    /**
     * Guards the one-time setup in bindCashierRenderInfo. It stays false while every bind has
     * hidden the view early, because those binds return before reaching the setup.
     */
    private var initialized: Boolean = false
    /**
     * Last bound show params; starts as an empty default so defaultSelected and showType can be
     * read before any bind.
     */
    private var showParams: CJPayPayAndXShowParams = CJPayPayAndXShowParams()

    private val rootView = LayoutInflater.from(context)
        .inflate(R.layout.zl, this, true)
    private val scrollView = rootView.findViewById<NestedScrollView>(R.id.abn)
    private val serviceDetailContainer: LinearLayout = rootView.findViewById(R.id.ags)
    private val iconView: ImageView = rootView.findViewById(R.id.agv)
    private val titleView: TextView = rootView.findViewById(R.id.ahi)
    private val voucherView: TextView = rootView.findViewById(R.id.awl)
    private val voucherSubView: TextView = rootView.findViewById(R.id.awm)
    private val scrollShadowView: View = rootView.findViewById(R.id.awn)
    private val checkBox: CheckBox = rootView.findViewById(R.id.ayo)

    var callback: Callback? = null
    var viewConfig = ViewConfig()
    /**
     * Reflects the server's choose flag from the last bind, not the current checkbox state.
     */
    val defaultSelected: Boolean
        get() = showParams?.choose ?: false
    val showType: String?
        get() = showParams.show_type

    /**
     * -1 means no cap. The setter ignores zero and negative values, so once a positive cap is set
     * it cannot return to uncapped.
     */
    var maxHeight: Int = -1
        set(value) {
            if (value > 0) {
                field = value
                requestLayout()
            }
        }

    val titleText: String
        get() = titleView.text.toString()

    /**
     * Only ever shrinks the height spec. With maxHeight 400, an AT_MOST 600 spec becomes AT_MOST
     * 400, while an AT_MOST 300 spec is kept because 400 is not below 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val expectedHeightMeasureSpec = when(heightMode) {
            // An unbounded parent gets the cap as an upper bound rather than EXACTLY, so short
            // content still wraps.
            MeasureSpec.UNSPECIFIED -> {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            }
            MeasureSpec.AT_MOST -> {
                if (maxHeight in 1..<heightSize) {
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                } else {
                    heightMeasureSpec
                }
            }
            // An EXACTLY 600 spec becomes EXACTLY 400, so the view is forced to the cap rather
            // than to its content.
            MeasureSpec.EXACTLY -> {
                if (maxHeight in 1..<heightSize) {
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                } else {
                    heightMeasureSpec
                }
            }
            else -> {
                heightMeasureSpec
            }
        }
        super.onMeasure(widthMeasureSpec, expectedHeightMeasureSpec)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so the scroll child's height is read after the current layout pass instead of
        // during the size change.
        post {
            val contentHeight = scrollView.getChildAt(0)?.height ?: 0
            val containerHeight = h
            // Compares the scroll child with this view's own height h. For example, content of 900
            // px in a 600 px view leaves 300 hidden and shows the shadow, while equal or shorter
            // content hides it.
            val invisibleHeight = contentHeight - containerHeight
            if (invisibleHeight > 0) {
                scrollShadowView.setVisibility(View.VISIBLE)
            } else {
                scrollShadowView.setVisibility(View.GONE)
            }
        }
    }

    fun bindCashierRenderInfo(unifyCashierRenderInfo: UnifyCashierRenderInfo?) {
        val payAndXShowInfo = unifyCashierRenderInfo?.pay_and_x_show_info ?: kotlin.run {
            setVisibility(View.GONE)
            CJLogger.i(TAG, "view gone for reason")
            return
        }
        val payAndXPosition = unifyCashierRenderInfo?.cashdesk_show_conf
            ?.component_show_position_map?.pay_and_x
        val payAndXShowType = unifyCashierRenderInfo?.pay_and_x_show_info
            ?.show_type
        // Visible when a show type is present and either the position is top, or the position is
        // not bottom and the type is high_recommend. For example, easy_recommend with no position
        // hides the view, and easy_recommend at top shows it. A hidden bind returns before
        // showParams and the content change.
        if (!payAndXShowType.isNullOrEmpty() &&
            (payAndXPosition == "top" ||
            payAndXPosition != "bottom" &&
            payAndXShowType == "high_recommend")) {
            setVisibility(View.VISIBLE)
        } else {
            setVisibility(View.GONE)
            CJLogger.i(TAG, "view gone for reason")
            return
        }
        // Stored before the rest of the bind so defaultSelected, showType and the voucher lookup
        // below use this bind's params.
        this@CJUnifyHighRecView.showParams = payAndXShowInfo
        if (!initialized) {
            initialized = true
            // The first binding ticks the box as the server chose; later ones keep the user's tick.
            checkBox.isChecked = payAndXShowInfo.choose
            checkBox.setOnCheckedChangeListener(CheckedChangeListener(this))
        }

        titleView.setText(payAndXShowInfo.title)
        CJPayFakeBoldUtils.fakeBold(titleView)
        PaymentUIUtils.loadRoundedIcon(12, iconView, payAndXShowInfo.icon_url, false)
        // Null only when the paint is null; the width calculation below then treats it as 0.
        val titleWidth = titleView.paint?.measureText(titleView.text.toString())

        // 获取赠券信息
        var coupon_info_text = showParams.voucher_label
        // For easy_recommend, the label is the concatenation of text-type voucher components. A
        // null lookup falls back to voucher_label, while an empty filtered list yields an empty
        // string, which hides both voucher views.
        if (showParams.show_type == "easy_recommend") {
            getRecommendVoucherInfo()?.filter {
                it.type == "text"
            }?.let {
                coupon_info_text = it.joinToString("") { info -> info.text }
            } ?: run {
                coupon_info_text = showParams.voucher_label
            }
        }

        voucherView.setText(coupon_info_text)
        if (coupon_info_text.isNullOrEmpty()) {
            voucherView.setVisibility(View.GONE)
            voucherSubView.setVisibility(View.GONE)
        } else {
            // available width for title & voucher
            // screenWidth - titleWidth - leftMargin - rightMargin - leftIconSize - margin
            val availableWidth = CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(context) -
                    (titleWidth ?: 0f) -
                    dp(12f) * 2 - // 左右 margin
                    dp(16f) * 2 - // 左右 padding
                    dp(18f) - // 带弧度icon宽度
                    dp(12f) - // icon 和 title 间距
                    dp(4f) // title 左侧 margin
            // The checkbox and its spacing take another 32dp when shown.
            val mainWidth = if (checkBox.isVisible()) {
                // 减去勾选框及其间距
                availableWidth - dp(16f) * 2
            } else {
                availableWidth
            }
            val textWidth = voucherView.paint?.measureText(coupon_info_text) ?: 0f
            // A label wider than the space beside the title moves to the line below. For example,
            // 300 px of space and a 340 px label puts the text in voucherSubView.
            if (textWidth > mainWidth) {
                // 显示在下方
                voucherView.setVisibility(View.GONE)
                voucherSubView.setVisibility(View.VISIBLE)
                voucherSubView.setText(coupon_info_text)
            } else {
                // 显示在右侧
                voucherView.setVisibility(View.VISIBLE)
                voucherSubView.setVisibility(View.GONE)
                voucherView.setText(coupon_info_text)
            }
        }

        // Cleared on every bind so repeated binds don't stack detail rows.
        serviceDetailContainer.removeAllViews()
        if (payAndXShowInfo.show_info_detail_list.isNullOrEmpty()) {
            serviceDetailContainer.setVisibility(View.GONE)
        } else {
            serviceDetailContainer.setVisibility(View.VISIBLE)
            // add service detail
            if (payAndXShowInfo.show_type == "high_recommend") {
                // The name column's width comes from the longest name, cut to 4 characters and
                // measured with a throwaway row's title paint. This way every description starts
                // at the same offset: 16dp plus that width.
                var maxLengthSegment = payAndXShowInfo.show_info_detail_list
                    ?.maxByOrNull { it.name.length }?.name ?: ""
                val designView = LayoutInflater.from(context).inflate(R.layout.zm, null, false)
                    .findViewById<TextView>(R.id.avm)
                if (maxLengthSegment.length > 4) {
                    maxLengthSegment = maxLengthSegment.substring(0, 4)
                }
                val targetWidth = designView.paint.measureText(maxLengthSegment)
                payAndXShowInfo.show_info_detail_list?.forEachIndexed { index, showInfo ->
                    val view = LayoutInflater.from(context).inflate(R.layout.zm, null, false)
                    val titleViewInner = view.findViewById<TextView>(R.id.avm)
                    val descViewInner = view.findViewById<TextView>(R.id.avn)
                    // Rows after the first get a 12dp top gap; the first row keeps the container's
                    // default params.
                    if (index > 0) {
                        val layoutParams = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dp(12f)
                        }
                        serviceDetailContainer.addView(view, layoutParams)
                    } else {
                        serviceDetailContainer.addView(view)
                    }

                    // Names longer than 4 characters are cut to match the measured column width.
                    titleViewInner.setText(
                        if (showInfo.name.length > 4) showInfo.name.substring(0, 4) else showInfo.name
                    )
                    // A single row hides its name and skips the offset, so its description keeps
                    // the layout's own margin.
                    if (payAndXShowInfo.show_info_detail_list?.size == 1) {
                        titleViewInner.setVisibility(View.GONE)
                    } else {
                        descViewInner.setMargins((dp(16f) + targetWidth).toInt(), 0, 0, 0)
                    }
                    descViewInner.setText(showInfo.desc)
                    // Agreement taps report one fixed label; the protocol string passed to the
                    // lambda is not used.
                    appendProtocolLinks(
                        descViewInner, showInfo,
                        payAndXShowInfo.exts.toString(),
                        function = { callback?.onTextClick("扣款授权协议") }
                    )
                }
            } else if (payAndXShowInfo.show_type == "easy_recommend") {
                // Only the first detail entry is used, and only for its agreement flag; the text
                // shown is sub_title.
                val shoInfo = payAndXShowInfo.show_info_detail_list!!.firstOrNull()
                if (shoInfo != null) {
                    val view = LayoutInflater.from(context).inflate(R.layout.zm, null, false)
                    val titleViewInner = view.findViewById<View>(R.id.avm)
                    val descViewInner = view.findViewById<TextView>(R.id.avn)
                    titleViewInner.setVisibility(View.GONE)
                    serviceDetailContainer.addView(view)
                    descViewInner.setText(showParams?.sub_title)
                    appendProtocolLinks(
                        descViewInner, shoInfo,
                        payAndXShowInfo.exts.toString(),
                        function = { callback?.onTextClick("扣款授权协议") }
                    )
                    // Here the container follows the checkbox on bind, so an unticked box keeps
                    // the detail hidden.
                    serviceDetailContainer.toggleVisible(checkBox.isChecked)
                }
            }
        }
    }

    /**
     * Resolves the recommend voucher components through the host lambdas; a null at any step
     * returns null.
     */
    private fun getRecommendVoucherInfo(): List<CJPayUIComponent>? {
        return viewConfig.optionShowInfoCallback()?.findOptionShowInfo(
            viewConfig.paymentMethodCallback()?.optionShowInfoList
        )?.data?.recommend_voucher_info_list
    }

    /**
     * Acts only when the entry asks for an agreement. It returns with the text unchanged if the
     * exts JSON fails to parse or has an empty group-name or protocol list.
     */
    fun appendProtocolLinks(
        view: TextView,
        info: CJPayPayAndXShowParams.ShowInfo,
        extsJsonStr: String,
        function: (String) -> Unit
    ) {
        if (info.if_append_agreement) {
            val protocolExts = CJPayJsonParser.fromJson(
                extsJsonStr, CJPayPayAndXShowParams.ProtocolExts::class.java
            )
            if (protocolExts == null ||
                protocolExts.protocol_group_names.length <= 0 ||
                protocolExts.protocol_list.length <= 0) {
                return
            }
            // The existing text and the guide message are joined with a full-width period; the
            // trailing space is part of the string passed to the parser.
            val dynamicTotalProtocolStr = if (!view.text.isNullOrEmpty()) {
                """${view.text}。${protocolExts.guide_message} """
            } else {
                """${protocolExts.guide_message} """
            }
            val resultSpan = CJPayProtocolUtils.parseProtocolStringWithPrefix(
                dynamicTotalProtocolStr,
                protocolExts.protocolGroupNames, protocolExts.protocolList, context,
                "#5777A6",
                onProtocolClickListener = function
            )
            // The span is applied only when it comes back longer than the input string; otherwise
            // the view keeps its plain text and has no link movement method.
            return if (resultSpan.length > dynamicTotalProtocolStr.length) {
                view.setMovementMethod(LinkMovementMethod.getInstance())
                // Sets the highlight colour shown while a link in the view is pressed.
                view.setHighlightColor(view.context.resources.getColor(R.color.ql))
                view.setText(resultSpan)
            } else {
                Unit
            }
        }
    }
}
