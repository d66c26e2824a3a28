// Stand-in for the XBridge SDK (com.bytedance.ies.xbridge.bridgeInterfaces): the base of bridge
// methods, with the context the caller provides and the answer helpers.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod

abstract class XCoreBridgeMethod : XBridgeMethod {

    enum class Access { PUBLIC, PROTECTED, PRIVATE, SECURE }

    open fun getAccess(): Access = Access.PUBLIC

    /** The caller's context objects by class (a Context, the runtime ...); set by XBridge per call. */
    var contextProvider: ((Class<*>) -> Any?)? = null

    fun <T> provideContext(clazz: Class<T>): T? =
        contextProvider?.invoke(clazz)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }

    fun onSuccess(callback: XBridgeMethod.Callback, data: Map<String, Any?>, msg: String = "success") {
        callback.invoke(mapOf("code" to CODE_SUCCESS, "msg" to msg, "data" to data))
    }

    fun onFailure(callback: XBridgeMethod.Callback, code: Int, msg: String, data: Map<String, Any?> = emptyMap()) {
        callback.invoke(mapOf("code" to code, "msg" to msg, "data" to data))
    }

    companion object {
        const val CODE_SUCCESS = 1
    }
}
