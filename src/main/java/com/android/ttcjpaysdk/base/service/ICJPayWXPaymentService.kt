package com.android.ttcjpaysdk.base.service

import android.content.Context

/** WeChat payment channel. */
interface ICJPayWXPaymentService : ICJPayBasisPaymentService {
    /** Whether WeChat is missing (or cannot pay) for the app registered as [appId]. */
    fun isWXUnInstalled(context: Context?, appId: String?): Boolean
}
