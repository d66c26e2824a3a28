/*
 * Sets up a bottom-docked dialog in onCreate. It sets the subclass's layout, pins the window to
 * the bottom at full width and the subclass's height, then runs the subclass hooks. Each hook can
 * rely on the work of the hooks before it.
 */
package com.android.ttcjpaysdk.thirdparty.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A dialog docked to the bottom of the screen, [getHeight] px high. A subclass gives its layout and
 * fills it: bindViews, initViews, initActions, then initData, when the dialog is created.
 */
abstract class CJPayHalfPageBaseDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {
    abstract fun getLayoutId(): Int

    abstract fun bindViews()

    abstract fun initViews()

    abstract fun initActions()

    abstract fun initData()

    /** Height of the panel in px; wrap its content by default. */
    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /** The panel's root view once its views are bound. */
    open fun getRootView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Runs after setContentView; the width always fills the screen, and only the height
            // comes from the subclass.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
        }
        // Views are bound only after the content is set, and initData runs last, so data goes into
        // views that are already set up and wired.
        bindViews()
        initViews()
        initActions()
        initData()
    }
}
