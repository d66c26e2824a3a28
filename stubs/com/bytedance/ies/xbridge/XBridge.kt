// Stand-in for the XBridge SDK's method registry (com.bytedance.ies.xbridge): methods registered by
// name, a call by name reaches its method and its answer goes back to the caller.
package com.bytedance.ies.xbridge

import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import java.util.concurrent.ConcurrentHashMap

object XBridge {
    private val methods = ConcurrentHashMap<String, XBridgeMethod>()

    /** One object per name serves every call, so a method's own state lasts between calls. */
    @JvmStatic
    fun registerMethod(method: XBridgeMethod) {
        methods[method.name] = method
    }

    @JvmStatic
    fun hasMethod(name: String): Boolean = methods.containsKey(name)

    /** Runs [name] with [params]; false when no method has that name. */
    @JvmStatic
    fun handle(
        name: String,
        params: XReadableMap,
        contextProvider: (Class<*>) -> Any?,
        type: XBridgePlatformType,
        callback: XBridgeMethod.Callback
    ): Boolean {
        val method = methods[name] ?: return false
        (method as? XCoreBridgeMethod)?.contextProvider = contextProvider
        method.handle(params, callback, type)
        return true
    }
}
