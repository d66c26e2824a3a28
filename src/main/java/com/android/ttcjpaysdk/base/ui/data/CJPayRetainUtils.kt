/*
 * Remembers only the last trade that showed a retain dialog, under one shared-preferences key.
 * isDiffTradeNo compares against it and updateTradeNoInSp overwrites it.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.utils.CJPaySharedPrefUtils

/**
 * A retain (keep) dialog is shown once per trade: the key of the last trade that showed one (the
 * caller's md5 of its trade or retain id) is kept in the SDK's shared preferences.
 */
object CJPayRetainUtils {
    private const val KEY_RETAINED_TRADE_NO = "cj_pay_retained_trade_no"

    /** True when [tradeNo] is not the trade that last showed a retain dialog. */
    @JvmStatic
    fun isDiffTradeNo(tradeNo: String?): Boolean =
        tradeNo.isNullOrEmpty() || CJPaySharedPrefUtils.getStr(KEY_RETAINED_TRADE_NO, "") != tradeNo

    /** Records [tradeNo] as the trade that showed a retain dialog. */
    @JvmStatic
    fun updateTradeNoInSp(tradeNo: String?) {
        // A null id is stored as "". isDiffTradeNo never matches that value, because empty input
        // returns true first.
        CJPaySharedPrefUtils.singlePutStr(KEY_RETAINED_TRADE_NO, tradeNo.orEmpty())
    }
}
