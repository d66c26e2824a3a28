// Stands in for memoryx's StringBuilderCache (reuses StringBuilders to cut allocations).
// Here each thread keeps one released StringBuilder and hands it out again.
package com.bytedance.memoryx

object StringBuilderCache {
    private const val MAX_KEPT_CAPACITY = 1024
    private val cache = ThreadLocal<StringBuilder>()

    /** An empty StringBuilder: this thread's kept one when free, else a new one. */
    @JvmStatic
    fun get(): StringBuilder {
        val kept = cache.get() ?: return StringBuilder()
        cache.set(null)
        kept.setLength(0)
        return kept
    }

    /** The text of [sb]; [sb] is then kept for this thread's next [get] (unless it grew large). */
    @JvmStatic
    fun release(sb: StringBuilder): String {
        val text = sb.toString()
        if (sb.capacity() <= MAX_KEPT_CAPACITY) cache.set(sb)
        return text
    }
}
