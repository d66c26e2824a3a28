package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/** Sent when a page's data changed (e.g. a new card), so the counter fetches its render data again. */
class CJPayFetchRenderDataEvent : BaseEvent()
