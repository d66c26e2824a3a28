/*
 * Tracks the front activity through application lifecycle callbacks that init registers once,
 * keeping the last resumed activity in a weak reference; before init, currentActivity is always
 * null. The capture methods set or clear FLAG_SECURE on the given activity's window.
 */
package com.android.ttcjpaysdk.base.framework

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import java.lang.ref.WeakReference

/**
 * Knows the app's activity in front (once [init] has registered it with the application) and
 * turns screen capture off and on for an activity's window.
 */
object CJPayActivityManager {
    @Volatile
    private var current: WeakReference<Activity>? = null
    @Volatile
    private var initialized = false

    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        if (initialized) return
        // init is synchronized and sets this flag, so a second call does not register the
        // callbacks again.
        initialized = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Only a resume sets it, and a pause does not clear it, so a paused activity stays
                // current until another resumes or it is destroyed.
                current = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Destroying some other activity leaves the current one in place.
                if (current?.get() === activity) current = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** The last resumed activity that is still alive, or null. */
    @JvmStatic
    fun currentActivity(): Activity? = current?.get()?.takeUnless { it.isFinishing }

    /** Screenshots and screen recording show the window blank. */
    @JvmStatic
    fun disallowCaptureScreen(activity: Activity) {
        // An activity with no window is left unchanged.
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    @JvmStatic
    fun allowCaptureScreen(activity: Activity) {
        activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
