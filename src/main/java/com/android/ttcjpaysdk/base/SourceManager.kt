/*
 * Holds one volatile string that any thread may set and read; it starts as "" and a null is stored
 * as "".
 */
package com.android.ttcjpaysdk.base

/** Where the payment currently stands (e.g. "验证-指纹"), kept for the reports that name their source. */
object SourceManager {
    @Volatile
    private var source: String = ""

    @JvmStatic
    fun setSource(value: String?) {
        source = value.orEmpty()
    }

    @JvmStatic
    fun getSource(): String = source
}
