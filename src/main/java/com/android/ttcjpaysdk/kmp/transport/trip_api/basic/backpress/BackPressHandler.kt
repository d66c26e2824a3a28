/*
 * Routes the system back press into Compose code. It registers an OnBackPressedCallback on the
 * hosting ComponentActivity for as long as this composable stays in composition.
 */
package com.android.ttcjpaysdk.kmp.transport.trip_api.basic.backpress

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/** While [isEnable], a system back press goes to [onBack] instead of the Activity. */
@Composable
fun BackPressHandler(isEnable: Boolean, onBack: (BackPressOrigin) -> Unit) {
    // Outside a ComponentActivity nothing is registered, and back presses keep their normal
    // behaviour.
    val activity = LocalContext.current as? ComponentActivity ?: return
    // The callback reads the latest onBack through this state, so passing a new lambda needs no
    // new registration.
    val currentOnBack = rememberUpdatedState(onBack)
    // Keyed on the activity and isEnable: when either changes, the old callback is removed and a
    // new one is added with the new enabled flag.
    DisposableEffect(activity, isEnable) {
        val callback = object : OnBackPressedCallback(isEnable) {
            override fun handleOnBackPressed() = currentOnBack.value(BackPressOrigin.SYSTEM)
        }
        activity.onBackPressedDispatcher.addCallback(callback)
        // Removing the callback on dispose stops back presses from reaching a composable that has
        // left the screen.
        onDispose { callback.remove() }
    }
}
