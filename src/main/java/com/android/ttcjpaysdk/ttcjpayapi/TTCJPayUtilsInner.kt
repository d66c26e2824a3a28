/*
 * A single instance that holds the caller's context only weakly and forwards pay calls to the
 * general pay entry, reducing its three-value answer to the result data alone.
 */
package com.android.ttcjpaysdk.ttcjpayapi

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import java.lang.ref.WeakReference

/**
 * The SDK's own pay entry: runs pay flow `code` with its data through the general pay entry the
 * host set on [CJPayCallBackCenter], from the context set last.
 */
class TTCJPayUtilsInner private constructor() {
    /**
     * Weak, so a stored Activity can still be collected; once it is, pay passes a null context.
     */
    private var contextRef: WeakReference<Context>? = null

    fun setContext(context: Context?): TTCJPayUtilsInner = apply { contextRef = context?.let { WeakReference(it) } }

    /** [onReady] gets the flow's result data (JSON text, "" when none) when the flow answers. */
    fun pay(
        data: String, code: Int, merchantId: String?, appId: String?, extra: String?, from: String?,
        hostInfo: CJPayHostInfo?, onReady: ((String) -> Unit)?
    ) {
        // With no general pay entry set, the call is dropped and onReady never runs.
        val generalPay = CJPayCallBackCenter.getInstance().generalPay ?: return
        generalPay.pay(contextRef?.get(), data, code, merchantId, appId, extra, from, hostInfo) { _, _, result ->
            onReady?.invoke(result.orEmpty())
        }
    }

    companion object {
        private val instance = TTCJPayUtilsInner()

        @JvmStatic
        fun getInstance(): TTCJPayUtilsInner = instance
    }
}
