/*
 * Decides whether to start a map pre-render for a trip page and, when it starts one, builds the
 * pre-render schema and hands it to the bullet service. handle keeps the first prefetch and map
 * models it receives, inspects the current AmapPreRenderState to choose between keeping a cached
 * render and starting a new one, and reports the result through a callback. Each new render gets a
 * fresh state object, control channel and result flow. The query methods and getLeftCacheTime all
 * read the latest state, so they describe only the most recent render.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.performance

import android.app.Activity
import android.content.Context

import com.android.ttcjpaysdk.base.ktextension.getQueryParameter
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomePresenter
import com.bytedance.caijing.sdk.biz.trip.performance.TripGeckoUtils
import com.bytedance.caijing.sdk.biz.trip.performance.base.IPerformanceTask
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.AMapPreRenderModel
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.amap.IAmapPreRenderState
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.android.ttcjpaysdk.ktextension.appendQueryParameter

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 高德预渲染任务
 */
internal class GaodePreRenderTask(@JvmField val tripProcessId: String) :
    IPerformanceTask<AmapPreRenderState>,
    IAmapPreRenderState {

    companion object {
        private const val TAG = "GaodePreRenderTask"
    }

    /**
     * 预渲染数据缓存
     */
    @JvmField
    var tripPrefetchModel: TripPrefetchModel? = null
    @JvmField
    var aMapPreRenderModel: AMapPreRenderModel? = null
    /**
     * Null until handle first starts a render, and replaced by a new object for each later render,
     * so hasPreRender stays true once any render has begun.
     */
    @JvmField
    var preRenderState: AmapPreRenderState? = null
    @JvmField
    var controlChannel: MutableSharedFlow<ICJContextProvider>? = null
    // 预渲染结果flow，true 代表预渲染成功
    @JvmField
    var preRenderResultFlow: MutableSharedFlow<Boolean>? = null
    /**
     * Starts as a random key that the first render uses; it is regenerated only when a render is
     * repeated, so each render after the first carries a distinct key in its schema.
     */
    @JvmField
    var viewCacheKey: String = UUID.randomUUID().toString()

    /**
     * True only when the task list holds PRERENDER_AMAP or PREFETCH_ALL and the map model exists
     * with isValid true; a null map model yields false.
     */
    override fun needsPreRender(prefetchModel: TripPrefetchModel): Boolean {
        return (
            prefetchModel.prefetchTask.contains(PrefetchTask.PRERENDER_AMAP) ||
                prefetchModel.prefetchTask.contains(PrefetchTask.PREFETCH_ALL)
            ) && prefetchModel.aMapPreRenderModel?.isValid == true
    }

    override fun handle(context: Context?, prefetchModel: TripPrefetchModel) {
        val prerenderAb = CJPayABExperimentKeys.prerenderAb.value(true)
        val prerenderAb2 = CJPayABExperimentKeys.prerenderAb2.value(true)
        CJLogger.i(tag(), "prerenderAb: $prerenderAb, prerenderAb2: $prerenderAb2")
        // Both experiment values must be "0" to skip; a "0" paired with any other value still goes
        // on.
        if (prerenderAb == "0" && prerenderAb2 == "0") {
            return
        }
        val aMapPreRenderModel = prefetchModel.aMapPreRenderModel ?: return
        if (context !is Activity) {
            return
        }
        val bulletService = getCJService(IBulletService::class.java) ?: return
        // Only the first models seen are kept, but the schema and cacheTime below come from this
        // call's model, while the re-render threshold comes from the stored one.
        if (this.aMapPreRenderModel == null) {
            this.aMapPreRenderModel = aMapPreRenderModel
        }
        if (this.tripPrefetchModel == null) {
            this.tripPrefetchModel = prefetchModel
        }
        val currentAMapPreRenderModel = this.aMapPreRenderModel ?: return
        val currentPreRenderState = this.preRenderState
        // 是否需要触发动作
        var needActionFlag = false

        // Branch order matters. If a state exists and is still rendering, no branch matches,
        // because a success needs rendering false and a failure needs rendering false too, so no
        // second render starts while one is in progress.
        when {
            hasPreRender() && currentPreRenderState?.cancelled == true -> {
                // 预渲染结果已被复用，更新viewCacheKey并重新预渲染
                CJLogger.i(tag(), "已经被复用，重新预渲染")
                viewCacheKey = UUID.randomUUID().toString()
                needActionFlag = true
            }
            hasPreRender() && isPreRenderSuccess() -> {
                // 预渲染成功
                val leftCacheTime = getLeftCacheTime()
                // Example: a threshold of 50000 and 40000 ms left gives a re-render, and a value
                // of -1 from getLeftCacheTime also does. A value of 0 is neither below 0 nor above
                // 0, so it leads to the branch that keeps the cache.
                if (leftCacheTime < 0 || leftCacheTime > 0 && leftCacheTime < currentAMapPreRenderModel.leftCacheTimeShouldReRender) {
                    // 如果剩余时间小于阈值，则重新预渲染
                    CJLogger.i(tag(), "缓存剩余时间($leftCacheTime) 小于 leftCacheTimeShouldReRender(${currentAMapPreRenderModel.leftCacheTimeShouldReRender})， 需要重新渲染")
                    viewCacheKey = UUID.randomUUID().toString()
                    needActionFlag = true
                } else {
                    CJLogger.i(tag(), "缓存剩余时间($leftCacheTime) 大于 leftCacheTimeShouldReRender(${currentAMapPreRenderModel.leftCacheTimeShouldReRender})， 不需要重新渲染")
                }
            }
            hasPreRender() && isPreRenderFail() -> {
                // 预渲染失败时，更新viewCacheKey
                viewCacheKey = UUID.randomUUID().toString()
                needActionFlag = true
            }
            !hasPreRender() -> {
                needActionFlag = true
            }
        }

        if (needActionFlag) {
            // This replaces the previous state. Callbacks from an earlier render keep reporting
            // against the state and flow they were started with.
            preRenderState = AmapPreRenderState(viewCacheKey, prefetchModel)
            // This runs after started and rendering are set, so isRendering reports true from here
            // until the callback's reportResult runs.
            val newPreRenderState = preRenderState ?: return
            // 更新预渲染状态
            newPreRenderState.started = true
            newPreRenderState.rendering = true

            // 预渲染上报开始
            try {
                newPreRenderState.preRenderStartTime = System.currentTimeMillis()
                val tripSchema = newPreRenderState.prefetchModel.tripSchema.orEmpty()
                val source = getQueryParameter(tripSchema, "source") ?: "unknown"
                CJReporter.reportBizEvent(
                    newPreRenderState.context,
                    "amap_prerender_start",
                    mapOf(
                        "source" to source,
                        "trip_schema" to tripSchema,
                        "prerender_schema" to newPreRenderState.prefetchModel.aMapPreRenderModel?.preRenderSchema.orEmpty()
                    ),
                    null,
                    -1L,
                    false
                )
            } catch (e: Throwable) {
                // 不影响主流程，忽略
            }
            // A new channel replaces the old one, so fetchControlChannel hands out only the
            // channel for the latest render.
            controlChannel = MutableSharedFlow(1)
            // A replay of 1 lets a collector that subscribes after the callback has fired still
            // receive the boolean. The local reference keeps each callback emitting into its own
            // render's flow.
            val currentResultFlow = MutableSharedFlow<Boolean>(1)
            preRenderResultFlow = currentResultFlow
            val tripSchema = prefetchModel.tripSchema
            // The schema is rebuilt only when the trip schema is present and the pre-render schema
            // carries a "url" query value. Otherwise the model's schema is passed on unchanged.
            var preRenderSchema =
                if (tripSchema != null) {
                    // 内部传递这里，默认使用高德的url，如果没有，则使用默认的
                    val amapTripSchema = getQueryParameter(aMapPreRenderModel.preRenderSchema, "url")
                    if (amapTripSchema != null) {
                        CJLogger.i(tag(), "tripSchema: $tripSchema")
                        CJLogger.i(tag(), "preRenderSchema: ${aMapPreRenderModel.preRenderSchema}")

                        val tripHomeParams = TripHomePresenter.TripHomeRequestParams.parseSchemaToMap(tripSchema)
                        val tripRequestId = tripHomeParams?.get("request_id")
                        val tripSource = tripHomeParams?.get("enter_from")
                        // Example: for a trip schema with request_id=abc and a blank enter_from,
                        // the map URL gets is_prerender=1&request_id=abc and no trip_source.
                        val query = mutableMapOf<String, String>("is_prerender" to "1")
                        if (!tripRequestId.isNullOrBlank()) {
                            query["request_id"] = tripRequestId
                        }
                        if (!tripSource.isNullOrBlank()) {
                            query["trip_source"] = tripSource
                        }
                        val newAmapSchema =
                            amapTripSchema.appendQueryParameter(query)

                        // 标记请求路径选择
                        val useGecko = if (TripGeckoUtils.useGecko()) {
                            "1" == CJPayABExperimentKeys.useCjCustomGecko.value(true)
                        } else {
                            false
                        }
                        // The rewritten map URL, the view cache key of this render and the process
                        // id are carried in the outer schema.
                        val curPreRenderSchema = aMapPreRenderModel.preRenderSchema.appendQueryParameter(true, genParams = {
                            val query = mapOf(
                                "url" to newAmapSchema,
                                "use_cj_res_prefetch" to "1",
                                "use_cj_custom_gecko" to useGecko.tf("1", "0"),

                                "view_cache_key" to viewCacheKey,
                                "trip_process_id" to tripProcessId,
                                "is_prerender" to "1",
                                "bid" to "cjpay"
                            )
                            query
                        })
                        CJLogger.i(tag(), "new prerenderSchema: $curPreRenderSchema")
                        curPreRenderSchema
                    } else {
                        aMapPreRenderModel.preRenderSchema
                    }
                } else {
                    aMapPreRenderModel.preRenderSchema
                }
            // The cacheTime of this call's model is passed here, while getLeftCacheTime measures
            // against the stored model's cacheTime.
            bulletService.preRender(
                preRenderSchema,
                context,
                aMapPreRenderModel.cacheTime,
                object : IBulletService.IPreRenderCallback {
                    override fun onSuccess() {
                        newPreRenderState.reportResult(true)
                        // emit is a suspending call and the callback is not, so it is launched on
                        // a new coroutine and the callback returns without waiting.
                        CoroutineScope(Dispatchers.Default).launch {
                            currentResultFlow.emit(true)
                        }
                    }

                    override fun onFail(errorMsg: String) {
                        // The result is recorded on the state captured when this render began,
                        // even if a newer state has since replaced it.
                        newPreRenderState.reportResult(false)
                        // 失败时，通知预渲染结果
                        CoroutineScope(Dispatchers.Default).launch {
                            currentResultFlow.emit(false)
                        }
                    }
                }
            )
        }
    }

    override fun tag(): String {
        return TAG
    }

    override fun release() {
    }

    override fun hasPreRender(): Boolean {
        return preRenderState != null
    }

    override fun isPreRenderFinish(): Boolean {
        // A null state gives false, because null is not equal to false.
        return preRenderState?.rendering == false
    }

    override fun isPreRenderSuccess(): Boolean {
        // A success counts only after rendering has turned false, so a state still in progress is
        // never reported as succeeded.
        return preRenderState?.succeeded == true && preRenderState?.rendering == false
    }

    override fun isRendering(): Boolean {
        return preRenderState?.rendering == true
    }

    override fun isPreRenderFail(): Boolean {
        // All three checks are needed, so a state that never started or is still rendering does
        // not count as failed, and neither does a null state.
        return preRenderState?.started == true &&
            preRenderState?.succeeded == false &&
            preRenderState?.rendering == false
    }

    override fun fetchControlChannel(): MutableSharedFlow<ICJContextProvider>? {
        CJLogger.i(tag(), this.toString())
        CJLogger.i(tag(), "getControlChannel controlChannel: $controlChannel")
        return controlChannel
    }

    /**
     * 获取缓存剩余时间
     */
    override fun getLeftCacheTime(): Long {
        // Only a finished, successful render has a remaining cache time; in every other case the
        // result is -1.
        if (!isPreRenderSuccess()) {
            return -1
        }
        val duration = System.currentTimeMillis() - (preRenderState?.startTime ?: -1)
        val orignalCacheTime = aMapPreRenderModel?.cacheTime ?: -1
        if (preRenderState?.startTime ?: -1 <= 0 || duration <= 0 || orignalCacheTime <= 0) {
            return -1
        }
        // Example: with a cacheTime of 60000 and a start 20000 ms ago, the result is 40000; once
        // the time has run past cacheTime, the result is negative.
        return orignalCacheTime - duration
    }
}
