/*
 * Checks that CJPaySdkInit.init makes a drawable at a fixed literal resource id resolvable;
 * getDrawable throws Resources.NotFoundException for an unknown id, so a miss fails before the
 * assert.
 */
package com.android.ttcjpaysdk.ttcjpayapi

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CJPaySdkInitTest {

    @Test
    fun initLoadsTheResourcesNamedByPackage46Ids() {
        val app = RuntimeEnvironment.getApplication()
        CJPaySdkInit.init(app)
        // CJPaySweepingLightHelper.Config.imageResId
        assertNotNull(app.resources.getDrawable(1174733042, app.theme))
    }
}
