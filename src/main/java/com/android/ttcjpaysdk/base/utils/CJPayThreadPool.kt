/*
 * Runs tasks on a cached pool that creates threads as needed and reuses idle ones.
 */
package com.android.ttcjpaysdk.base.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** A shared pool of background threads for short SDK tasks. */
object CJPayThreadPool {
    private val count = AtomicInteger()
    /**
     * Daemon threads do not keep the process alive, and the counter gives each thread a unique
     * numbered name.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool(ThreadFactory { r ->
        Thread(r, "CJPayThreadPool-${count.incrementAndGet()}").apply { isDaemon = true }
    })

    @JvmStatic
    fun execute(task: Runnable) = executor.execute(task)
}
