/*
 * Starts a permission request by storing it in this singleton's shared fields and then opening a
 * transparent activity with no transition. While isRequesting stays true, later calls return
 * early.
 */
package com.bytedance.ttcjpaysdk.code.skm.permission

import android.app.Activity
import android.content.Intent
import com.bytedance.ttcjpaysdk.code.skm.view.CJSkmTranslucentActivity

/**
 * 权限引导辅助
 *
 * 通过透明 Activity 发起请求。
 */
object CJSkmPermissionGuideHelper {

    /**
     * 权限请求回调
     */
    interface RequestCallback {
        fun onResult(granted: Boolean)
    }

    /**
     * 权限请求信息
     */
    data class RequestInfo(
        val intent: Intent,
        val requestCode: Int,
        val callback: RequestCallback,
    )

    @JvmField
    var pendingRequest: RequestInfo? = null

    @JvmField
    var isRequesting: Boolean = false

    /**
     * 启动透明 Activity 进行权限请求；已有请求进行中时直接返回
     *
     * @param activity 宿主 Activity
     * @param requestInfo 权限请求信息
     */
    fun startGuide(activity: Activity, requestInfo: RequestInfo) {
        // Only one request at a time: a call made while the flag is set drops its requestInfo, and
        // that callback is never invoked here.
        if (isRequesting) return
        isRequesting = true
        pendingRequest = requestInfo

        val intent = Intent(activity, CJSkmTranslucentActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing translucent activity in the task
            // instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        activity.startActivity(intent)
        // Passing zero for both animations turns off the transition, so the launch is not visible.
        activity.overridePendingTransition(0, 0)
    }
}
