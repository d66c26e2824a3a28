package com.bytedance.ttcjpaysdk.code.common.api

import android.app.Application

/**
 * What the host supplies to the code modules: its ByteSync (push) connection. Registered by the
 * host in CJServiceManager; without it there is no push and the modules rely on polling.
 */
interface CJCodeCommonHostService {
    /** Registers the listener of the push connection's state and gives it back. */
    fun registerWsConnectStateListener(): Any?

    fun initByteSyncSdk(application: Application)
}
