/*
 * Reacts to events from the keep dialog shown over the home fragment. Confirm or pay dismisses the
 * dialog and starts activation. That activation uses the traffic info and the parameters the
 * dialog sent back. Cancel only dismisses, while cancel-and-leave dismisses and also goes back.
 * The fallback path does the same as cancel-and-leave. Page load success is just logged, and any
 * other event is logged as a warning.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.app.Dialog
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmKeepDialogUtil
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.ttcjpaysdk.code.common.keep.ShowKeepDialogListener
import org.json.JSONObject

class KeepDialogListener(
    private val fragment: CcmHomeFragment,
    private val trafficInfo: TrafficBasicInfo
) : ShowKeepDialogListener {
    override fun handleFallback(dialog: Dialog) {
        CcmLogger.i("CcmHomeFragment", "兜底关闭处理")
        dialog.dismissSafely()
        // Uses a safe call, so if the fragment is no longer attached to an activity the dialog is
        // closed but no back navigation happens.
        fragment.activity?.onBackPressed()
    }

    override fun onHandlerEvent(dialog: Dialog, event: LynxDialogEvent, eventParams: JSONObject?) {
        CcmLogger.i("CcmHomeFragment", "收到前端的事件：${event.eventName}")
        when (event) {
            // Confirm and pay are handled identically.
            LynxDialogEvent.ON_CONFIRM, LynxDialogEvent.ON_PAY -> {
                dialog.dismissSafely()
                // 构建激活参数
                val activateParams = CcmActivateParams(
                    trafficInfo.trafficId,
                    fragment.entrySource,
                    "ENTRY_PAGE",
                    false
                ).also {
                    it.trafficName = trafficInfo.trafficName
                    it.cityCode = trafficInfo.cityCode
                    // eventParams may be null here and is passed to paramsStr2Map unchanged.
                    it.keepDialogParams = CcmKeepDialogUtil.paramsStr2Map(eventParams)
                    it.banKeepDialog = true
                }
                fragment.handleActivate(activateParams)
            }
            LynxDialogEvent.ON_CANCEL -> {
                dialog.dismissSafely()
            }
            // Dismiss first, then go back, so the dialog is closed before the page is left.
            LynxDialogEvent.ON_CANCEL_AND_LEAVE -> {
                dialog.dismissSafely()
                fragment.activity?.onBackPressed()
            }

            LynxDialogEvent.STATUS_PAGE_LOAD_SUCCESS -> {
                CcmLogger.i("CcmHomeFragment", "挽留弹窗加载成功")
            }

            else -> {
                CcmLogger.w("CcmHomeFragment", "预期外的挽留弹窗事件：${event.eventName}")
            }
        }
    }
}
