/*
 * Checks that addSweepingLight puts a SweepingLightImageView at index 0 of a
 * SweepingLightFrameLayout. The light starts at alpha 0 and reaches 1 once its posted start task
 * runs on the main looper. The test also checks that removeSweepingLights takes the light out
 * again. The layout is attached to an activity first, because the start task is posted through the
 * view.
 */
package com.android.ttcjpaysdk.base.ui.sweepingLight

import android.app.Activity
import android.os.Looper
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CJPaySweepingLightHelperTest {

    @Test
    fun lightIsAddedShownAndRemoved() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK is initialised before the helper is used.
        CJPaySdkInit.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = SweepingLightFrameLayout(activity, null)
        // The light's start task is posted, and a view runs posted tasks once it is attached.
        activity.setContentView(layout)
        CJPaySweepingLightHelper.addSweepingLight(layout)
        // The layout was empty, so the light is its only child.
        val light = layout.getChildAt(0)
        assertTrue(light is SweepingLightImageView)
        // Alpha stays 0 until the looper runs the start task.
        assertEquals(0f, light.alpha)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, light.alpha)

        CJPaySweepingLightHelper.removeSweepingLights(layout)
        // The layout had no other children, so a count of 0 means the light is gone.
        assertEquals(0, layout.childCount)
    }
}
