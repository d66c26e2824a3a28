// Stands in for bytex's ThreadMethodProxy (the hook that bytex puts in place of Thread calls to
// watch thread use). Here it calls Thread directly.
package com.ss.android.ugc.bytex.pthread.base.convergence.hook

object ThreadMethodProxy {
    @JvmStatic
    fun currentThread(): Thread = Thread.currentThread()
}
