/*
 * Declares the single release hook that std pages and views implement.
 */
package com.android.ttcjpaysdk.base.framework.container.abs

/** A std page or view that frees what it holds. */
interface IRelease {
    fun release()
}
