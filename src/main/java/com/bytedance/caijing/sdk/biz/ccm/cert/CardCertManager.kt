/*
 * Keeps each card cert as JSON in the user's store under card_cert_ plus the traffic id, and
 * fetches new certs from the server. Every request goes through request. It first obtains a usable
 * device cert from ccm's DeviceCertManager, which may itself call the server or ask for a password
 * check. Only then does it send the card-cert request tagged with that device cert's id. dispatch
 * routes the answer to exactly one callback method: error, server card, step or cert. Certs from
 * the network are handed to the callback without being saved here.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cache.CcmUserKvStore
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The user's card certs, one per traffic (kept under the traffic id), and their requests to the
 * server: a new cert, a pre-update (uses or time nearly spent) and a pre-creation after opening.
 * A request first makes sure the device has its cert.
 */
class CardCertManager(private val kvStore: CcmUserKvStore) {
    private val gson = Gson()

    /** Whether the last cert handed out came from the cache, and when the last one was saved. */
    @Volatile var lastFromCache = false
    /**
     * Set from System.currentTimeMillis() on each save that writes, so it is device time, not
     * server time.
     */
    @Volatile var lastSavedAt = 0L

    /**
     * For example, traffic 1001 gives the key card_cert_1001.
     */
    private fun key(trafficId: String) = KEY_PREFIX + trafficId

    /**
     * Null when nothing is stored or the JSON does not parse; a parse failure is swallowed, not
     * thrown.
     */
    fun get(trafficId: String): CardCert? =
        kvStore.getString(key(trafficId))?.let { runCatching { gson.fromJson(it, CardCert::class.java) }.getOrNull() }

    fun save(cert: CardCert) {
        // A cert without a cardCertId has no traffic to be keyed under. It is dropped without a
        // write and leaves lastSavedAt unchanged.
        if (cert.cardCertId.isEmpty()) return
        kvStore.putString(key(cert.cardCertId), gson.toJson(cert))
        lastSavedAt = System.currentTimeMillis()
    }

    /**
     * Same as save: the cert is keyed by its own cardCertId, not by a separate argument.
     */
    fun saveCert(cert: CardCert) = save(cert)

    /** Keeps the cert with one use spent. */
    fun consumeCert(cert: CardCert) = save(cert)

    /**
     * delayed moves the removal onto the IO pool, as CcmUserKvStore.remove does.
     */
    fun remove(trafficId: String, delayed: Boolean = false) = kvStore.remove(key(trafficId), delayed)

    /**
     * This alias and clearCert below both remove at once, never delayed.
     */
    fun deleteCardCert(trafficId: String) = remove(trafficId)

    fun clearCert(trafficId: String) = remove(trafficId)

    /** Drops every card cert. */
    fun clearCardCache() {
        // Matches by prefix, so keys with other prefixes in the same store stay. Each entry is
        // removed at once.
        kvStore.keys().filter { it.startsWith(KEY_PREFIX) }.forEach { kvStore.remove(it) }
    }

    fun clearAllCert() = clearCardCache()

    fun clear() = clearCardCache()

    /** All cached card certs, read on the IO pool and handed over there. */
    fun getAllCardCertFromCache(callback: (List<CardCert>) -> Unit) {
        // The callback runs on the IO thread, not on the caller's, so a UI caller has to post back
        // itself.
        CJPool.executeIO(Runnable {
            // Strips the prefix back to the traffic id and re-reads each entry through get, so
            // entries that do not parse are dropped by mapNotNull.
            callback(kvStore.keys().filter { it.startsWith(KEY_PREFIX) }.mapNotNull { get(it.removePrefix(KEY_PREFIX)) })
        })
    }

    /** A new cert for [trafficId] (scene: why), replacing [cardId]'s. */
    fun requestNewCardCert(scene: String, ccm: Ccm, trafficId: String, cityCode: String, cardId: String?, callback: ICardCertNetworkCallback) =
        request(ccm, CertReq(scene, trafficId, cityCode, cardId), callback)

    /** Renews the cert ahead: [type] 1 uses nearly spent, 2 time nearly up. */
    fun preUpdateCardCert(scene: String, type: Int, ccm: Ccm, trafficId: String, cityCode: String, cardId: String, ccNo: String, callback: ICardCertNetworkCallback) =
        request(ccm, CertReq(scene, trafficId, cityCode, cardId, ccNo, type), callback)

