/*
 * Holds what one ride-code page host shares across its pages, built once per host. The user is
 * read at construction, and two per-user stores are named from the user id. One store backs the
 * traffic cache and the closed-state caches, and the other backs the card and device cert
 * managers. Mutable session state (entry data, once-per-session flags, verify parameters) lives in
 * volatile fields that the pages write and read, while the request counters are atomic. The
 * accessor functions return the same instances as the properties.
 */
package com.bytedance.caijing.sdk.biz.ccm

import android.content.Context
import com.bytedance.caijing.sdk.biz.ccm.cache.CcmUserKvStore
import com.bytedance.caijing.sdk.biz.ccm.cache.ClosedStateCache
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertManager
import com.bytedance.caijing.sdk.biz.ccm.cert.DeviceCertManager
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficCacheInfoManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageRegInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp
import com.bytedance.caijing.sdk.infra.base.account.CJAccount
import com.bytedance.caijing.sdk.infra.base.account.CJHostUserInfo
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * The ride-code session of one page host (the ride-code Activity): the logged-in user's stores
 * (traffic cache, card and device certs, closed states), the last entry data, and the once-per-
 * session flags of the after-check (risk check, device-cert and all-cards pre-update) and of the
 * retain dialogs.
 */
class Ccm(context: Context) {
    /**
     * Keeps the application context so the session does not hold the Activity, and falls back to
     * the given context if that is null.
     */
    val context: Context = context.applicationContext ?: context

    /** The user the session belongs to, read when the session starts. */
    val userInfo: CJHostUserInfo? = CJAccount.getCurrentHostUserInfo()

    /**
     * A new random id for every Ccm, so each host instance has its own.
     */
    val sessionId: String = UUID.randomUUID().toString()

    /**
     * Names both stores; with no logged-in user, all sessions share one pair, for example
     * "cj_pay_ccm_anonymous" and "cj_pay_ccm_cert_anonymous".
     */
    private val userKey = userInfo?.userId ?: "anonymous"

    /** The user's ride-code store: traffic cache, usage record, closed states. */
    val kvStore = CcmUserKvStore("cj_pay_ccm_$userKey")

    /** The store of the card and device certs. */
    private val certStore = CcmUserKvStore("cj_pay_ccm_cert_$userKey")

    val storage = Storage(kvStore)

    /** Same store as [storage]; the business cache names it so. */
    val ccmBizCache = storage

    val trafficCacheInfoManager = TrafficCacheInfoManager(kvStore)

    /** The cached traffic cards, read by traffic id. */
    val trafficCache: TrafficCacheInfoManager get() = trafficCacheInfoManager

    val cardCertManager = CardCertManager(certStore)

    val deviceCertManager = DeviceCertManager(certStore)

    /** Consumes the card certs' uses. */
    val trafficInfoManager: CardCertManager get() = cardCertManager

    /**
     * Both closed-state caches live in kvStore and are kept apart only by their key prefixes.
     */
    private val trafficClosed = ClosedStateCache(kvStore, "traffic_closed_")
    private val cardClosed = ClosedStateCache(kvStore, "card_closed_")

    /**
     * Volatile makes a write from one thread visible to the others, but it does not make a
     * read-then-write atomic.
     */
    @Volatile var entryData: QueryEntryResp? = null
    @Volatile var extraData: String? = null
    @Volatile var lastRegInfo: EntryPageRegInfo? = null

    /**
     * The need flags start true and the shown flags start false; nothing in this class resets
     * them.
     */
    @Volatile var needRiskCheck = true
    @Volatile var needPreUpdateDeviceCert = true
    @Volatile var needPreUpdateAllCards = true
    @Volatile var retainDialogShown = false
    @Volatile var keepDialogShown = false

    /** Password-check parameters: of the home page's verify card, of the activation, of the risk check and of a card cert. */
    @Volatile var verifyPara: String? = null
    @Volatile var verifyParams: String? = null
    @Volatile var riskVerifyPara: String? = null
    @Volatile var cardVerifyPara: String? = null

    /**
     * Atomic, so request results reported from several threads are all counted.
     */
    private val requestCount = AtomicInteger()
    private val failCount = AtomicInteger()

    fun trafficCacheManager(): TrafficCacheInfoManager = trafficCacheInfoManager

    fun cardCertManager(): CardCertManager = cardCertManager

    fun deviceCertManager(): DeviceCertManager = deviceCertManager

    fun cacheStore(): CcmUserKvStore = kvStore

    fun taskRunner(): TaskRunner = TaskRunner

    fun trafficCache(): ClosedStateCache = trafficClosed

    fun cardStatusCache(): ClosedStateCache = cardClosed

    /** How the card cert was got for the card events: 1 from the cache on a first show, 0 otherwise. */
    fun cardCertStatus(first: Boolean): Int = if (first && cardCertManager.lastFromCache) 1 else 0

    /** When the shown card cert was issued, for the card events; 0 when none was. */
    fun cardCertTimestamp(first: Boolean): Long = if (first) cardCertManager.lastSavedAt else 0L

    /**
     * Every call counts one request, and a failed call also counts one failure; for example, three
     * calls with one failure give 3 and 1.
     */
    fun onCertRequest(failed: Boolean) {
        requestCount.incrementAndGet()
        if (failed) failCount.incrementAndGet()
    }

    /**
     * Only the first report carries the totals; later reports get 0.
     */
    fun getRequestCount(first: Boolean): Int = if (first) requestCount.get() else 0

    fun getFailCount(first: Boolean): Int = if (first) failCount.get() else 0

    /** The session's stores under their business name. */
    class Storage(val kvStore: CcmUserKvStore)

    /** Runs session work off the main thread. */
    object TaskRunner {
        /**
         * Wraps the lambda in a Runnable for the IO pool.
         */
        fun run(task: () -> Unit) = CJPool.executeIO(Runnable { task() })
    }
}
