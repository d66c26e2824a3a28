/*
 * Converts pay types into row beans and fills a row's icon and labels. formatPayTypeInfo copies a
 * pay type into a MethodPayTypeInfo for a view holder, and updatePaymentIcon and updateLabels are
 * called while binding. setSubLabels is another name for updateLabels.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.utils

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.bdpay.paymentmethod.bean.MethodPayTypeInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

/** Helpers of the method rows: the row bean of a pay type, its icon and its voucher labels. */
object PaymentMethodUtils {

    /** The row of [info]: the new-card row opens a page (arrow), every other row is checked when chosen. */
    @JvmStatic
    @JvmOverloads
    fun formatPayTypeInfo(info: FrontSubPayTypeInfo, isSelectable: Boolean = false): MethodPayTypeInfo =
        MethodPayTypeInfo().apply {
            index = info.index
            paymentType = info.sub_pay_type
            title = info.title
            subTitle = info.sub_title
            label = info.label
            iconUrl = info.icon_url
            status = info.status
            isChecked = info.choose
            // Only the new-card row becomes an arrow, and not when isSelectable is true:
            // new_bank_card with the default false gives an arrow, with true a check mark.
            arrowStyle = info.sub_pay_type == "new_bank_card" && !isSelectable
            subLabelColor = info.tagBgColor
            voucherInfo = info.voucher_info
            // Copied, so the row's list is independent of the pay type's list.
            voucherMsgList = ArrayList(info.voucher_msg_list)
        }

    /** Loads the icon; a disabled row shows the mask over it. */
    @JvmStatic
    fun updatePaymentIcon(icon: ImageView, mask: ImageView, url: String, enable: Boolean) {
        PaymentUIUtils.loadIcon(icon, url)
        // The icon loads either way; only the mask's visibility depends on enable.
        if (enable) mask.viewGone() else mask.viewVisible()
    }

    /**
     * Shows [first] and, when there is room left of [maxWidth] px, [second] beside it; an empty
     * label stays hidden.
     */
    @JvmStatic
    fun updateLabels(context: Context, firstView: TextView, secondView: TextView, first: String, second: String, maxWidth: Int) {
        firstView.text = first
        if (first.isEmpty()) firstView.viewGone() else firstView.viewVisible()
        // Each width is measured with its own view's paint, so it follows that view's text size
        // and not the laid-out width.
        val used = firstView.paint.measureText(first)
        // The second label shows only if both fit together: a first label of 80 px and a second of
        // 50 px against a maxWidth of 120 hide the second. An empty first label measures 0, so the
        // second then has the whole width.
        if (second.isNotEmpty() && used + secondView.paint.measureText(second) <= maxWidth) {
            secondView.text = second
            secondView.viewVisible()
        } else {
            secondView.text = ""
            secondView.viewGone()
        }
    }

    /**
     * Takes the same arguments and behaves the same as updateLabels.
     */
    @JvmStatic
    fun setSubLabels(context: Context, firstView: TextView, secondView: TextView, first: String, second: String, maxWidth: Int) =
        updateLabels(context, firstView, secondView, first, second, maxWidth)
}
