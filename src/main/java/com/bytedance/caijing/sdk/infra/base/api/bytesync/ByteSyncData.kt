package com.bytedance.caijing.sdk.infra.base.api.bytesync

/** One payload pushed to the SDK through the host's ByteSync channel. */
class ByteSyncData(val data: ByteArray)
