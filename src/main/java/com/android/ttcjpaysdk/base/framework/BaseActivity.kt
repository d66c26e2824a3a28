/*
 * Gives subclasses a layout-id hook applied right after AppCompat's onCreate, and a switch that
 * sets this activity's own night mode to follow the system.
 */
package com.android.ttcjpaysdk.base.framework

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/**
 * Parent of the SDK's activities: shows the layout of [getLayout] (none when 0). A page that calls
 * [supportMultipleTheme] before super.onCreate follows the system's light/dark mode.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayout(): Int

    fun supportMultipleTheme() {
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = getLayout()
        // A layout of 0 leaves setting the content to the subclass.
        if (layout != 0) setContentView(layout)
    }
}
