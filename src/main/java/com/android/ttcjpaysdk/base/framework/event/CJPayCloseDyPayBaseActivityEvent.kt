package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** Asks the pay base page named [pageName] to close. */
class CJPayCloseDyPayBaseActivityEvent(val pageName: String) : BaseEvent()
