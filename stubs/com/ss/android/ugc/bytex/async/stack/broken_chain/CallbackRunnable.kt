// Stands in for bytex's CallbackRunnable (wraps a Runnable to carry its async call stack).
// Here it just runs the wrapped Runnable.
package com.ss.android.ugc.bytex.async.stack.broken_chain

class CallbackRunnable(private val runnable: Runnable) : Runnable {
    override fun run() = runnable.run()
}
