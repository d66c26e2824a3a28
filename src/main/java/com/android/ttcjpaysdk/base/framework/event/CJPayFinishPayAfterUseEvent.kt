package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** The "pay after use" page finished: the payment it stood for is done. */
class CJPayFinishPayAfterUseEvent : BaseEvent()
