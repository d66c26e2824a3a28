/*
 * ContainerCtxProvider.release calls release on every entry that implements this.
 */
package com.bytedance.caijing.sdk.infra.base.api.container

/** A container view that holds resources to free when its page goes away. */
interface IRelease {
    fun release()
}
