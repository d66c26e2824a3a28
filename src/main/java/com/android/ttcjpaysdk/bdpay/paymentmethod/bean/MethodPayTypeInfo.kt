/*
 * Holds the display state of one method row; the select mark and the click handling read isEnable
 * and isArrowStyle.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.bean

import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

/**
 * One row of a method list as its view holder draws it: made from a pay type by
 * PaymentMethodUtils.formatPayTypeInfo. paymentType is the pay type's sub_pay_type.
 */
class MethodPayTypeInfo {
    /**
     * -1 until formatPayTypeInfo copies the pay type's index.
     */
    var index: Int = -1
    var paymentType: String = ""
    var title: String = ""
    var subTitle: String = ""
    var label: String = ""
    var iconUrl: String = ""
    /**
     * Enabled by default; any status other than "1" disables the row.
     */
    var status: String = "1"
    var isChecked: Boolean = false
    var isLoading: Boolean = false
    /** The row draws an arrow (opens a page) rather than a check box. */
    var arrowStyle: Boolean = false
    var subLabelColor: Int = 0
    var voucherInfo: FrontSubPayTypeInfo.VoucherInfo = FrontSubPayTypeInfo.VoucherInfo()
    var voucherMsgList: ArrayList<String> = ArrayList()

    fun isEnable(): Boolean = status == "1"

    fun isArrowStyle(): Boolean = arrowStyle
}
