/*
 * Event-bus observer that subscribes to three face verification event types and hands each one to
 * the matching helper handler. With each event it passes the liveRoute from params and the shared
 * notifyTask callback. The helper decides which result code to report and when to release.
 */
package com.android.ttcjpaysdk.base.h5.utils

import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJNotifyPayNewCardCancelFaceEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayConfirmAfterGetFaceDataEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent

import org.json.JSONObject

class FaceVerifyFullPageObserver(private val helper: CJPayFaceVerifyFullPageHelper,
                                 private val params: CJPayFaceVerifyFullPageHelper.JSBFaceVerifyParams,
                                 private val notifyTask: (Int, JSONObject?) -> Unit) : Observer {

    override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(
            CJPayConfirmAfterGetFaceDataEvent::class.java,
            CJNotifyPayNewCardCancelFaceEvent::class.java,
            CJPayFinishH5ActivityEvent::class.java
    )

    override fun onEvent(event: BaseEvent) {
        // Types outside the three listed events fall through the when without any action.
        when (event) {
            is CJPayConfirmAfterGetFaceDataEvent -> helper.onReceiveCJPayConfirmAfterGetFaceDataEvent(event, params.liveRoute, notifyTask)
            is CJNotifyPayNewCardCancelFaceEvent -> helper.onReceiveCJNotifyPayNewCardCancelFaceEvent(event, params.liveRoute, notifyTask)
            is CJPayFinishH5ActivityEvent -> helper.onReceiveCJPayFinishH5ActivityEvent(event, params.liveRoute, notifyTask)
        }
    }
}
