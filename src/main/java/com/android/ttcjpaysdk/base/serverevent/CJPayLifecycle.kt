/*
 * Listens to lifecycle callbacks for every activity and reacts only to the activity whose runtime
 * class name equals the name given at construction. When that activity stops, the listener gets
 * true. When it is destroyed, the listener gets false. All other callbacks do nothing.
 */
package com.android.ttcjpaysdk.base.serverevent

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

class CJPayLifecycle(
    activityName: String,
    @JvmField val onAppStatusListener: OnAppStatusListener
) : Application.ActivityLifecycleCallbacks {
    @JvmField
    val activityClassName: String = activityName

    interface OnAppStatusListener {
        fun onAppStatusChanged(stopped: Boolean)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The match is on the fully qualified runtime class name, so a subclass of the named
        // activity does not match and is ignored.
        if (!TextUtils.equals(activity.javaClass.name, this.activityClassName)) {
            return
        }
        this.onAppStatusListener.onAppStatusChanged(true)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (!TextUtils.equals(activity.javaClass.name, this.activityClassName)) {
            return
        }
        this.onAppStatusListener.onAppStatusChanged(false)
    }
}
