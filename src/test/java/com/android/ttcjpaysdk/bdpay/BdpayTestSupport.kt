/*
 * Shared looper-pumping helper for the bdpay tests.
 */
package com.android.ttcjpaysdk.bdpay

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [until] holds or 3 s pass: the backend stand-in answers on its own thread. */
fun idleUntil(until: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + 3000
    // The do-while idles the looper at least once even when until already holds. With the default,
    // which never holds, it runs the full 3 s.
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (!until() && System.currentTimeMillis() < end)
}
