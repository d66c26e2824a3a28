/*
 * Groups the callback interface a password keyboard uses to report typed keys and deletions.
 */
package com.android.ttcjpaysdk.base.ui.widget

/** Listeners of the SDK's password keyboards. */
object KeyboardWidgetHelper {
    interface KeyboardListener {
        /** A key was typed: its text. */
        fun onInput(action: String?)

        fun onDelete()
    }
}
