// Stands in for bytex's TransmitDelegateUtil (links a callback to its call-stack-carrying wrapper
// under a field name). Here it only returns the wrapper, which does the callback's work.
package com.ss.android.ugc.bytex.async.stack.broken_chain

object TransmitDelegateUtil {
    @JvmStatic
    fun setDelegateAndReturn(original: Any, fieldName: String, delegate: Any): Any = delegate
}
