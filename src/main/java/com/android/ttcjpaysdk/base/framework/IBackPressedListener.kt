package com.android.ttcjpaysdk.base.framework

/** A page (e.g. a fragment) that may handle the back press before its activity does. */
interface IBackPressedListener {
    /** True when the page has handled the back press. */
    fun interceptBackPressed(): Boolean
}
