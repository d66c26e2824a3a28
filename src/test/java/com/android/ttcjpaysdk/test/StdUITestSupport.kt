/*
 * Builds a debug activity with Robolectric's full setup, then idles the main looper so work posted
 * during start, such as dialogs or popovers, has run before any check.
 */
package com.android.ttcjpaysdk.test

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts a debug screen, with a "schema" extra whose params query holds [params] when given. */
fun <T : Activity> startScreen(cls: Class<T>, params: String? = null, query: String = ""): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), cls)
    // params is URI-encoded and appended after query. Null params add no schema extra at all.
    if (params != null) intent.putExtra("schema", "sslocal://cjpay/stdui?${query}params=" + Uri.encode(params))
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}
