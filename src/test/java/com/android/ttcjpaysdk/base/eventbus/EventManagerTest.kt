/*
 * Checks that EventManager delivers to a registered observer only the event classes that observer
 * lists, and nothing after it unregisters.
 */
package com.android.ttcjpaysdk.base.eventbus

import com.android.ttcjpaysdk.base.framework.event.CJNotifyPayNewCardCancelFaceEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class EventManagerTest {
    private class Recorder : Observer {
        val received = mutableListOf<BaseEvent>()
        /**
         * Only the finish-H5 class is listed, so the cancel-face event must be skipped.
         */
        override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayFinishH5ActivityEvent::class.java)
        override fun onEvent(event: BaseEvent) {
            received += event
        }
    }

    @Test
    fun deliversOnlyListedEventsWhileRegistered() {
        val recorder = Recorder()
        EventManager.register(recorder)
        val finish = CJPayFinishH5ActivityEvent(true, false)
        // Delivery is synchronous, so the event is recorded before the next line runs.
        EventManager.notify(finish)
        EventManager.notify(CJNotifyPayNewCardCancelFaceEvent(true))
        EventManager.unregister(recorder)
        // Sent after unregister, so it must not be recorded; the list must hold just the first
        // instance.
        EventManager.notify(CJPayFinishH5ActivityEvent(false, true))
        assertEquals(listOf<BaseEvent>(finish), recorder.received)
    }
}
