package com.android.ttcjpaysdk.base.service

import android.app.Activity
import android.content.Context

/** Alipay payment channel. */
interface ICJPayAliPaymentService : ICJPayBasisPaymentService {
    /**
     * Runs Alipay's independent (withholding) sign with [signParams] for the merchant, then calls
     * [onSignResultCallback] with Alipay's result code and message.
     */
    fun independentSign(
        activity: Activity?,
        signParams: String,
        appId: String,
        merchantId: String,
        onSignResultCallback: (code: Int, msg: String) -> Unit,
    )

    /** Pays in Alipay's web cashier at [url] (the "ALI_WAP" trade type). */
    fun payWithAlipayH5(context: Context?, url: String)
}
