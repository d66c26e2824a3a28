package com.android.ttcjpaysdk.base.eventbus

/**
 * Parent of every event sent through [EventManager]. Observers pick events by their class.
 */
open class BaseEvent
