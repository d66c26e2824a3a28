/*
 * Handles the outcome of loading a promotion image. A null bitmap is logged and ends the flow with
 * an error sent to the callback. A loaded bitmap is handed to CJPool to run on the UI thread,
 * wrapped in a GoRidePromotionRenderTask together with the load time and the promotion data.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.graphics.Bitmap
import android.os.SystemClock
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool

class GoRidePromotionBitmapCallback(
  private val startTime: Long,
  private val callback: TypedCallback<Long>,
  private val identity: Int,
  private val fragment: CcmHomeFragment,
  private val promotions: GoRidePromotions) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        val currentTime = SystemClock.elapsedRealtime()
        // Measured with elapsedRealtime, so startTime must come from the same clock for this
        // difference to be a real load time in milliseconds.
        val loadDuration = currentTime - startTime
        if (bitmap == null) {
            CcmLogger.w("CcmHomeFragment", "营销图片加载失败")
            callback(ErrorInfo.newError("promotion img load fail"))
            return
        }
        // 切换到 UI 线程
        CJPool.runOnUIThread(
            GoRidePromotionRenderTask(
                identity = identity,
                fragment = fragment,
                callback = callback,
                bitmap = bitmap,
                loadDuration = loadDuration,
                promotions = promotions
            )
        )
    }
}
