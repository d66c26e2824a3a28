/*
 * Ordered lifecycle states; isAtLeast compares declaration order, so PAUSED counts as past
 * RESUMED.
 */
package com.bytedance.ttcjpaysdk.code.fkm.home.lifecycle

internal enum class FkmLifecycleState {
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED;

    fun isAtLeast(state: FkmLifecycleState): Boolean = compareTo(state) >= 0
}