    /** The first cert of a just-opened card. */
    fun preCreateCert(scene: String, ccm: Ccm, trafficId: String, cityCode: String, cardId: String?, callback: ICardCertNetworkCallback) =
        request(ccm, CertReq(scene, trafficId, cityCode, cardId), callback)

    private fun request(ccm: Ccm, req: CertReq, callback: ICardCertNetworkCallback) {
        // The device cert comes first because the card request carries its id. If that step ends
        // in an error, a step code or a password check, the card request is never sent and the
        // callback gets that outcome instead.
        ccm.deviceCertManager.ensureDeviceCert(ccm, req.trafficId, req.cityCode, object : ICertNetworkCallback {
            override fun onSuccess(data: Any) {
                // On success, ensureDeviceCert passes a DeviceCert as data.
                val deviceCert = data as DeviceCert
                // copy leaves the original req unchanged and only fills in deviceCertId.
                CcmNetworkManager.request(req.scene, PATH, req.copy(deviceCertId = deviceCert.id), CertResp::class.java, object : ICcmNetworkCallback {
                    override fun onSuccess(data: Any?, json: JSONObject?) {
                        // ccm is told false on this path even when dispatch then turns the answer
                        // into an error. true is passed only from the network onError below.
                        ccm.onCertRequest(false)
                        dispatch(data as CertResp?, req.trafficId, callback)
                    }

                    override fun onError(info: ErrorInfo) {
                        ccm.onCertRequest(true)
                        callback.onError(info)
                    }
                })
            }

            // Device-cert outcomes other than success go straight to the card callback.
            override fun onError(error: ErrorInfo) = callback.onError(error)

            override fun onIndicateStep(stepCode: StepCode) = callback.onIndicateStep(stepCode)

            override fun onVerify(verifyPara: String?) = callback.onVerify(verifyPara)
        })
    }

    private fun dispatch(resp: CertResp?, trafficId: String, callback: ICardCertNetworkCallback) {
        CcmLogger.i(TAG, "card cert answer: ${resp?.retCode}, step: ${resp?.stepCode}")
        val cmd = resp?.serverRetCmd
        // Order matters. A server card wins over the success flag and the step code, a failure
        // beats any step code, and a step code beats a cert in the same answer. onSuccess
        // therefore fires only for a successful answer with no command and no step.
        when {
            resp == null -> callback.onError(ErrorInfo.fromMessage("CertResp null"))
            // Missing titles become empty strings, while buttonTitle passes through unchanged.
            cmd != null -> callback.onServerRetCmd(CardCertServerRetCmd(cmd.mainTitle.orEmpty(), cmd.subTitle.orEmpty(), cmd.buttonTitle))
            !resp.isSuccess() -> callback.onError(ErrorInfo.fromCode(resp.errorCode, resp.errorMsg))
            resp.stepCode != null -> dispatchStep(resp.stepCode, resp.verifyPara, callback::onIndicateStep, callback::onVerify, callback::onError)
            // A cert that is present is re-keyed with the requested trafficId, overriding whatever
            // cardCertId the server sent, so a later save stores it under that traffic.
            resp.cardCert == null -> callback.onError(ErrorInfo.fromLocalMessage("CardCert null"))
            else -> callback.onSuccess(resp.cardCert!!.copy(cardCertId = trafficId))
        }
    }

    companion object {
        private const val TAG = "CcmCardCertManager"
        /**
         * This prefix separates card certs from other keys in the store, and get, save,
         * clearCardCache and getAllCardCertFromCache all rely on it.
         */
        private const val KEY_PREFIX = "card_cert_"
        const val PATH = "ccm/v1/toc/cert/ApplyCardCert"

        /** A step code of an answer: the password check ("CHECK_PWD") or a known step; anything else is an error. */
        internal fun dispatchStep(
            code: String?,
            verifyPara: String?,
            onStep: (StepCode) -> Unit,
            onVerify: (String?) -> Unit,
            onError: (ErrorInfo) -> Unit
        ) {
            // A code is tried as a card step first, then as a device step, so a code both kinds
            // know resolves to the card kind. A code that neither kind knows falls through to
            // onError.
            val step = StepCode.create(code, StepCode.KIND_CARD) ?: StepCode.create(code, StepCode.KIND_DEVICE)
            when {
                // The device password-check step goes to onVerify with the raw verifyPara string
                // instead of to onStep.
                step == StepCode.DEVICE_CHECK_PWD -> onVerify(verifyPara)
                step != null -> onStep(step)
                else -> onError(ErrorInfo.fromMessage("unknown step: $code"))
            }
        }
    }
}
