package com.android.ttcjpaysdk.base.framework.container.lifecycle

/**
 * Default does nothing, so implementers override it only when they handle back presses. It
 * returns whether the press was consumed.
 */
interface IStdUiLifecycle {
    fun onShow()
    fun onHide()

    fun onBackPressed(backType: BackType): Boolean = false

    enum class BackType(val type: String) {
        SYSTEM("system"), NAVIGATION("navigation")
    }
}
