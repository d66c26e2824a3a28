package com.bytedance.caijing.sdk.biz.ccm.home.card.presenter

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertServerRetCmd
import com.bytedance.caijing.sdk.biz.ccm.cert.ICardCertNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.cert.StepCode
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.IRefreshQrCodeBridge
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool

/**
 * The main card's card certs for one traffic: from the cache while usable, else from the server
 * ("14003" and the refresh scenes). A failed request shows the card its answer asks for: the
 * server's card, the password check, the opening again (NEED_OPEN), the blacklist (risk users), the
 * used-up card when the cached cert has no uses left, else the invalid-cert card with a retry.
 */
class CardCertPresenter(
    private val context: Context,
    private val from: String,
    private val pageFrom: String,
    private val ccm: Ccm,
    private val basicInfo: TrafficBasicInfo,
    private val card: CardInfo,
    private val homeCardManager: IHomeCardManager
) : ICardCertPresenter {

    @Volatile
    private var listener: IRefreshQrCodeBridge? = null

    /** The cached cert of the traffic while it is usable. */
    val cert: CardCert? get() = ccm.cardCertManager.get(basicInfo.trafficId)?.takeIf { it.isValid() }

    override fun setListener(listener: IRefreshQrCodeBridge?) {
        this.listener = listener
    }

    /** The first cert of a main card: [useCache] lets a usable cached cert serve. */
    fun fetchCertInfo(
        source: String,
        launchInfo: LaunchParam.LaunchInfo,
        useCache: Boolean,
        timeout: Int,
        lastUserMode: Int,
        fetchCertCallback: (CardCert, Long, Int, Boolean) -> Unit
    ) = requestCert(source, launchInfo, useCache, fetchCertCallback)

    override fun getCardCert(
        scene: String,
        launchInfo: LaunchParam.LaunchInfo,
        useCache: Boolean,
        type: Int,
        reason: Int,
        callback: CardCertCallback
    ) {
        val startTime = SystemClock.elapsedRealtime()
        val cached = ccm.cardCertManager.get(basicInfo.trafficId)
        if (useCache && cached != null && cached.isValid()) {
            ccm.cardCertManager.lastFromCache = true
            callback.onSuccess(cached, LaunchParam.CardCertInfo(startTime, SOURCE_CACHE, type, reason))
            return
        }
        request(scene, launchInfo, cached, { cert ->
            callback.onSuccess(cert, LaunchParam.CardCertInfo(startTime, SOURCE_SERVER, type, reason))
        }, { callback.onFail(cached ?: CardCert(cardCertId = basicInfo.trafficId)) })
    }

    override fun requestCardCert(
        entryType: String,
        launchInfo: LaunchParam.LaunchInfo,
        loadingAnimationStart: Boolean,
        loadingAnimationEnd: Int,
        retryTime: Int,
        callback: (CardCert, Long, Int, Boolean) -> Unit
    ) = requestCert(entryType, launchInfo, !launchInfo.flagSecond, callback)

    private fun requestCert(
        entryType: String,
        launchInfo: LaunchParam.LaunchInfo,
        useCache: Boolean,
        callback: (CardCert, Long, Int, Boolean) -> Unit
    ) {
        val startTime = SystemClock.elapsedRealtime()
        val cached = ccm.cardCertManager.get(basicInfo.trafficId)
        if (useCache && cached != null && cached.isValid()) {
            ccm.cardCertManager.lastFromCache = true
            callback(cached, startTime, SOURCE_CACHE, true)
            return
        }
        request(entryType, launchInfo, cached, { cert -> callback(cert, startTime, SOURCE_SERVER, false) }, {})
    }

    private fun request(
        scene: String,
        launchInfo: LaunchParam.LaunchInfo,
        cached: CardCert?,
        onCert: (CardCert) -> Unit,
        onFail: () -> Unit
    ) {
        ccm.cardCertManager.requestNewCardCert(scene, ccm, basicInfo.trafficId, basicInfo.cityCode, card.cardID,
            object : ICardCertNetworkCallback {
                override fun onSuccess(cardCert: CardCert) {
                    ccm.cardCertManager.save(cardCert)
                    ccm.cardCertManager.lastFromCache = false
                    onCert(cardCert)
                }

                override fun onError(error: ErrorInfo) {
                    CcmLogger.e(TAG, "card cert failed: $error")
                    if (cached != null && cached.remainingUseCount <= 0) {
                        homeCardManager.bindLaunchCardOnClick(launchInfo, basicInfo, retry("14004", "108", 5))
                    } else {
                        homeCardManager.bindLaunchCardWithClick(launchInfo, basicInfo, retry("14004", "108", 5))
                    }
                    onFail()
                }

                override fun onServerRetCmd(cmd: CardCertServerRetCmd) {
                    homeCardManager.bindCertCard(launchInfo, basicInfo, cmd, retry("14016", "110", 8))
                    onFail()
                }

                override fun onIndicateStep(stepCode: StepCode) {
                    when (stepCode) {
                        StepCode.CARD_NEED_OPEN -> homeCardManager.showTrafficCard("10010", "205", basicInfo)
                        StepCode.CARD_RISK_USER, StepCode.DEVICE_BLACK_USER -> homeCardManager.bindLaunchCard(launchInfo, basicInfo)
                        else -> homeCardManager.bindLaunchCardWithClick(launchInfo, basicInfo, retry("14005", "108", 5))
                    }
                    onFail()
                }

                override fun onVerify(verifyPara: String?) {
                    homeCardManager.bindCardWithCallback(launchInfo, basicInfo, verifyPara) {
                        ccm.cardVerifyPara = verifyPara
                        homeCardManager.showTrafficCardWithStyle("14006", "107", basicInfo, 4, true)
                    }
                    onFail()
                }
            })
    }

    /** A retry of the main card with a fresh cert; without network it only tells the user. */
    private fun retry(scene: String, showReason: String, statusCode: Int) = View.OnClickListener {
        if (!CJPayBasicUtils.isNetworkAvailable(context)) {
            listener?.showMessage(context.getString(com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_network_common_error))
            return@OnClickListener
        }
        homeCardManager.showTrafficCardWithStyle(scene, showReason, basicInfo, statusCode, false)
    }

    override fun reportGetCardCertFail(launchInfo: LaunchParam.LaunchInfo, cert: CardCert) {
        CJPool.executeIO(Runnable {
            CcmEvent.onEvent("C_ridecode_rd_get_cert_fail", mapOf(
                "source" to from, "traffic_id" to basicInfo.trafficId, "page_from" to pageFrom,
                "cert_id" to cert.certId, "remaining_count" to cert.remainingUseCount, "show_reason" to launchInfo.showReason
            ))
        })
    }

    companion object {
        private const val TAG = "CcmCardCertPresenter"
        const val SOURCE_CACHE = 21
        const val SOURCE_SERVER = 11
    }
}
