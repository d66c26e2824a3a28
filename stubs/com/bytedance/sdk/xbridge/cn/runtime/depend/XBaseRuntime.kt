// Stand-in for the XBridge SDK runtime (com.bytedance.sdk.xbridge.cn.runtime.depend): what the host
// app gives the bridge; here only its log depend, which supplies common log params such as "iid".
package com.bytedance.sdk.xbridge.cn.runtime.depend

class XBaseRuntime(val hostLogDepend: IHostLogDepend? = null) {
    companion object {
        /** The runtime the host set up, if any. */
        @JvmField
        var INSTANCE: XBaseRuntime? = null
    }
}

interface IHostLogDepend {
    fun putCommonParams(params: MutableMap<String, Any>, isAppLog: Boolean)
}
