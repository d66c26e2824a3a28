package com.android.ttcjpaysdk.base.service

import android.app.Activity

/** Alipay payment channel. */
interface ICJPayAliPaymentService {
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
}
