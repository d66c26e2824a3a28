// Stands in for bytex's PthreadTimer (a java.util.Timer whose thread bytex names and watches).
// Here it is a java.util.Timer on a daemon thread with the given name.
package com.ss.android.ugc.bytex.pthread.base.proxy

import java.util.Timer

class PthreadTimer(name: String) : Timer(name, true)
