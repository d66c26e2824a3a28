/*
 * Drives a floating back-to-top bar on the home scroll container. It registers itself as a scroll
 * listener when built, and on each scroll it measures a native anchor view to decide whether the
 * bar shows and how far it has faded. Business and scene values are stored on the main thread.
 * Once a scheduled preload has fired, each change triggers a refresh. Calls from other threads are
 * posted to the main looper, and release must be called to cancel the pending preload, reset
 * progress, unregister and release the card.
 */
package com.bytedance.caijing.sdk.biz.ccm.trip

import android.graphics.Rect
import android.os.Looper
import android.view.View

import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.bytedance.caijing.sdk.biz.ccm.home.CcmHomeScrollContainer
import com.ss.android.ugc.bytex.async.stack.TransmitHandler

/**
 * featureEnabled is re-read on every visibility pass. progressListener receives a Boolean and the
 * dispatched progress value.
 */
class TripBackToTopFloatBarController(
    private val scrollContainer: CcmHomeScrollContainer,
    private val anchorView: View,
    private val card: CJAnnieXCard,
    private val featureEnabled: () -> Boolean,
    private val progressListener: ((Boolean, Float) -> Unit)?
) : CcmHomeScrollContainer.OnHomeScrollChangeListener {
    /**
     * Used both to move calls from other threads onto the main thread and to delay the preload.
     */
    private val mainHandler = TransmitHandler(Looper.getMainLooper())

    /**
     * visibleRect is reused as the output of getGlobalVisibleRect. fallbackRect is never written,
     * so copies of it are empty rects.
     */
    private val visibleRect = Rect()
    private val fallbackRect = Rect()

    private var businessId: String = ""
    private var businessType: String? = null
    private var businessSource: String? = null
    private var sceneId: String? = ""
    private var tabId: String? = ""
    private var sourceTag: String? = ""
    private var pageType: String? = ""
    private var entryTag: String? = ""
    private var businessParams: Map<String, Any?>? = null

    /**
     * progress holds the last dispatched value. When pendingUpdate is set, a dispatch happens even
     * if progress already equals the target.
     */
    private var progress: Float = 0f
    private var pendingUpdate = false
    private var preloadReady = false
    /**
     * Holds the pending preload runnable so that a reschedule or release can remove it from the
     * handler.
     */
    private var scheduledTask: Runnable? = null

    init {
        // The container keeps this reference until release removes it.
        scrollContainer.scrollChangeListeners.add(this)
    }

    /**
     * Calls from a background thread are applied later, in the order they were posted.
     */
    fun applyBusinessInfo(businessId: String?, businessType: String?, businessSource: String?) {
        if (isMainThread()) {
            storeBusinessInfo(businessId, businessType, businessSource)
        } else {
            mainHandler.post { storeBusinessInfo(businessId, businessType, businessSource) }
        }
    }

    fun storeBusinessInfo(businessId: String?, businessType: String?, businessSource: String?) {
        // A null id is stored as an empty string, while type and source keep null.
        val id = businessId ?: ""
        if (this.businessId == id && this.businessType == businessType) {
            this.businessSource == businessSource
        }

        this.businessId = id
        this.businessType = businessType
        this.businessSource = businessSource

        // Before the preload fires, values are only stored; the refresh run by the preload
        // runnable covers them.
        if (preloadReady) {
            refreshOnMain()
        }
    }

    fun updateBusinessParams(
        sceneId: String?,
        tabId: String?,
        sourceTag: String?,
        pageType: String?,
        entryTag: String?,
        businessParams: Map<String, Any?>?
    ) {
        // Off the main thread the method reposts itself with the same arguments, so the
        // comparisons and writes always happen on main.
        if (isMainThread()) {
            if (
                this.sceneId == sceneId &&
                this.tabId == tabId &&
                this.sourceTag == sourceTag &&
                this.pageType == pageType &&
                this.entryTag == entryTag
            ) {
                this.businessParams == businessParams
            }

            this.sceneId = sceneId
            this.tabId = tabId
            this.sourceTag = sourceTag
            this.pageType = pageType
            this.entryTag = entryTag
            this.businessParams = businessParams

            if (preloadReady) {
                refreshOnMain()
            }
        } else {
            mainHandler.post {
                updateBusinessParams(
                    sceneId,
                    tabId,
                    sourceTag,
                    pageType,
                    entryTag,
                    businessParams
                )
            }
        }
    }

    fun refreshOnMain() {
        if (!isMainThread()) {
            mainHandler.post { refreshOnMain() }
            return
        }
        clearProgress()
    }

    fun onProgressUpdate(value: Float) {
        if (!isMainThread()) {
            mainHandler.post { onProgressUpdate(value) }
            return
        }
        clearProgress()
    }

    fun schedulePreload(trigger: String, immediate: Boolean) {
        if (!isMainThread()) {
            mainHandler.post { schedulePreload(trigger, immediate) }
            return
        }
        // Example: trigger "scroll" with immediate false takes the experiment value as its delay,
        // while "CCM_ACTIVATE_REFRESH" or immediate runs at once.
        val delayMs = if (trigger == "CCM_ACTIVATE_REFRESH" || immediate) {
            0L
        } else {
            CJPayABExperimentKeys.backToTopPreloadDelay.value(true).toLong()
        }
        // Removing the earlier runnable means several calls inside the delay window result in a
        // single preload.
        scheduledTask?.let { mainHandler.removeCallbacks(it) }
        val runnable = Runnable {
            scheduledTask = null
            preloadReady = true
            refreshOnMain()
        }
        scheduledTask = runnable
        // A zero or negative delay runs the task synchronously in this call. scheduledTask is
        // assigned first, so the runnable can clear it.
        if (delayMs <= 0) {
            runnable.run()
        } else {
            mainHandler.postDelayed(runnable, delayMs)
        }
    }

    fun release() {
        if (!isMainThread()) {
            mainHandler.post { release() }
            return
        }
        scheduledTask?.let {
            mainHandler.removeCallbacks(it)
            scheduledTask = null
        }
        // Progress is reset and the listener notified before unregistering, so the listener ends
        // at 0.
        dispatchProgress()
        scrollContainer.scrollChangeListeners.remove(this)
        card.release()
    }

    /**
     * target always works out to 0. The method returns early when nothing is pending and progress
     * is already 0; otherwise it stores 0 and invokes the listener with (false, 0). It does no
     * thread check itself.
     */
    fun dispatchProgress() {
        val target = 0f.coerceIn(0f, 1f)
        if (!pendingUpdate && progress == target) {
            return
        }
        pendingUpdate = false
        progress = target
        progressListener?.invoke(false, target)
    }

    fun clearProgress() {
        if (!isMainThread()) {
            mainHandler.post { clearProgress() }
            return
        }
        // Dispatching only from a non-zero or pending state avoids repeated listener calls at 0.
        if (pendingUpdate || progress > 0f) {
            dispatchProgress()
        }
    }

    override fun onHomeScrollChanged(offset: Int) {
        if (isMainThread()) {
            // The evaluation reads scrollY from the container rather than taking the passed
            // offset.
            evaluateVisibility("scroll")
        } else {
            mainHandler.post { evaluateVisibility("scroll") }
        }
    }

    fun evaluateVisibility(phase: String) {
        if (!isMainThread()) {
            mainHandler.post { evaluateVisibility(phase) }
            return
        }

        val featureOn = featureEnabled()
        val scrollY = scrollContainer.scrollY

        // The anchor counts as laid out if either its height or its bottom is positive.
        val hasMeasuredAnchor = anchorView.height > 0 || anchorView.bottom > 0
        val anchorGlobalVisible = anchorView.getGlobalVisibleRect(visibleRect)
        // Example: paddingTop 0, bottom 100 and scrollY 80 give anchorTop 20. With a fadeRange of
        // 90, fade becomes (90-20)/90 ≈ 0.78, and an anchorTop of 90 or more clamps it to 0.
        val anchorTop = scrollContainer.paddingTop + anchorView.bottom - scrollY
        val fadeProgress = when {
            scrollY <= 0 || !hasMeasuredAnchor -> 0f
            else -> {
                val fadeRange = dp(30).toFloat()
                if (fadeRange <= 0f) 1f else ((fadeRange - anchorTop) / fadeRange).coerceIn(0f, 1f)
            }
        }
        val anchorOffscreen = when {
            // anchorOffscreen is true only when scrolled and no part of the anchor is visible on
            // screen.
            scrollY <= 0 -> false
            else -> !anchorGlobalVisible
        }

        // The rect is copied so the evaluation does not share the reused visibleRect.
        val targetRect = Rect(if (anchorGlobalVisible) visibleRect else fallbackRect)
        val reasons = buildList {
            // A disabled feature adds two reasons at once.
            if (!featureOn) add("feature_disabled")
            if (!featureOn) add("style_not_quality_theme_v1")
            if (scrollY <= 0) add("scroll_not_reach_threshold")
            if (!hasMeasuredAnchor) add("native_anchor_not_laid_out")
            // This applies only when the other checks pass but anchorTop is at or beyond
            // fadeRange.
            if (fadeProgress <= 0f && scrollY > 0 && hasMeasuredAnchor) {
                add("native_anchor_outside_fade_range")
            }
        }
        // the bar is shown only when no hiding reason was collected
        val evaluation = VisibilityEvaluation(
            shouldShow = reasons.isEmpty(),
            reasons = reasons,
            scrollY = scrollY,
            fadeProgress = fadeProgress,
            anchorTop = anchorTop,
            anchorOffscreen = anchorOffscreen,
            globallyVisible = anchorGlobalVisible,
            targetRect = targetRect
        )
        if (evaluation.shouldShow) {
            onProgressUpdate(evaluation.fadeProgress)
        } else {
            clearProgress()
        }
    }

    /**
     * Snapshot of one visibility pass; only shouldShow and fadeProgress are read afterwards.
     */
    data class VisibilityEvaluation(
        val shouldShow: Boolean,
        val reasons: List<String>,
        val scrollY: Int,
        val fadeProgress: Float,
        val anchorTop: Int,
        val anchorOffscreen: Boolean,
        val globallyVisible: Boolean,
        val targetRect: Rect
    )

    companion object {
        @JvmStatic
        fun isMainThread(): Boolean {
            // A thread without a Looper gets null here, so it counts as off the main thread.
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }
}
