package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** Sent when the bind-card flow has added a card, so card lists reload. */
class CJPayAddBankCardSucceedEvent : BaseEvent()
