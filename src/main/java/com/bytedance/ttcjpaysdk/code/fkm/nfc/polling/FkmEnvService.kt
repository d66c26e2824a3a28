/*
 * Counts the application's started activities to tell registered listeners when the app goes to
 * the background and back. The first start after zero started activities means foreground; the
 * stop that brings the count to zero means background. Watching is set up lazily on the first
 * registration and is never removed, while listeners can come and go at any time.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.polling

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.fkm.home.manager.IFkmPageStateManager
import java.util.concurrent.CopyOnWriteArrayList

/** Tells the pay-code module when the app goes to the background and back (by its started activities). */
object FkmEnvService {
    /**
     * Copy-on-write, so a listener can unregister itself while events are being delivered.
     */
    private val listeners = CopyOnWriteArrayList<IFkmPageStateManager.FkmAppBackgroundCallback>()
    /**
     * Number of activities started since watching began. It is touched only from lifecycle
     * callbacks, which run on the main thread.
     */
    private var started = 0
    private var watching = false

    private fun watch() {
        if (watching) return
        watching = true
        CJEnv.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment: 0 becomes 1 and fires foreground. Going from activity A to B
                // starts B (count 2) before A stops (count 1), so no event fires.
                if (started++ == 0) listeners.forEach { it.onAppEnterForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                // The > 0 guard keeps the count from going negative when an activity that started
                // before watching began is stopped.
                if (started > 0 && --started == 0) listeners.forEach { it.onAppEnterBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun registerAppBackgroundListener(listener: IFkmPageStateManager.FkmAppBackgroundCallback) {
        watch()
        // Registering the same listener twice keeps one entry, so each event reaches it once.
        listeners.addIfAbsent(listener)
    }

    fun unRegisterAppBackgroundListener(listener: IFkmPageStateManager.FkmAppBackgroundCallback) {
        listeners.remove(listener)
    }
}
