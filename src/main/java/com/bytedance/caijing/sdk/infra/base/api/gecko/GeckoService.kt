package com.bytedance.caijing.sdk.infra.base.api.gecko

import java.io.File

/** The host's offline-resource (Gecko) system. Registered by the host when it has one. */
interface GeckoService {
    /** Whether [channel] of access key [ak] is downloaded under [offlineDir]. */
    fun checkExist(offlineDir: File, ak: String, channel: String): Boolean
}
