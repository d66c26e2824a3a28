/*
 * Checks that CJTextView.setTextSpec applies a spec's size and weight. H3 and H3S both give 17sp
 * in pixels; H3 is regular and H3S is bold. The Int overload accepts an enum ordinal.
 */
package com.android.ttcjpaysdk.base.ui.component

import android.graphics.Typeface
import android.util.TypedValue
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CJTextViewTest {

    @Test
    fun textSpecSetsSizeAndBoldVariant() {
        val app = RuntimeEnvironment.getApplication()
        CJPaySdkInit.init(app)
        val view = CJTextView(app, null)
        // Converts 17sp to pixels with the display metrics; the 0.5 tolerance absorbs rounding.
        val px17 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, app.resources.displayMetrics)

        view.setTextSpec(CJTextView.TextSpec.H3)
        assertEquals(px17, view.textSize, 0.5f)
        // A null typeface counts as not bold.
        assertTrue(view.typeface == null || !view.typeface.isBold)

        // Passing the ordinal exercises the Int overload.
        view.setTextSpec(CJTextView.TextSpec.H3S.ordinal)
        assertEquals(px17, view.textSize, 0.5f)
        assertTrue(view.typeface.style and Typeface.BOLD != 0)
    }
}
