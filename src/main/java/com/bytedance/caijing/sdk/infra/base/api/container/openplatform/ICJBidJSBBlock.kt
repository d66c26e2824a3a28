/*
 * Both checks get the method name, the calling page URL and the page's context provider, which may
 * be null. BlockJsbInvokeResult pairs the verdict with its message.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.openplatform

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider

/**
 * A gate the bridge dispatch asks before running a method called from page [url]. isBlock gives
 * whether the call meets the block condition and why; shouldBlock whether the block is enforced.
 */
interface ICJBidJSBBlock {
    fun isBlock(methodName: String, url: String, provider: ICJContextProvider?): BlockJsbInvokeResult
    fun shouldBlock(methodName: String, url: String, provider: ICJContextProvider?): Boolean

    data class BlockJsbInvokeResult(val isBlock: Boolean, val msg: String)
}
