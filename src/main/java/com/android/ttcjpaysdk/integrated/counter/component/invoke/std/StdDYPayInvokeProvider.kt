package com.android.ttcjpaysdk.integrated.counter.component.invoke.std

/** Byte pay of the standard cashier: its provider starts the pay itself through TTCJPayUtilsInner. */
class StdDYPayInvokeProvider
