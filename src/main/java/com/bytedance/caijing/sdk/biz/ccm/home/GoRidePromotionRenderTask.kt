/*
 * Applies a loaded promotion image to the home fragment's header on the UI thread. It first bails
 * out with an error if a newer promotion request has started or the bitmap was recycled. Otherwise
 * it sets the image as the header background inside runCatching, then logs and reports the outcome
 * and timing. It then resizes the placeholder, switches the toolbar theme and attaches the
 * promotion click handler. Only after all that does it pass the load duration to the callback.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.tf
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy

class GoRidePromotionRenderTask(
    private val identity: Int,
    private val fragment: CcmHomeFragment,
    private val callback: TypedCallback<Long>,
    private val bitmap: Bitmap,
    private val loadDuration: Long,
    private val promotions: GoRidePromotions
) : Runnable {
    override fun run() {
        // identity was captured when this load began; any later request bumps the counter, so a
        // mismatch means this result is stale and must not replace newer content.
        if (identity != fragment.promotionCounter.get()) {
            CcmLogger.i("CcmHomeFragment", "有新的动作产生，取消此次营销样式展示")
            callback(ErrorInfo.newError("new action，ignore"))
            return
        }
        // Drawing a recycled bitmap throws, so it is rejected before it reaches the view.
        if (bitmap.isRecycled) {
            CcmLogger.i("CcmHomeFragment", "图片被系统回收，无法展示此次营销")
            callback(ErrorInfo.newError("img bitmap is recycled"))
            return
        }
        CcmLogger.i("CcmHomeFragment", "营销图片加载耗时：$loadDuration")
        // 等比例图片适配
        (fragment.topBgImg.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Width to height ratio, e.g. a view 375 px wide gets a background 222 px tall.
            this.dimensionRatio = "375:222"
        }
        // 设置背景图，记录执行结果并上报
        val tag = "runCatching"
        // Only the top five frames go into the reported trace, while ten are written to the debug
        // log.
        val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
        val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
        CJLogger.d(tag, "Debug\n $debugTrace")
        val startMillis = System.currentTimeMillis()
        val result = runCatching {
            // Without a context the resource-less BitmapDrawable constructor is used instead, so
            // the background is still set.
            fragment.topBgImg.background = fragment.context?.resources?.let {
                BitmapDrawable(it, bitmap)
            } ?: BitmapDrawable(bitmap)
        }
        var isSuccess = false
        var value: Unit? = null
        if (result.isSuccess) {
            CJLogger.i(tag, "onSuccess\n $trace")
            value = result.getOrNull()
            isSuccess = true
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            CJLogger.e(tag, "onFailure", error)
            isSuccess = false
        }
        val duration = System.currentTimeMillis() - startMillis
        CJLogger.i(tag, "is_success: $isSuccess, duration: $duration")
        // Reports success as "1" or "0", the error message or an empty string, and the time spent
        // setting the background in milliseconds.
        CJReporter.reportMonitorEvent(
            CJContext.create("runCatching", "", "", HashMap<String, Any>()),
            "cjpay_run_catch_result",
            mapOf(
                "tag" to "runCatching",
                "is_success" to isSuccess.tf("1", "0"),
                "error_msg" to (error?.message ?: ""),
                "trace" to trace,
                "duration" to duration
            )
        )
        CJResult(value, isSuccess, error)
        (fragment.topPlaceholderView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            this.dimensionRatio = "375:182"
        }
        // Together with the dimension ratio above, a height of 0 lets ConstraintLayout derive the
        // height from the width, e.g. 375 px wide gives 182 px tall.
        fragment.topPlaceholderView.layoutParams?.height = 0
        // Only the exact string "DARK" selects the dark toolbar; any other theme, including null,
        // gives the light one.
        fragment.toolbarDark = promotions.theme == "DARK"
        fragment.updateToolbarTheme(fragment.toolbarDark)
        fragment.topPlaceholderView.setDebouncingOnClickListener(
            CcmHomeGoRidePromotionClick(
                    fragment = fragment,
                    promotions = promotions
            )
        )
        // Success reports the image load time only, not the time spent on the rendering steps
        // above.
        callback(loadDuration)
    }
}
