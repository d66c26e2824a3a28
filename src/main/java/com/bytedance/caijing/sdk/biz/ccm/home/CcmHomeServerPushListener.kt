/*
 * Listens for server pushes on the home page. Each event is logged and parsed, and only
 * delete_all_cert is acted on, and only when the push matches the current user info. A match
 * clears the entry data and the cache store, then runs CcmHomeDeleteCertAction on the task runner,
 * which may refresh the page.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.push.ByteSyncEvent
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener
import com.bytedance.caijing.sdk.biz.ccm.push.QrCodePushEvent
import com.bytedance.memoryx.StringBuilderCache

class CcmHomeServerPushListener(val fragment: CcmHomeFragment) : EventListener {

    override fun onReceiverEvent(event: ByteSyncEvent) {
        CcmLogger.info("CcmHomeFragment", StringBuilderCache.release(StringBuilderCache.get().append("收到服务端主动推送的消息：").append(event)))
        val pushEvent = QrCodePushEvent.parse(event.data)
        if (pushEvent.opCode == "delete_all_cert") {
            if (QrCodePushEvent.matches("delete_all_cert", pushEvent, fragment.ccm.userInfo)) {
                // Cached state is dropped before the action is scheduled, so the action runs after
                // the clear.
                fragment.ccm.entryData = null
                fragment.ccm.cacheStore().clear(true)
                fragment.ccm.taskRunner().run(CcmHomeDeleteCertAction(fragment, pushEvent))
                CcmEvent.reportPushOperation("delete_all_cert", true)
                return
            }
            CcmLogger.error("CcmHomeFragment", StringBuilderCache.release(StringBuilderCache.get().append("信息比对不通过，忽略操作码：").append(pushEvent.opCode)))
            // A push that fails the match is logged as an error and ignored, with no push report
            // sent.
            return
        }
        // Any other op code is only logged.
        CcmLogger.error("CcmHomeFragment", StringBuilderCache.release(StringBuilderCache.get().append("未知操作码：").append(pushEvent.opCode)))
    }
}
