/*
 * Handles a failed pre-charge in a fixed order. It shows a toast, closes every bind-card page,
 * then sends the -1 pay event with the code, the message and the bind order number.
 */
package com.android.ttcjpaysdk.bindcard.base.pay

import android.app.Activity
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayBindCardPayEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishAllBindCardPageEvent
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.bindcard.base.bean.NewCardPreChargeBean
import org.json.JSONObject

/**
 * A pre-charge of the new card that did not pass (any code but "CD000000", or no answer): the card
 * stays bound but is not paid with. Tells the user the server's message, closes the bind-card pages
 * and tells the counter that the pay step ended ("-1", with the code and the bind order number).
 */
class PreChargeDefaultResponse(private val activity: Activity?) {
    fun handleResponse(bean: NewCardPreChargeBean, memberBizOrderNo: String?) {
        // No toast when there is no activity; an empty message shows DEFAULT_MSG instead.
        activity?.let { CJPayBasicUtils.displayToast(it, bean.msg.ifEmpty { DEFAULT_MSG }) }
        // The pages close before the counter hears the result.
        EventManager.notify(CJPayFinishAllBindCardPageEvent(true))
        val data = JSONObject().apply {
            safePut("code", bean.code)
            safePut("msg", bean.msg)
            // A null order number is sent as an empty string.
            safePut("member_biz_order_no", memberBizOrderNo.orEmpty())
        }
        // The same event type and "-1" that CJPayNewCardActivity sends when its payment fails.
        EventManager.notifyLastNow(CJPayBindCardPayEvent("-1", data, null, false))
    }

    companion object {
        const val DEFAULT_MSG = "Network error, please try again"
    }
}
