package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** Asks the front counter page named [pageName] to close. */
class CJPayCloseFrontCounterActivityEvent(val pageName: String) : BaseEvent()
