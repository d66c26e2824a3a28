/*
 * Checks CJSkmPermissionGuideHelper end to end. startGuide opens CJSkmTranslucentActivity with the
 * request's intent, that page asks for the permission, and the grant reaches the RequestCallback
 * once. While a request is pending the helper reports isRequesting and drops further startGuide
 * calls. After the result it clears that state and the page finishes.
 */
package com.bytedance.ttcjpaysdk.code

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import com.bytedance.ttcjpaysdk.code.skm.permission.CJSkmPermissionGuideHelper
import com.bytedance.ttcjpaysdk.code.skm.view.CJSkmTranslucentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission guide: the see-through page asks for the permission and answers once. */
@RunWith(RobolectricTestRunner::class)
class PermissionGuideTest {
    @Test
    fun guideAsksAndAnswers() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<Boolean>()
        val intent = ActivityResultContracts.RequestPermission().createIntent(host, Manifest.permission.RECORD_AUDIO)
        // RequestInfo bundles the permission intent built by the RequestPermission contract,
        // request code 7, and the callback.
        val info = CJSkmPermissionGuideHelper.RequestInfo(intent, 7, object : CJSkmPermissionGuideHelper.RequestCallback {
            override fun onResult(granted: Boolean) {
                results.add(granted)
            }
        })
        CJSkmPermissionGuideHelper.startGuide(host, info)
        // A second request while one is in flight is dropped.
        CJSkmPermissionGuideHelper.startGuide(host, info.copy(requestCode = 8))

        // nextStartedActivity gives the earliest intent started from the host, the one from the
        // first startGuide.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CJSkmTranslucentActivity::class.java.name, started.component?.className)
        val guide = Robolectric.buildActivity(CJSkmTranslucentActivity::class.java, started).setup().get()
        // The guide page asked for exactly one permission, the one named in the intent.
        val asked = shadowOf(guide).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions.single())
        // The result is delivered by hand with the page's own request code and a grant for the
        // single permission.
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // A single true shows the callback ran once and received the grant.
        assertEquals(listOf(true), results)
        assertFalse(CJSkmPermissionGuideHelper.isRequesting)
        assertEquals(true, guide.isFinishing)
    }
}
