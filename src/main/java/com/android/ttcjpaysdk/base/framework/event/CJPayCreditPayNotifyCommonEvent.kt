package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** The credit-pay page's result notice: [code] "0" paid (with [payToken]), "1" not enough credit, else failed. */
class CJPayCreditPayNotifyCommonEvent(val code: String, val payToken: String = "") : BaseEvent()
