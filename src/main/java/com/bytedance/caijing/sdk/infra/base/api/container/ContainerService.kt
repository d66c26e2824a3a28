/*
 * The bridge helper may be absent, so callers must null-check it.
 */
package com.bytedance.caijing.sdk.infra.base.api.container

/** The web container of the host, looked up through CJServiceManager. */
interface ContainerService {
    val h5JSBridgeHelper: IH5JsbHelper?
}
