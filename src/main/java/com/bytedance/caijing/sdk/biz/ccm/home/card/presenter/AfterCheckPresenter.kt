/*
 * Runs the checks that follow a traffic card launch and refreshes certificates. AfterCheckRunnable
 * runs four stages in a fixed order: risk check, device certificate pre-update, current card
 * certificate pre-update, then pre-update of all cached card certificates. Each stage calls the
 * next one, either directly or from a network callback. Flags on ccm (needRiskCheck,
 * needPreUpdateDeviceCert, needPreUpdateAllCards) let a later run skip stages that are already
 * done. Outcomes that need the user are routed to homeCardManager, mostly behind
 * checkTrafficAndContinue, and queryNewCardCert and createPreUpdateCertCallback turn certificate
 * network results into those card changes.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.presenter

import android.content.Context
import android.view.View
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertServerRetCmd
import com.bytedance.caijing.sdk.biz.ccm.cert.CommonCheckManager
import com.bytedance.caijing.sdk.biz.ccm.cert.DeviceCert
import com.bytedance.caijing.sdk.biz.ccm.cert.ICardCertNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.cert.ICertNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.cert.StepCode
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.IRefreshQrCodeBridge
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

/**
 * basicInfo is fixed when the presenter is built, and checkTrafficAndContinue compares it with the
 * live traffic info. Every use of refreshQrCodeBridge is null-safe, so all messages and QR
 * refreshes are skipped while it is null.
 */
