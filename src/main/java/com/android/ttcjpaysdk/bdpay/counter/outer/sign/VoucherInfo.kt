/*
 * Holds the display data of one voucher as a mutable, serializable value. Text fields default to
 * null, except voucherBgType, which defaults to an empty string; countDown defaults to 0.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

data class VoucherInfo(
    @JvmField var voucherWorth: String? = null,
    @JvmField var voucherMeasure: String? = null,
    @JvmField var voucherLabel: String? = null,
    @JvmField var voucherDesc: String? = null,
    @JvmField var voucherTopLabel: String? = null,
    @JvmField var leftMsgDesc: String? = null,
    @JvmField var voucherLeftDesc: String? = null,
    @JvmField var voucherBgType: String = "",
    @JvmField var countDown: Int = 0,//优惠券倒计时
): CJPayObject, Serializable
