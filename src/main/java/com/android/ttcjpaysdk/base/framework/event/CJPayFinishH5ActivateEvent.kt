package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/**
 * The credit-pay activation page finished: [code] "0" activated, "-1" failed, "-2" cancelled; the
 * credit [amount] it got, a [payToken] when it also paid, and the text to show.
 */
class CJPayFinishH5ActivateEvent(
    val code: String,
    val amount: String = "",
    val payToken: String = "",
    val successDesc: String = "",
    val showSuccessToast: Boolean = false,
) : BaseEvent()
