package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** Asks every open bind-card page to close; [isBindSuccess] tells whether a card was bound. */
class CJPayFinishAllBindCardPageEvent(val isBindSuccess: Boolean) : BaseEvent()
