/*
 * Keeps one offset between server and device time: sync sets it, and both read methods add it to
 * the device clock, so they return the same value.
 */
package com.bytedance.ttcjpaysdk.code.common.util

/**
 * The server's clock as the ride codes need it: the device clock corrected by the offset the last
 * server answer gave ([sync]).
 */
object UtcTime {
    /**
     * The offset is zero until the first sync, so reads fall back to the plain device clock. It is
     * volatile so that a sync on one thread is seen by readers on others.
     */
    @Volatile
    private var offsetMillis = 0L

    /** Records the server time [serverMillis] seen now. */
    @JvmStatic
    fun sync(serverMillis: Long) {
        // Example: server time 1000500 while the device reads 1000000 gives an offset of 500, so
        // later reads run 500 ms ahead of the device.
        offsetMillis = serverMillis - System.currentTimeMillis()
    }

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis() + offsetMillis

    /** The server time in milliseconds. */
    @JvmStatic
    fun now(): Long = currentTimeMillis()
}
