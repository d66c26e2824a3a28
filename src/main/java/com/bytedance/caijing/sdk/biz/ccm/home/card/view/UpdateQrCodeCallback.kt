/*
 * Handles the result of one asynchronous code-generation run, identified by id, for a card cert
 * shown on MainCardView. Each outcome compares id with view.generateCounter, so only the newest
 * run changes the view; older runs are logged and still reported. On success the hex code value
 * becomes bytes, then a QR bitmap that is posted to the UI thread, after which card state is
 * updated and a timed refresh may be scheduled. Last, if the network is up, the code result is
 * sent to the server.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.os.SystemClock
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.cert.StepCode
import com.bytedance.caijing.sdk.biz.ccm.code.CcmCode
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.ReflowQrCodeInfoReq
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.QrCodeRefreshSuccessRunnable
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.bytedance.caijing.sdk.infra.zxinglite.wrapper.QRCodeConfig
import com.bytedance.caijing.sdk.infra.zxinglite.wrapper.QRCodeUtils
import com.bytedance.ttcjpaysdk.code.common.util.DataConvertor
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime

private const val TAG = "CcmMainCardView"

class UpdateQrCodeCallback(
    id: Int,
    private val certInfo: LaunchParam.CardCertInfo,
    private val startTime: Long,
    private val view: MainCardView,
    private val launchInfo: LaunchParam.LaunchInfo,
    private val cert: CardCert,
    private val trafficInfo: TrafficBasicInfo,
) : GenerateCallback(id) {
    // 生码失败
    override fun onError(errorInfo: ErrorInfo) {
        // A run that finishes after a newer run has started must not overwrite the newer run's
        // screen, so it only logs.
        if (view.generateCounter.get() == id) {
            view.onRefreshQrCodeFail(launchInfo, cert)
        } else {
            CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次异常结果")
        }
        // Reporting happens in both branches, so superseded runs are counted too.
        view.reportGenerateFailure(launchInfo, trafficInfo, cert, certInfo, true, errorInfo)
    }

    // 码值计算失败，返回指引码
    override fun onStepCode(stepCode: StepCode) {
        CcmLogger.i(TAG, "码值计算失败，指引码：${stepCode.value}")
        if (view.generateCounter.get() == id) {
            when (stepCode) {
                // A blacklisted device rebinds the launch card instead of showing the refresh
                // failure; every other step code shows the failure.
                StepCode.DEVICE_BLACK_USER -> {
                    view.cardManager.bindLaunchCard(launchInfo, trafficInfo)
                }

                else -> view.onRefreshQrCodeFail(launchInfo, cert)
            }
        } else {
            CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次指引码")
        }
        view.reportGenerateFailure(
            launchInfo,
            trafficInfo,
            cert,
            certInfo,
            false,
            ErrorInfo.of("get device cert, stepCode: ${stepCode.value}")
        )
    }

    // 码值计算失败，需要验密
    override fun onPasswordRequired(fid: String?) {
        CcmLogger.i(TAG, "码值计算失败，需要验密")
        if (view.generateCounter.get() == id) {
            // The fid goes both to the bind call and into the UpdateQrCodeVerifyPwdAction handed
            // to it.
            view.cardManager.bindCardWithCallback(
                launchInfo, trafficInfo, fid, UpdateQrCodeVerifyPwdAction(view, fid, trafficInfo)
            )
        } else {
            CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次验密指引")
        }
        view.reportGenerateFailure(
            launchInfo, trafficInfo, cert, certInfo, false, ErrorInfo.ofStep(StepCode.DEVICE_CHECK_PWD.value)
        )
    }

    // 码值计算成功
    override fun onSuccess(result: Any) {
        // Throws ClassCastException if the generator delivers anything other than a CcmCode.
        val codeResult = result as CcmCode
        certInfo.markTime("key_code_value_generate_end")
        CcmLogger.i(TAG, "码值计算成功，耗时：${SystemClock.elapsedRealtime() - startTime}, 结果: $codeResult")
        val bytes = DataConvertor.bytesFromHexString(codeResult.value)
        // A null conversion result is treated like a generation error: fail the view if still
        // current, report, and stop before rendering.
        if (bytes == null) {
            CcmLogger.e(TAG, "码值转换Bytes失败")
            if (view.generateCounter.get() == id) {
                view.onRefreshQrCodeFail(launchInfo, cert)
            } else {
                CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次异常结果")
            }
            view.reportGenerateFailure(
                launchInfo,
                trafficInfo,
                cert,
                certInfo,
                true,
                ErrorInfo.of("qrcode bytes data convert fail, protocol: ${codeResult.protocol}")
            )
            return
        }
        // ISO-8859-1 maps each byte 0–255 to exactly one char, so the raw bytes survive into the
        // encoder, which uses the same charset; byte 0xC8 becomes U+00C8 and encodes back to 0xC8.
        val content = String(bytes, Charsets.ISO_8859_1)
        val size = cert.codeSize(view.context)
        val codeConfig = QRCodeConfig.Builder(content, size).apply {
            charset = Charsets.ISO_8859_1.name()
            // Any errorLevel other than "L", "M", "H" or "Q", including null, falls back to L.
            errorCorrectionLevel(
                when (cert.errorLevel) {
                    "L" -> ErrorCorrectionLevel.L
                    "M" -> ErrorCorrectionLevel.M
                    "H" -> ErrorCorrectionLevel.H
                    "Q" -> ErrorCorrectionLevel.Q
                    else -> ErrorCorrectionLevel.L
                }
            )
        }.build()
        val qrCodeBitmap = QRCodeUtils.createQrCodeBitmap(codeConfig)
        if (qrCodeBitmap == null) {
            CcmLogger.e(TAG, "码值渲染为二维码失败")
            if (view.generateCounter.get() == id) {
                view.onRefreshQrCodeFail(launchInfo, cert)
            } else {
                CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次异常结果")
            }
            view.reportGenerateFailure(
                launchInfo,
                trafficInfo,
                cert,
                certInfo,
                true,
                ErrorInfo.of("qrcode bitmap null, protocol: ${codeResult.protocol}")
            )
            return
        }
        certInfo.markTime("key_qr_code_bitmap_generate_end")
        // The counter is checked again after rendering, so a run superseded while its bitmap was
        // built does not display it.
        if (view.generateCounter.get() == id) {
            CcmLogger.i(TAG, "刷码成功，Id：$id, 当前Id: ${view.generateCounter.get()}")
            val successCallback = UpdateQrCodeSuccessAction(certInfo, view, launchInfo, trafficInfo, cert, codeResult)
            val qrCodeView = view.qrCodeView
            val finish = RefreshQrCodeSuccessAction(successCallback)
            // The bitmap is applied to qrCodeView on the UI thread, with
            // RefreshQrCodeSuccessAction wrapping the success action as the finish step.
            CJPool.runOnUIThread(QrCodeRefreshSuccessRunnable(qrCodeView, qrCodeBitmap, finish))
            view.cardManager.onQrCodeRefreshed()
            view.updateCardCert(cert)
            view.cardInfoView.update(launchInfo, cert)
            // 满足条件时按二维码展示时间开启定时刷新
            if (view.loopRefreshStopped) {
                CcmLogger.i(TAG, "定时刷新判断：循环刷新停止，不通过")
            } else if (cert.showDuration <= 0) {
                CcmLogger.e(TAG, "定时刷新判断：二维码展示时间 ${cert.showDuration}，不通过")
            } else if (view.isDestroyed) {
                CcmLogger.i(TAG, "定时刷新判断：View 被销毁，不通过")
            } else if (!view.isViewVisible) {
                CcmLogger.i(TAG, "定时刷新判断：View 不可见，不通过")
            } else {
                CcmLogger.i(TAG, "定时刷新判断：通过")
                // showDuration is in seconds; for example 30 gives a 30000 ms delay.
                val delay = cert.showDuration * 1000L
                // Any earlier task is stopped before the field is replaced, so this path leaves at
                // most one pending timed refresh.
                view.stopTimedRefreshTask("开启定时刷新任务前置兜底处理")
                view.timedRefreshTask = TimedRefreshCodeTask(view, launchInfo, trafficInfo)
                val task = view.timedRefreshTask
                if (task != null) {
                    CJPool.executeIO(task, delay)
                }
            }
        } else {
            CcmLogger.i(TAG, "已经有新的生码动作，忽略掉此次成功结果")
            // A superseded success shows nothing but is still reported as a failure, with its own
            // error code.
            view.reportGenerateFailure(
                launchInfo,
                trafficInfo,
                cert,
                certInfo,
                true,
                ErrorInfo("138001", "new generate code action, ignore")
            )
        }
        // 异步上报生码结果
        if (!CJPayBasicUtils.isNetworkAvailable(view.context)) {
            CcmLogger.i(TAG, "异步上报生码结果失败，无网络")
            return
        }
        // The sequence sent is cert.codeSeq - 1, and the remaining validity is expireTime minus
        // the current UtcTime, which is negative once the cert has expired.
        val request = ReflowQrCodeInfoReq(
            cert.id,
            codeResult.value,
            certInfo.refreshReason,
            certInfo.cardSeq,
            cert.codeSeq - 1,
            cert.expireTime - UtcTime.now(),
            codeResult.protocol,
            ToCBase.create()
        )
        // The response goes to ReflowQrCodeResultCallback; the QR code is already on screen by
        // this point.
        CcmNetworkManager.request(
            "19001",
            "ccm/v1/toc/qrcode/ReflowQrCodeInfo",
            request,
            CcmBaseResp::class.java,
            ReflowQrCodeResultCallback()
        )
    }

}
