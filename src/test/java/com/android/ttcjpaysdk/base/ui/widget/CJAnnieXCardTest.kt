/*
 * Checks that CJAnnieXCard.load reads the schema and data from its ICJAnnieXCardView. It adds a
 * LynxCardStubView as the first child holding both unchanged, and calls onLoadStart before load
 * returns.
 */
package com.android.ttcjpaysdk.base.ui.widget

import com.bytedance.lynx.stub.LynxCardStubView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CJAnnieXCardTest {

    @Test
    fun loadShowsSchemaAndReportsStart() {
        var started = false
        val card = CJAnnieXCard(RuntimeEnvironment.getApplication(), object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String = "sslocal://lynxview?url=card"
            // The data is passed through untouched and compared as the same string on the shown
            // view.
            override fun getCJData(): Any = "{\"a\":1}"
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun onLoadStart() {
                started = true
            }
            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {}
        })

        // The assertions follow straight after load with no looper idle, so everything they check
        // happens inside load.
        card.load()

        // The cast throws if the first child is some other view type.
        val shown = card.getChildAt(0) as LynxCardStubView
        assertTrue(started)
        assertEquals("sslocal://lynxview?url=card", shown.schema)
        assertEquals("{\"a\":1}", shown.data)
    }
}
