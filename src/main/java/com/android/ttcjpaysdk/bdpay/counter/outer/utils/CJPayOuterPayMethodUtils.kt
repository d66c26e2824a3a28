/*
 * Reads the credit pay method marked chosen from a pay method's type data; a null info, data or
 * list, or no chosen entry, gives null.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

object CJPayOuterPayMethodUtils {
    /** The chosen instalment of a credit pay method, whose price show fields go before the method's own; null when none is chosen. */
    @JvmStatic
    fun getCreditPayMethods(info: CJPayPaymentMethodInfo?): FrontSubPayTypeInfo.CreditPayMethod? =
        info?.pay_type_data?.credit_pay_methods?.firstOrNull { it.choose }
}
