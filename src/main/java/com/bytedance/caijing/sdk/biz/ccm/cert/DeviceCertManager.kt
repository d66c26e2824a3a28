/*
 * Keeps the single device cert as JSON under one key of the user store and supplies it to
 * CardCertManager before every card-cert request. ensureDeviceCert returns the stored cert at once
 * while it is present, not marked for update and not expired. Otherwise it asks the server with
 * scene 15001, saves the answer and only then reports success. Every save clears the update mark,
 * so markNeedUpdate(true) forces refetching until one succeeds. preUpdate calls the server with
 * the caller's scene and saves nothing itself.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cache.CcmUserKvStore
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The device's cert: kept in the user's cert store, fetched ("15001") when missing, expired or
 * marked for update, and renewed ahead ("15002").
 */
class DeviceCertManager(private val kvStore: CcmUserKvStore) {
    private val gson = Gson()

    @Volatile
    private var needUpdate = false

    /**
     * Read from the store on each access, not cached. JSON that does not parse reads as null,
     * which ensureDeviceCert treats as missing.
     */
    val deviceCert: DeviceCert?
        get() = kvStore.getString(KEY)?.let { runCatching { gson.fromJson(it, DeviceCert::class.java) }.getOrNull() }

    fun save(cert: DeviceCert) {
        kvStore.putString(KEY, gson.toJson(cert))
        needUpdate = false
    }

    fun markNeedUpdate(need: Boolean) {
        needUpdate = need
    }

    /**
     * Removes the cert at once and leaves needUpdate as it is.
     */
    fun clear() = kvStore.remove(KEY)

    /** Renews the device cert ahead of its expiry. */
    fun preUpdate(scene: String, ccm: Ccm, trafficId: String, cityCode: String, callback: ICertNetworkCallback) =
        request(scene, trafficId, cityCode, callback)

    /** The device cert, fetched first when there is none usable. */
    fun ensureDeviceCert(ccm: Ccm, trafficId: String, cityCode: String, callback: ICertNetworkCallback) {
        val cert = deviceCert
        // Expiry uses <=, so the cert is still used at the exact expireTime. With expireTime 1000,
        // now 1000 returns the stored cert and now 1001 fetches a new one. A zero expireTime never
        // expires.
        if (cert != null && !needUpdate && (cert.certValidity.expireTime <= 0 || UtcTime.now() <= cert.certValidity.expireTime)) {
            callback.onSuccess(cert)
            return
        }
        // Delegation with by callback forwards onError, onIndicateStep and onVerify unchanged;
        // only onSuccess is overridden, so it can save first.
        request(SCENE_FETCH, trafficId, cityCode, object : ICertNetworkCallback by callback {
            override fun onSuccess(data: Any) {
                // Saved before the caller hears of it, so the next ensureDeviceCert finds it
                // stored.
                save(data as DeviceCert)
                callback.onSuccess(data)
            }
        })
    }

    private fun request(scene: String, trafficId: String, cityCode: String, callback: ICertNetworkCallback) {
        // The request carries only scene, traffic and city, with no card id and no device-cert id.
        CcmNetworkManager.request(scene, PATH, CertReq(scene, trafficId, cityCode), CertResp::class.java, object : ICcmNetworkCallback {
            override fun onSuccess(data: Any?, json: JSONObject?) {
                val resp = data as CertResp?
                when {
                    resp == null -> callback.onError(ErrorInfo.fromMessage("CertResp null"))
                    !resp.isSuccess() -> callback.onError(ErrorInfo.fromCode(resp.errorCode, resp.errorMsg))
                    // Steps go through CardCertManager.dispatchStep, so a device password check
                    // ends in onVerify.
                    resp.stepCode != null -> CardCertManager.dispatchStep(resp.stepCode, resp.verifyPara,
                        callback::onIndicateStep, callback::onVerify, callback::onError)
                    resp.deviceCert == null -> callback.onError(ErrorInfo.fromLocalMessage("DeviceCert null"))
                    else -> callback.onSuccess(resp.deviceCert!!)
                }
            }

            override fun onError(info: ErrorInfo) = callback.onError(info)
        })
    }

    companion object {
        private const val KEY = "device_cert"
        /**
         * Scene used when the cert is missing or stale; preUpdate sends the caller's scene
         * instead.
         */
        const val SCENE_FETCH = "15001"
        const val PATH = "ccm/v1/toc/cert/ApplyDeviceCert"
    }
}
