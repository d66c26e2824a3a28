/*
 * Reads CJSkmPermissionGuideHelper's shared pendingRequest and resets its isRequesting flag on
 * every exit path, so a new request can start after this page closes. Launching happens only on
 * the first creation, the activity result decides the grant, and answer clears the shared state
 * before it calls back.
 */
package com.bytedance.ttcjpaysdk.code.skm.view

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.bytedance.ttcjpaysdk.code.skm.permission.CJSkmPermissionGuideHelper
import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger

/**
 * The see-through page of the permission guide: it launches the pending request's intent (a
 * permission request, or any page answering a result), answers its callback whether it was granted,
 * clears the pending request and closes.
 */
class CJSkmTranslucentActivity : ComponentActivity() {
    /**
     * Guards answer so the callback fires only once, whether the activity result or onDestroy
     * arrives first.
     */
    private var answered = false

    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val grants = result.data?.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS)
        // A plain page result carries no grant array, so RESULT_OK alone counts as granted; a
        // permission result must be non-empty and fully granted, so results of [GRANTED, DENIED]
        // count as refused.
        val granted = result.resultCode == Activity.RESULT_OK &&
            (grants == null || (grants.isNotEmpty() && grants.all { it == PackageManager.PERMISSION_GRANTED }))
        answer(granted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = CJSkmPermissionGuideHelper.pendingRequest
        // With no pending request there is nothing to launch or answer, so the flag is reset and
        // the page closes without a callback.
        if (request == null) {
            CJSkmPermissionGuideHelper.isRequesting = false
            finish()
            return
        }
        // After recreation the result API still delivers the earlier launch's result, and
        // launching again would ask twice.
        if (savedInstanceState == null) launcher.launch(request.intent)
    }

    private fun answer(granted: Boolean) {
        if (answered) return
        answered = true
        val request = CJSkmPermissionGuideHelper.pendingRequest
        // The shared state is cleared before the callback, so a callback that starts a new request
        // is not wiped out afterwards.
        CJSkmPermissionGuideHelper.pendingRequest = null
        CJSkmPermissionGuideHelper.isRequesting = false
        CJSkmLogger.i("PermissionGuide", "request ${request?.requestCode} granted=$granted")
        request?.callback?.onResult(granted)
        finish()
        // Zero animations let the see-through page close with no visible transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A close without a result, such as a back press, answers false; a configuration
        // recreation is not finishing, so it does not answer.
        if (!answered && isFinishing && CJSkmPermissionGuideHelper.pendingRequest != null) answer(false)
    }
}
