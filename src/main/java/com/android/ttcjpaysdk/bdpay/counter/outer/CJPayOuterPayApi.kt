/*
 * Keeps a per-call registry between the host's pay call and the counter page it opens. pay gives
 * each call an id, stores its bean and callback under that id, and passes only the id to
 * CJPayOuterCounterActivity, which reads the bean back with getPayBean. notifyResult removes both
 * entries and runs the callback. The maps are concurrent and the ids come from an atomic counter,
 * so calls from several threads get distinct ids.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer

import android.content.Context
import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.confirm.CJPayOuterCounterActivity
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The outer (app-to-app) pay entry the host calls with the pay token another app handed it: opens
 * the outer counter for that token and hands [CJDyPayResult] back to the callback once.
 */
object CJPayOuterPayApi {
    /**
     * Starts at 1 and only grows: the first call gets 1, the second 2.
     */
    private val nextId = AtomicInteger(1)
    private val beans = ConcurrentHashMap<Int, CJOuterPayBean>()
    private val callbacks = ConcurrentHashMap<Int, (CJDyPayResult) -> Unit>()

    @JvmStatic
    @JvmOverloads
    fun pay(
        context: Context,
        token: String,
        hostInfo: CJPayHostInfo?,
        callerPackageName: String = "",
        callback: (CJDyPayResult) -> Unit,
    ) {
        val id = nextId.getAndIncrement()
        val bean = CJOuterPayBean().apply {
            this.token = token
            // A null hostInfo becomes an empty CJPayHostInfo, so later reads of bean.hostInfo need
            // no null check.
            this.hostInfo = hostInfo ?: CJPayHostInfo()
            this.callbackId = id
            this.callerPackageName = callerPackageName
            paySource = "outer_pay"
        }
        // Replaced on each pay, so the shared context holds the latest call's merchantId and
        // appId; null ids become "".
        CJOuterHostInfo.cJContext = CJContext.create("outer_pay", bean.hostInfo.merchantId.orEmpty(), bean.hostInfo.appId.orEmpty(), emptyMap())
        // Stored before navigation so that the page finds the bean and the callback when it
        // starts.
        beans[id] = bean
        callbacks[id] = callback
        CJPayRouterAPI.getInstance().build(CJPayOuterCounterActivity::class.java)
            .withInt(CJPayOuterCounterActivity.EXTRA_CALLBACK_ID, id)
            .navigation(context)
    }

    /** The pay bean of the call [callbackId]; null when it is unknown or already ended. */
    @JvmStatic
    fun getPayBean(callbackId: Int): CJOuterPayBean? = beans[callbackId]

    /** Ends the call [callbackId] with [result]; later results of the same call are dropped. */
    @JvmStatic
    fun notifyResult(callbackId: Int, result: CJDyPayResult) {
        beans.remove(callbackId)
        // remove hands back the callback only the first time, which is how later results of the
        // same id are dropped.
        callbacks.remove(callbackId)?.invoke(result)
    }
}
