// Stand-in for the XBridge SDK (com.bytedance.ies.xbridge), a private bridge library: only the members
// the SDK's XPay* bridge methods use.
package com.bytedance.ies.xbridge

/** A bridge method: its name and the handling of one call, answered once through [Callback]. */
interface XBridgeMethod {
    val name: String

    fun handle(params: XReadableMap, callback: Callback, type: XBridgePlatformType)

    /** Receives the answer {"code", "msg", "data"}. */
    fun interface Callback {
        fun invoke(data: Map<String, Any?>)
    }
}

enum class XBridgePlatformType { ALL, WEB, LYNX }
