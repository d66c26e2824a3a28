package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import org.json.JSONObject

/**
 * The outcome of a bind-card-then-pay flow for the counter that started it: [code] "1" when the card
 * was bound (paid or not), "-1" when the flow ended otherwise; [data] carries the details.
 */
class CJPayBindCardPayEvent(
    val code: String,
    val data: JSONObject?,
    val extraData: JSONObject?,
    val isFromFront: Boolean,
) : BaseEvent()
