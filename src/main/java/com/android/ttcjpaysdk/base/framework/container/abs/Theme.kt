/*
 * Lists the three colour schemes; CJPayStdThemeManager resolves SYSTEM from the device's night
 * mode.
 */
package com.android.ttcjpaysdk.base.framework.container.abs

/**
 * Colour scheme of a std view: LIGHT draws dark content on light backgrounds, DARK draws light
 * content on dark ones, SYSTEM follows the device's night mode.
 */
enum class Theme {
    LIGHT, DARK, SYSTEM
}
