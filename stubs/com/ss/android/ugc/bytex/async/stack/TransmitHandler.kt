// Stands in for bytex's TransmitHandler (a build-instrumentation Handler that carries async call
// stacks across posts). Here it is a plain Handler on the given looper.
package com.ss.android.ugc.bytex.async.stack

import android.os.Handler
import android.os.Looper

open class TransmitHandler(looper: Looper) : Handler(looper)
