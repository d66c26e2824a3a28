package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** The account switch a counter started has ended; [switching] true while it still runs. */
class CJPayCounterSwitchAccountEvent(val switching: Boolean) : BaseEvent()
