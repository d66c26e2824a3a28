package com.android.ttcjpaysdk.base.framework.event

import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive

/**
 * Sent by the face SDK when it has created its camera view, so a panel can embed it. Null when
 * the SDK could not make one.
 */
class CJPayFaceViewProcessEvent(@JvmField val iFaceView: TTCJPayDoFaceLive.ICJPayFaceView?) : BaseEvent()
