/*
 * Runs SDK work on four executors and the main looper, with all worker threads created as named
 * daemons. Delayed IO goes through a single scheduler thread, which hands each task to the IO pool
 * when its delay ends. delayedIO tracks the scheduled futures so that remove can cancel them.
 */
package com.bytedance.caijing.sdk.infra.base.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's threads: IO work (blocking, many at once), CPU work (one thread per core), logic work
 * (one thread, so tasks such as event reports run in the order given) and the main thread.
 */
object CJPool {
    private val io = Executors.newCachedThreadPool(factory("CJPool-io"))
    /**
     * Sized once, at load, to the core count: 8 cores give 8 threads, and extra tasks wait in the
     * queue.
     */
    private val cpu = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), factory("CJPool-cpu"))
    private val logic: ExecutorService = Executors.newSingleThreadExecutor(factory("CJPool-logic"))
    private val scheduler = Executors.newSingleThreadScheduledExecutor(factory("CJPool-delay"))
    private val main = Handler(Looper.getMainLooper())

    /** Delayed IO tasks not yet started, so that [remove] can cancel them. */
    private val delayedIO = ConcurrentHashMap<Runnable, Future<*>>()

    private fun factory(name: String): ThreadFactory {
        val count = AtomicInteger()
        // Threads are named CJPool-io-1, CJPool-io-2 and so on; daemon threads do not keep the JVM
        // from exiting.
        return ThreadFactory { r -> Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true } }
    }

    /** Runs [task] on an IO thread, after [delayMillis] when that is above 0. */
    @JvmStatic
    @JvmOverloads
    fun executeIO(task: Runnable, delayMillis: Long = 0L) {
        if (delayMillis <= 0L) {
            io.execute(task)
            return
        }
        // Keyed by the Runnable, so scheduling the same instance twice keeps only the latest
        // future for remove.
        delayedIO[task] = scheduler.schedule({
            // The entry is dropped before the IO pool gets the task, so from this point on remove
            // finds nothing to cancel.
            delayedIO.remove(task)
            io.execute(task)
        }, delayMillis, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun executeCPU(task: Runnable) = cpu.execute(task)

    @JvmStatic
    fun executeLogic(task: Runnable) = logic.execute(task)

    /** Cancels a delayed IO task that has not started; [mayInterrupt] also interrupts a running one. */
    @JvmStatic
    @JvmOverloads
    fun remove(task: Runnable, mayInterrupt: Boolean = false) {
        delayedIO.remove(task)?.cancel(mayInterrupt)
    }

    /** Runs [task] at once when called on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUIThread(task: Runnable) {
        // On the main thread the task runs before this returns; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else main.post(task)
    }

    @JvmStatic
    fun postUIDelay(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }

    /**
     * Removes every pending post of this same Runnable instance.
     */
    @JvmStatic
    fun removeUITask(task: Runnable) = main.removeCallbacks(task)
}
