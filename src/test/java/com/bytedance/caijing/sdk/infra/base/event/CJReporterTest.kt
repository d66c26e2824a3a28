/*
 * Checks that CJReporter.reportBizEvent passes an event to every added CJReporterOnEventListener.
 * The listener receives the same CJContext instance, the event name, the given time, and params
 * merged from the context's own params, the event's params and the trace id. A listener that has
 * been removed receives nothing more.
 */
package com.bytedance.caijing.sdk.infra.base.event

import com.bytedance.caijing.sdk.infra.base.core.CJContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJReporterTest {
    /**
     * A plain record of one onSubmitEvent call, so the assertions can inspect it after reporting.
     */
    private class Received(val context: CJContext, val name: String, val params: Map<String, Any?>, val time: Long)

    @Test
    fun eventGoesToAddedListenersWithTheContextParamsUnderItsOwn() {
        val received = mutableListOf<Received>()
        val listener = object : CJReporterOnEventListener {
            override fun onSubmitEvent(cjContext: CJContext, eventName: String, evtParams: Map<String, Any?>, eventTime: Long) {
                received.add(Received(cjContext, eventName, evtParams, eventTime))
            }
        }
        val context = CJContext.create("test", "", "", mapOf("from" to "context", "page" to "home"))
        context.setTraceId("t1")

        CJReporter.addOnEventListener(listener)
        try {
            CJReporter.reportBizEvent(context, "wallet_event", mapOf("page" to "pay"), null, 1234L, true)
        } finally {
            // Removal sits in finally so that a throwing report cannot leave the listener attached
            // to the shared reporter.
            CJReporter.removeOnEventListener(listener)
        }
        /**
         * Sent after removal; received.size staying at 1 shows it went to no one.
         */
        CJReporter.reportBizEvent(context, "after_removal", emptyMap(), null, 1L, true)

        assertEquals(1, received.size)
        val event = received[0]
        assertSame(context, event.context)
        assertEquals("wallet_event", event.name)
        /**
         * The merge: the context's from=context and page=home are overlaid by the event's
         * page=pay, and the trace id t1 set on the context arrives as trace_id.
         */
        assertEquals(mapOf("from" to "context", "page" to "pay", "trace_id" to "t1"), event.params)
        assertEquals(1234L, event.time)
    }
}