internal class AfterCheckPresenter(
    private val context: Context,
    private val ccm: Ccm,
    private val launchInfo: LaunchParam.LaunchInfo,
    private val basicInfo: TrafficBasicInfo,
    private val homeCardManager: IHomeCardManager,
    private var refreshQrCodeBridge: IRefreshQrCodeBridge?
) {

    /**
     * 后置检查：风险检查 -> 预更新设备证书 -> 预更新当前卡证书 -> 预更新所有卡证书
     */
    class AfterCheckRunnable(
            private val presenter: AfterCheckPresenter,
            private val cardCert: CardCert
    ) : Runnable {
        /**
         * A stop on missing network or a missing device certificate happens before any flag is
         * cleared. That ends the whole chain for this run, and the next run starts again from the
         * risk check.
         */
        override fun run() {
            if (!presenter.ccm.needRiskCheck) {
                CcmLogger.i(KTag, "已经做过风险检查")
                preUpdateDeviceCert()
                return
            }
            if (!CJPayBasicUtils.isNetworkAvailable(presenter.context)) {
                CcmLogger.w(KTag, "做风险检查时，无网络")
                return
            }
            val deviceCert = presenter.ccm.deviceCertManager().deviceCert
            if (deviceCert == null) {
                CcmLogger.e(KTag, "做风险检查时，无设备证书")
                return
            }
            val verifyPara = presenter.ccm.riskVerifyPara
            // Every step code, even an unexpected one, clears needRiskCheck first. Only CHECK_DONE
            // moves on to the device stage; each other branch ends the chain or hands off to
            // queryNewCardCert. The checkPwd path does not clear the flag, so the risk check runs
            // again on a later run.
            CommonCheckManager.check(
                deviceCert, verifyPara, presenter.basicInfo.trafficId, presenter.basicInfo.cityCode, cardCert,
                indicateStep = { stepCode ->
                    presenter.ccm.needRiskCheck = false
                    when (stepCode) {
                        StepCode.CHECK_DONE -> {
                            CcmLogger.i(KTag, "后置检查完成，无异常")
                            preUpdateDeviceCert()
                        }
                        // The open card is shown only if the user still has the same traffic id.
                        StepCode.CHECK_NEED_OPEN -> {
                            CcmLogger.i(KTag, "后置检查：NEED_OPEN")
                            presenter.checkTrafficAndContinue {
                                presenter.homeCardManager.showTrafficCard(
                                    "10012",
                                    "204", presenter.basicInfo
                                )
                            }
                        }
                        // Unlike NEED_OPEN, this branch binds the launch card without the traffic
                        // id check.
                        StepCode.CHECK_RISK_USER -> {
                            CcmLogger.i(KTag, "后置检查：RISK_USER")
                            presenter.refreshQrCodeBridge?.showMessage("后置检查(${stepCode.value})")
                            // 做风险检查，发现有风险
                            presenter.homeCardManager.bindLaunchCard(
                                    presenter.launchInfo, presenter.basicInfo
                            )
                        }
                        StepCode.CHECK_NEED_PRE_UPDATE_CC -> {
                            CcmLogger.i(KTag, "后置检查：NEED_PRE_UPDATE_CC")
                            // notifyRefresh and notifyError are false, so a success only saves the
                            // certificate without a QR refresh. Plain errors, server commands and
                            // unlisted step codes are only logged, but verification, open and risk
                            // outcomes still change the card.
                            presenter.queryNewCardCert("14013", cardCert.cardId, false, false)
                        }
                        StepCode.CHECK_NEED_DEVICE_CERT -> {
                            CcmLogger.i(KTag, "后置检查：NEED_DEVICE_CERT")
                            presenter.refreshQrCodeBridge?.showMessage("后置检查(${stepCode.value})")
                            // The card cache is cleared and the device certificate is marked for
                            // update before the new card certificate is requested.
                            presenter.ccm.cardCertManager().clearCardCache()
                            presenter.ccm.deviceCertManager().markNeedUpdate(true)
                            presenter.queryNewCardCert("14007", cardCert.cardId)
                        }
                        StepCode.CHECK_DELETE_CUR_CC -> {
                            CcmLogger.i(KTag, "后置检查：DELETE_CUR_CC")
                            presenter.refreshQrCodeBridge?.showMessage("后置检查(${stepCode.value})")
                            // Only the certificate keyed by the current trafficId is deleted,
                            // whereas DELETE_ALL_CC clears the whole card cache.
                            presenter.ccm.cardCertManager().deleteCardCert(presenter.basicInfo.trafficId)
                            presenter.queryNewCardCert("14008", cardCert.cardId)
                        }
                        StepCode.CHECK_DELETE_ALL_CC -> {
                            CcmLogger.i(KTag, "后置检查：DELETE_ALL_CC")
                            presenter.refreshQrCodeBridge?.showMessage("后置检查(${stepCode.value})")
                            presenter.ccm.cardCertManager().clearCardCache()
                            presenter.queryNewCardCert("14009", cardCert.cardId)
                        }
                        else -> {
                            CcmLogger.i(KTag, "后置检查，非预期指引码：${stepCode.value}")
                        }
                    }
                },
                checkPwd = { pwdVerifyPara: String? ->
                    CcmLogger.i(KTag, "后置检查：验密")
                    presenter.refreshQrCodeBridge?.showMessage("后置检查(check_pwd)")
                    presenter.showVerifyCard(pwdVerifyPara) {
                        // The verify parameter is stored only once the verify card's callback
                        // fires, so the next run's check can send it as riskVerifyPara.
                        presenter.ccm.riskVerifyPara = pwdVerifyPara
                    }
                }
            )
        }

        /**
         * Moves on to preUpdateCurCardCert in every case except a failed preUpdate. onVerify,
         * onError and onIndicateStep only log, which ends the chain there.
         */
        private fun preUpdateDeviceCert() {
            if (!presenter.ccm.needPreUpdateDeviceCert) {
                CcmLogger.i(KTag, "已经做过预更新设备证书")
                preUpdateCurCardCert()
                return
            }
            val deviceCert = presenter.ccm.deviceCertManager().deviceCert
            if (deviceCert == null) {
                CcmLogger.e(KTag, "预更新设备证书时获取设备证书失败，不符合预期")
                preUpdateCurCardCert()
                return
            }
            // The comparison is strict, so a certificate whose expireTime equals the current time
            // counts as still valid.
            val expired = UtcTime.now() > deviceCert.certValidity.expireTime
            if (!expired) {
                // The flag is cleared only here and on a successful preUpdate. A missing device
                // certificate leaves it set, so a later run tries again.
                presenter.ccm.needPreUpdateDeviceCert = false
                CcmLogger.i(KTag, "设备证书不需要更新")
                preUpdateCurCardCert()
                return
            }
            presenter.ccm.deviceCertManager().preUpdate(
                "15002", presenter.ccm, presenter.basicInfo.trafficId,
                presenter.basicInfo.cityCode,
                object : ICertNetworkCallback {

                    override fun onVerify(verifyPara: String?) {
                        CcmLogger.e(KTag, "设备证书预更新失败，需要验密")
                    }

                    override fun onError(error: ErrorInfo) {
                        CcmLogger.e(KTag, "设备证书预更新失败：$error")
                    }

                    override fun onIndicateStep(stepCode: StepCode) {
                        CcmLogger.e(KTag, "设备证书预更新失败，指引码：$stepCode")
                    }

                    override fun onSuccess(data: Any) {
                        // The result is cast straight to DeviceCert. After it is saved, the cached
                        // card certificates are cleared before the next stage.
                        val deviceCert = data as DeviceCert
                        CcmLogger.i(KTag, "设备证书预更新成功")
                        presenter.ccm.needPreUpdateDeviceCert = false
                        presenter.ccm.deviceCertManager().save(deviceCert)
                        presenter.ccm.cardCertManager().clearCardCache()
                        preUpdateCurCardCert()
                    }
                })
        }

        private fun preUpdateCurCardCert() {
            val count: Int
            val eventCode: String
            // The count threshold is checked before the time threshold. If both hold, count is 1
            // and the event code is "14014", never "14015".
            if (cardCert.needsCountPreUpdate()) {
                CcmLogger.i(KTag, "当前卡证书到达预更新次数阈值")
                count = 1
                eventCode = "14014"
            } else if (cardCert.needsTimePreUpdate()) {
                CcmLogger.i(KTag, "当前卡证书到达预更新时间阈值")
                count = 2
                eventCode = "14015"
            } else {
                CcmLogger.i(KTag, "当前卡证书无需预更新")
                preUpdateAllCardCert()
                return
            }
            // Success saves the new certificate and continues, and so do an error, a server
            // command and a verify request (the trailing lambda fills the onVerify slot). A step
            // code of CARD_NEED_OPEN or a risk or blacklisted user ends the chain with a card
            // change; any other step code continues.
            presenter.ccm.cardCertManager().preUpdateCardCert(
                eventCode, count, presenter.ccm, presenter.basicInfo.trafficId,
                presenter.basicInfo.cityCode, cardCert.cardId, cardCert.ccNo, presenter
                    .createPreUpdateCertCallback(
                        {
                            CcmLogger.i(KTag, "预更新当前卡证书成功，保存到缓存：${it.cardCertId}")
                            presenter.ccm.cardCertManager().save(it)
                            preUpdateAllCardCert()
                        },
                        { preUpdateAllCardCert() },
                        { preUpdateAllCardCert() },
                        {
                            when (it) {
                                StepCode.CARD_NEED_OPEN -> {
                                    presenter.checkTrafficAndContinue {
                                        presenter.homeCardManager.showTrafficCard(
                                            "10014",
                                            "206", presenter.basicInfo
                                        )
                                    }
                                }
                                StepCode.CARD_RISK_USER, StepCode.DEVICE_BLACK_USER -> {
                                    presenter.homeCardManager.bindLaunchCard(
                                        presenter.launchInfo, presenter.basicInfo
                                    )
                                }
                                else -> {
                                    preUpdateAllCardCert()
                                }
                            }
                        }
                    ) {
                        preUpdateAllCardCert()
                    }
            )
        }

        /**
         * finish only logs, so reaching it means the chain is done, not that every request has
         * succeeded.
         */
        private fun preUpdateAllCardCert() {
            val finish = {
                CcmLogger.i(KTag, "后置检查&证书预更新整体流程完成")
            }
            if (!presenter.ccm.needPreUpdateAllCards) {
                CcmLogger.i(KTag, "已经做过预更新所有卡证书")
                finish()
                return
            }

            // The flag is cleared before the cache is read. A failed or partial pass is therefore
            // not retried until something sets the flag again.
            presenter.ccm.needPreUpdateAllCards = false
            presenter.ccm.cardCertManager().getAllCardCertFromCache { certs ->
                if (certs.isEmpty()) {
                    CcmLogger.i(KTag, "本地没有任何卡证书")
                    finish()
                    return@getAllCardCertFromCache
                }
                // This loop variable shadows the runnable's own cardCert. Inside the loop, every
                // field comes from the cached entry.
                for (cardCert in certs) {
                    val count: Int
                    val eventCode: String
                    if (cardCert.needsCountPreUpdate()) {
                        CcmLogger.i(KTag, "需要预更新卡证书(次数)：${cardCert.cardCertId}")
                        count = 1
                        eventCode = "14010"
                    } else if (cardCert.needsTimePreUpdate()) {
                        CcmLogger.i(KTag, "需要预更新卡证书(时间)：${cardCert.cardCertId}")
                        count = 2
                        eventCode = "14011"
                    } else {
                        continue
                    }
                    // The traffic info comes from the traffic cache, looked up by cardCertId. If
                    // no entry exists, the certificate cannot be pre-updated and is skipped.
                    val cache = presenter.ccm.trafficCacheManager()
                        .getTrafficCacheInfo(cardCert.cardCertId)
                    if (cache == null) {
                        continue
                    }
                    // Requests are fired one after another without waiting. Only success is
                    // handled (the result is saved); failures are just logged by
                    // createPreUpdateCertCallback.
                    presenter.ccm.cardCertManager().preUpdateCardCert(
                        eventCode, count, presenter.ccm, cache.basicInfo.trafficId,
                        cache.basicInfo.cityCode, cardCert.cardId, cardCert.ccNo,
                        presenter.createPreUpdateCertCallback(
                            {
                                CcmLogger.i(KTag, "预更新卡证书成功：${it.cardCertId}")
                                presenter.ccm.cardCertManager().save(it)
                            }))
                }
                // finish runs once all requests have been issued, not once their callbacks have
                // returned.
                finish()
            }
        }
    }

    // 业主已切换时不再执行后续流程
    private fun checkTrafficAndContinue(next: () -> Unit) {
        // A null current info stops the action too, so nothing is shown while the current traffic
        // is unknown.
        val curInfo = homeCardManager.getTrafficBasicInfo()
        if (curInfo == null) {
            CcmLogger.e(KTag, "获取当前业主信息失败，不执行下一步")
            return
        }
        if (curInfo.trafficId != basicInfo.trafficId) {
            CcmLogger.i(KTag, "和当前业主不一致，不执行下一步")
            return
        }
        next()
    }


    /**
     * errorInfo is only logged. A click retries the traffic card with retryScene, "108" and style
     * 5, but only when the network is available; otherwise it shows a toast.
     */
    private fun showCertValidCard(errorInfo: ErrorInfo, retryScene: String) {
        checkTrafficAndContinue {
            CcmLogger.e(KTag, "后置检查，请求新的卡证书失败，展示证书无效卡片：$errorInfo")
            homeCardManager.bindLaunchCardWithClick(
                launchInfo, basicInfo,
                View.OnClickListener { v ->
                    ViewEventTracker.onViewClick(v)
                    if (!CJPayBasicUtils.isNetworkAvailable(context)) {
                        CcmUI.showToast(context, 1174929651)
                        return@OnClickListener
                    }
                    homeCardManager.showTrafficCardWithStyle(
                        retryScene, "108", basicInfo,
                        5, false
                    )
                }
            )
        }
    }

    /**
     * recordPara runs inside the bind callback, before the traffic card is shown again with
     * "14006", so the stored parameter is in place for that reload.
     */
    private fun showVerifyCard(
        verifyPara: String?,
        recordPara: () -> Unit
    ) {
        checkTrafficAndContinue {
            CcmLogger.i(KTag, "展示验密卡片")
            homeCardManager.bindCardWithCallback(
                launchInfo, basicInfo, verifyPara
            ) {
                recordPara()
                homeCardManager.showTrafficCardWithStyle(
                    "14006",
                    "107", basicInfo,
                    4, true
                )
            }
        }
    }

    /**
     * notifyRefresh controls only the QR refresh after a success. notifyError silences onError,
     * onServerRetCmd and the fallback branch of onIndicateStep. Verification, CARD_NEED_OPEN and
     * risk or blacklist outcomes are acted on whatever the flags say.
     */
    private fun queryNewCardCert(
        errorCode: String,
        originUcCardId: String,
        notifyRefresh: Boolean = true,
        notifyError: Boolean = true
    ) {
        CcmLogger.i(KTag, "后置检查，开始请求新的卡证书")
        ccm.cardCertManager().requestNewCardCert(
            errorCode,
            ccm,
            basicInfo.trafficId,
            basicInfo.cityCode,
            originUcCardId,
            object : ICardCertNetworkCallback {
                override fun onSuccess(receipt: CardCert) {
                    CcmLogger.i(KTag, "后置检查，获取新的卡证书成功")
                    // The certificate is saved before the optional refresh, so a refreshed QR code
                    // can use it.
                    ccm.cardCertManager().save(receipt)
                    if (notifyRefresh) {
                        refreshQrCodeBridge?.refreshQrCode("后置检查获取新的卡证书成功", 0, 3, true)
                    }
                }

                override fun onError(error: ErrorInfo) {
                    CcmLogger.e(KTag, "后置检查，请求新的卡证书失败：$error")
                    if (!notifyError) {
                        return
                    }
                    showCertValidCard(error, "14004")
                }

                override fun onServerRetCmd(cmd: CardCertServerRetCmd) {
                    CcmLogger.e(KTag, "后置检查，请求新的卡证书失败：onServerRetCmd")
                    if (!notifyError) {
                        return
                    }
                    // The command card from the server is bound only for the same traffic id. Its
                    // click retries with "14016" and style 8 when the network is up.
                    checkTrafficAndContinue {
                        CcmLogger.e(KTag, "后置检查，请求新的卡证书失败，展示服务端下发的错误卡片")
                        homeCardManager.bindCertCard(
                            launchInfo, basicInfo, cmd, View.OnClickListener { v ->
                                ViewEventTracker.onViewClick(v)
                                if (!CJPayBasicUtils.isNetworkAvailable(context)) {
                                    CcmUI.showToast(context, 1174929651)
                                    return@OnClickListener
                                }
                                homeCardManager.showTrafficCardWithStyle(
                                    "14016",
                                    "110", basicInfo,
                                    8, false
                                )
                            })
                    }
                }

                override fun onVerify(verifyPara: String?) {
                    CcmLogger.i(KTag, "后置检查，请求新的卡证书失败，需要验密")
                    // This stores cardVerifyPara, which is separate from the riskVerifyPara set by
                    // the risk check's password path.
                    showVerifyCard(verifyPara) { ccm.cardVerifyPara = verifyPara }
                }

                override fun onIndicateStep(stepCode: StepCode) {
                    CcmLogger.i(KTag, "后置检查，请求新的卡证书失败，指引码：${stepCode.value}")
                    when (stepCode) {
                        StepCode.CARD_NEED_OPEN -> {
                            checkTrafficAndContinue {
                                homeCardManager.showTrafficCard(
                                    "10010",
                                    "205", basicInfo
                                )
                            }
                        }
                        // The launch card is bound even when notifyError is false and without the
                        // traffic id check.
                        StepCode.DEVICE_BLACK_USER, StepCode.CARD_RISK_USER -> {
                            homeCardManager.bindLaunchCard(
                                launchInfo,
                                basicInfo
                            )
                        }
                        else -> {
                            if (!notifyError) {
                                return
                            }
                            // The step code's value is wrapped as the error message, and "14005"
                            // is passed on as the retry scene.
                            showCertValidCard(
                                ErrorInfo.fromMessage(stepCode.value),
                                "14005"
                            )
                        }
                    }
                }

            })

    }

    /**
     * Only onSuccess is required. Each failure path logs first and then calls its handler only if
     * one was given; onServerRetCmd gets no command. Example: preUpdateAllCardCert passes only
     * onSuccess, so all of its failures just produce log lines.
     */
    private fun createPreUpdateCertCallback(
        onSuccess: (cardCert: CardCert) -> Unit,
        onError: ((ErrorInfo) -> Unit)? = null,
        onServerRetCmd: (() -> Unit)? = null,
        onIndicateStep: ((StepCode) -> Unit)? = null,
        onVerify: ((String?) -> Unit)? = null
    ): ICardCertNetworkCallback = object : ICardCertNetworkCallback {
        override fun onSuccess(cardCert: CardCert) {
            onSuccess.invoke(cardCert)
        }

        override fun onServerRetCmd(cmd: CardCertServerRetCmd) {
            CcmLogger.e(KTag, "预更新卡证书失败：onServerRetCmd")
            onServerRetCmd?.invoke()
        }

        override fun onError(error: ErrorInfo) {
            CcmLogger.e(KTag, "预更新卡证书失败：$error")
            onError?.invoke(error)
        }

        override fun onIndicateStep(stepCode: StepCode) {
            CcmLogger.e(KTag, "预更新卡证书失败，指引码：$stepCode")
            onIndicateStep?.invoke(stepCode)
        }

        override fun onVerify(verifyPara: String?) {
            CcmLogger.e(KTag, "预更新卡证书失败，需要验密")
            onVerify?.invoke(verifyPara)
        }
    }

    companion object {
        /**
         * This log tag is shared by the presenter and the runnable.
         */
        private const val KTag = "CcmAfterCheckPresenter"
    }

}
