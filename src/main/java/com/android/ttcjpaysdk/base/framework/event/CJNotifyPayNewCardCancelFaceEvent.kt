package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent

/**
 * Sent when the face check ends without data: [isFaceVerifyCancel] when the user cancelled,
 * otherwise a failure with the face SDK's error code and message.
 */
class CJNotifyPayNewCardCancelFaceEvent(
    @JvmField val isFaceVerifyCancel: Boolean,
    @JvmField val errorCode: String? = null,
    @JvmField val errorMsg: String? = null,
) : BaseEvent()
