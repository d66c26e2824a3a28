package com.android.ttcjpaysdk.base.service

import android.app.Activity
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayAlipayAuthCallback

/** Alipay account authorisation. */
interface ICJPayAlipayAuthService {
    /** Starts Alipay's auth with [authInfo]; the auth result map arrives through [callback]. */
    fun authAlipay(activity: Activity, authInfo: String?, isShowLoading: Boolean, callback: TTCJPayAlipayAuthCallback)
}
