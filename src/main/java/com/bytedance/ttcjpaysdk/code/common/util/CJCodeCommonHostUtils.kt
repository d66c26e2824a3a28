/*
 * Starts the host's ByteSync SDK on an IO pool thread. On the first call it also registers a
 * connection-state listener and keeps it in the field.
 */
package com.bytedance.ttcjpaysdk.code.common.util

import android.content.Context
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.api.CJCodeCommonHostService

object CJCodeCommonHostUtils {

    private var wsConnectStateListener: Any? = null

    fun initByteSyncSdk(context: Context) {
        CJPool.executeIO(Runnable {
            // If the service lookup returns null, nothing is registered or started.
            CJServiceManager.getService(CJCodeCommonHostService::class.java)?.let { service ->
                wsConnectStateListener = wsConnectStateListener ?: service.registerWsConnectStateListener()
                service.initByteSyncSdk(CJEnv.getApplication())
            }
        })
    }

}
