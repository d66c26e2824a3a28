package com.android.ttcjpaysdk.base.framework.container.lifecycle

/**
 * Default does nothing, so implementers override it only when they handle back presses.
 */
interface IStdUiLifecycle {
    fun onUiShow()
    fun onUiHide()

    fun onBackPressed(backType: BackType) {}

    enum class BackType(val type: String) {
        SYSTEM("system"), NAVIGATION("navigation")
    }
}
