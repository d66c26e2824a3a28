/*
 * Binds one MethodPayTypeInfo onto a payment-method row: the icon, the title and label, a check
 * box or an arrow, a loading spinner, voucher sub labels and the row height. The init block looks
 * up the child views from itemView once and sets maxWidth from the screen width. bindData then
 * rewrites this state on every call, so it can run again on the same holder. Its steps run in a
 * fixed order in which later steps override earlier visibility choices, and it ends by setting
 * rootLayout's height to 53, 59 or 79 dp.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.showText
import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bdpay.paymentmethod.bean.MethodPayTypeInfo
import com.android.ttcjpaysdk.bdpay.paymentmethod.ui.CJPayPaymentSelectView
import com.android.ttcjpaysdk.bdpay.paymentmethod.utils.PaymentMethodUtils

open class NormalPayOViewHolder(itemView: View, isDarkMode: Boolean, isCompact: Boolean) : AbsNormalPayOViewHolder(itemView, isDarkMode, isCompact) {
    val checkBox: CJPayCircleCheckBox
    val labelView: TextView
    val loadingView: ProgressBar
    /**
     * Width budget passed to PaymentMethodUtils.updateLabels, set in init to screen width minus
     * dp(128); for example, 1080 minus 384 gives 696. It is a var, so callers can change it before
     * the next bind.
     */
    var maxWidth: Int
    val payIcon: ImageView
    val iconUnableMask: ImageView
    val titleView: TextView
    val subTitleView: TextView
    val firstSubLabel: TextView
    val secondSubLabel: TextView
    val arrowView: ImageView
    /**
     * When true, bindData skips the arrow-style branch, so the arrow or check box chosen from
     * paymentType stays as set and the sub labels keep the visibility they had after the voucher
     * step.
     */
    var isSubLabelDisabled: Boolean = false
    val rootLayout: View
    val defaultSelectLayout: View
    val customerSelectLayout: FrameLayout
    /**
     * Optional selector view. It is bound only when another component has set it; otherwise
     * bindData leaves it alone.
     */
    var paymentSelectView: CJPayPaymentSelectView? = null
    /**
     * Hands the custom selector container and the default select icon to the base class through
     * its abstract members.
     */
    override val selectViewContainer: FrameLayout get() = customerSelectLayout
    override val defaultSelectIcon: View get() = defaultSelectLayout

    /**
     * Final, so subclasses cannot change the binding order, which matters because later steps
     * overwrite visibility set by earlier ones.
     */
    final override fun bindData(info: MethodPayTypeInfo) {
        var hasSubLabel: Boolean
        var onClickListener: View.OnClickListener?
        this.subTitleView.visibility = View.GONE
        this.firstSubLabel.visibility = View.GONE
        this.secondSubLabel.visibility = View.GONE
        this.firstSubLabel.text = ""
        this.secondSubLabel.text = ""
        PaymentMethodUtils.updatePaymentIcon(this.payIcon, this.iconUnableMask, info.iconUrl, info.isEnable())
        // Title width is dp(112) plus the label's measured pixel width. A label measuring 60 px
        // with dp(112) = 336 gives 396.
        val titleMaxWidth = dp(112f) + this.labelView.paint.measureText(info.label).toInt()
        this.setTitle(this.titleView, info.title, titleMaxWidth)
        this.labelView.setTextAndVisible(info.label)
        this.checkBox.setIESNewStyle(true)
        this.checkBox.setWithCircleWhenUnchecked(true)
        this.checkBox.setChecked(info.isChecked)
        val cJPayPaymentSelectView = this.paymentSelectView
        if (cJPayPaymentSelectView != null) {
            cJPayPaymentSelectView.bind(info)
        }
        PaymentUIUtils.updateLabelStyle(this.firstSubLabel, this.context, info.isEnable(), 5, info.subLabelColor)
        PaymentUIUtils.updateLabelStyle(this.secondSubLabel, this.context, info.isEnable(), 5, info.subLabelColor)
        if (info.isEnable()) {
            this.titleView.setTextColor(this.context.getResources().getColor(2131100417))
            this.subTitleView.setTextColor(this.context.getResources().getColor(2131100459))
            // Only enabled rows get a listener, so tapping a disabled row runs nothing.
            onClickListener = this.createClickListener(info)
        } else {
            this.titleView.setTextColor(this.context.getResources().getColor(2131100440))
            this.subTitleView.setTextColor(this.context.getResources().getColor(2131100440))
            onClickListener = null
        }
        this.itemView.setOnClickListener(onClickListener)
        // Disabled rows show neither an arrow nor a check box. Enabled rows show the check box,
        // except new_bank_card, which shows the arrow. Unlisted types keep whatever visibility
        // those views already had.
        if (!info.isEnable()) {
            this.arrowView.setVisibility(View.GONE)
            this.checkBox.setVisibility(View.GONE)
        } else {
            when (info.paymentType) {
                "bank_card" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "share_pay" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "income" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "credit_pay" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "balance" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "combinepay" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                "new_bank_card" -> {
                    this.arrowView.setVisibility(View.VISIBLE)
                    this.checkBox.setVisibility(View.GONE)
                }
                "ecny" -> {
                    this.arrowView.setVisibility(View.GONE)
                    this.checkBox.setVisibility(View.VISIBLE)
                }
                else -> {
                }
            }
        }
        // The spinner is hidden by default and only appears for an enabled new_bank_card row that
        // is loading, where it takes the arrow's place.
        this.loadingView.setVisibility(View.GONE)
        if (info.isEnable() && info.paymentType == "new_bank_card") {
            if (info.isLoading) {
                this.arrowView.setVisibility(View.GONE)
                this.loadingView.setVisibility(View.VISIBLE)
            }
            else {
                this.arrowView.setVisibility(View.VISIBLE)
                this.loadingView.setVisibility(View.GONE)
            }
        }
        val labelColor = ContextCompat.getColor(this.context, 2131100528)
        // Voucher labels: first from the message list, falling back to the voucher label
        if (TextUtils.isEmpty(info.voucherInfo.vouchers_label) && info.voucherMsgList.size == 0) {
            this.firstSubLabel.setVisibility(View.GONE)
            hasSubLabel = false
        } else {
            // The first label falls back to vouchers_label when the list is empty or its first
            // entry is empty. For example, the list ["", "x"] gives label1 = vouchers_label and
            // label2 = "x".
            val label1 = info.voucherMsgList.getOrNull(0)?.takeIf { it.length > 0 } ?: info.voucherInfo.vouchers_label
            val label2 = info.voucherMsgList.getOrNull(1)?.takeIf { it.length > 0 } ?: ""
            // If both sources are empty, for example a list holding only "", nothing is written
            // and no sub label counts as shown.
            if (!TextUtils.isEmpty(label1)) {
                PaymentMethodUtils.updateLabels(this.context, this.firstSubLabel, this.secondSubLabel, label1, label2, this.maxWidth)
                PaymentUIUtils.updateLabelStyle(this.firstSubLabel, this.context, info.isEnable(), 2, labelColor)
                PaymentUIUtils.updateLabelStyle(this.secondSubLabel, this.context, info.isEnable(), 2, labelColor)
                hasSubLabel = true
            } else {
                hasSubLabel = false
            }
        }
        // Row height depends on whether a subtitle or sub labels are shown
        if (TextUtils.isEmpty(info.subTitle)) {
            // Arrow style hides the checkbox and subtitle, and shows the arrow unless loading. Sub
            // label visibility is then decided by the text this bind wrote (both are cleared at the
            // top of bindData), not by hasSubLabel.
            if (info.isArrowStyle() && !this.isSubLabelDisabled) {
                this.firstSubLabel.setVisibility(View.GONE)
                this.secondSubLabel.setVisibility(View.GONE)
                this.subTitleView.setVisibility(View.GONE)
                this.checkBox.setVisibility(View.GONE)
                // Here the arrow is hidden while loading, but the spinner itself is set only by
                // the new_bank_card check above.
                this.arrowView.setVisibility(if (!info.isLoading) View.VISIBLE else View.GONE)
                val text = this.firstSubLabel.getText()
                if (text.length > 0) {
                    this.firstSubLabel.setVisibility(View.VISIBLE)
                    hasSubLabel = true
                } else {
                    hasSubLabel = false
                }
                val text2 = this.secondSubLabel.getText()
                if (text2.length > 0) {
                    this.secondSubLabel.setVisibility(View.VISIBLE)
                    // Both labels have text, so the row uses the two-label height and skips the
                    // checks below.
                    this.rootLayout.layoutParams.height = dp(59f)
                    return
                }
            } else {
                this.subTitleView.setVisibility(View.GONE)
            }
            // Without subtitle or sub labels the row is at its shortest, 53 dp; with sub labels it
            // falls through to 59 dp.
            if (!hasSubLabel) {
                this.rootLayout.layoutParams.height = dp(53f)
                return
            }
        }
        else {
            this.subTitleView.showText(info.subTitle)
            // Disabled rows never show voucher labels under a subtitle, so they keep the 59 dp
            // height.
            if (!info.isEnable()) {
                this.firstSubLabel.setVisibility(View.GONE)
                this.secondSubLabel.setVisibility(View.GONE)
            }
            else if (hasSubLabel) {
                // A subtitle plus sub labels needs the tallest row, 79 dp.
                this.rootLayout.layoutParams.height = dp(79f)
                return
            }
        }
        // The remaining cases use 59 dp: sub labels without a subtitle, a subtitle without sub
        // labels, or a disabled row with a subtitle.
        this.rootLayout.layoutParams.height = dp(59f)
    }

    /**
     * Assigns the val views declared above. It runs after the earlier property initializers, so
     * isSubLabelDisabled and paymentSelectView already hold their defaults.
     */
    init {
        this.payIcon = itemView.findViewById(1174799093)
        this.iconUnableMask = itemView.findViewById(1174799095)
        this.titleView = itemView.findViewById(1174799123)
        this.subTitleView = itemView.findViewById(1174799116)
        this.firstSubLabel = itemView.findViewById(1174799114)
        this.secondSubLabel = itemView.findViewById(1174799115)
        this.arrowView = itemView.findViewById(1174799083)
        this.checkBox = itemView.findViewById(1174799084)
        this.loadingView = itemView.findViewById(1174799098)
        this.labelView = itemView.findViewById(1174799096)
        this.rootLayout = itemView.findViewById(1174798878)
        this.defaultSelectLayout = itemView.findViewById(1174799133)
        this.customerSelectLayout = itemView.findViewById(1174799132)
        // Computed once at construction, so a later change in screen width does not reach it
        // unless a caller reassigns it.
        this.maxWidth = CJPayBasicUtils.getScreenWidth(this.context) - dp(128)
    }

    companion object
}
