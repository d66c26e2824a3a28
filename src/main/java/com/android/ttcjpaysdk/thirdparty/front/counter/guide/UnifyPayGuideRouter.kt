/*
 * Every call answers false and shows nothing, whatever context, query data or extras it gets, so
 * callers go on as if no guide were shown.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.guide

import android.content.Context
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeQueryBean

/** Shows the guide the pay result asks for (e.g. open fingerprint pay) after a payment. */
object UnifyPayGuideRouter {
    /** Whether a guide was shown; none is when the result names no guide. */
    @JvmStatic
    fun tryShowGuide(context: Context?, queryData: CJUnifyPayTradeQueryBean.QueryData?, extras: Map<String, String>?): Boolean {
        return false
    }
}
