// Stands in for bytex's CheckNpe (helpers that bytex-rewritten Kotlin data classes call for equals
// and toString). Here: element-wise equality and String.format.
package com.ss.android.ugc.bytex.kt_intermediate.lib

object CheckNpe {
    @JvmStatic
    fun checkEqual(a: Array<*>, b: Array<*>): Boolean = a.contentEquals(b)

    @JvmStatic
    fun toStringFormat(format: String, vararg args: Any?): String = String.format(format, *args)
}
