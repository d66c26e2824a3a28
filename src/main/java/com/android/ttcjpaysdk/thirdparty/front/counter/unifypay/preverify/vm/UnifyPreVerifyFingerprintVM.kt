/*
 * Runs the fingerprint step of the unified pre-verify flow: it checks whether fingerprint can be
 * used, shows the fingerprint dialog and, on success, submits an encrypted one-time password built
 * from the fingerprint service's result. init either opens the dialog or falls back to password
 * verification. The service callback then either calls requestVerify or ends in
 * updateFingerprintResult/degradeToPassword, which switch to the password type. The boolean flags
 * are shared between the delayed dialog show, the button listeners and the callbacks, so that each
 * attempt falls back to password once. handleResponse deals with certain server codes by showing a
 * single-button dialog.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.view.View
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.SourceManager
import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.encrypt.CJPaySecureRequestParams
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintService
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintVerifyCallback
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayOneTimePwd
import com.android.ttcjpaysdk.thirdparty.fingerprint.CJPayFingerprintDialog
import com.android.ttcjpaysdk.thirdparty.fingerprint.CJPayFingerprintSharedPrefUtils
import com.android.ttcjpaysdk.thirdparty.fingerprint.CJPayOTPGenerator
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.UnifyPreVerifyVMContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.utils.PreVerifyEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.verify.utils.VerifyHintUtil
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

class UnifyPreVerifyFingerprintVM(verifyVMContext: UnifyPreVerifyVMContext) : UnifyPreVerifyBaseVM(verifyVMContext) {
    /**
     * The single live fingerprint dialog; showVerifyDialog cancels any previous one before it
     * creates a replacement.
     */
    private var fingerprintDialog: CJPayFingerprintDialog? = null
    /**
     * Set once the user picks a dialog button; the system-cancel and generic-failure branches then
     * skip their own fallback so the password switch is not repeated.
     */
    private var isPwdButtonClicked = false
    /**
     * Reset in showFingerprintDialog and incremented on each reported callback outcome, so it is
     * passed to the events as the attempt number within one dialog session.
     */
    private var retryCount = 0
    private var singleBtnDialog: CJPayCommonDialog? = null
    /**
     * Never reset in this class, so the verify_desc hint toast appears at most once per instance.
     */
    private var isVerifyHintShown = false
    /**
     * Marks that the attempt reached an outcome; the 200 ms delayed show checks it so a dialog
     * does not appear after a result arrived first. It is cleared at the start of each
     * showVerifyDialog.
     */
    private var isFingerprintFinished = false

    /**
     * The service is looked up on first use and the `as?` cast yields null if the lookup returns
     * no object of the expected type. The JVM name keeps the generated getter apart from the
     * explicit getFingerprintService() below.
     */
    @get:JvmName("lazyFingerprintService")
    private val fingerprintService: ICJPayFingerprintService? by lazy {
        CJPayServiceManager.getInstance().getIService(
            ICJPayFingerprintService::class.java
        ) as? ICJPayFingerprintService
    }

    override fun getPreVerifyType(): UnifyPreVerifyType {
        return UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT
    }

    /**
     * The three checks are made in order and the first one that fails sets the reason. For
     * example, supported hardware with no local enrolment for the uid gives the second reason,
     * opens no dialog and falls back with isCancel false.
     */
    override fun init(
        vm: UnifyPreVerifyBaseVM?,
        preVerifyType: UnifyPreVerifyType,
        extData: JSONObject
    ) {
        super.init(vm, preVerifyType, extData)
        val isHardwareSupported = getFingerprintService()?.isSupportFingerprint(lifecycleContext()) == true
        // When verifyIdParams or its uid is missing, an empty uid is passed to the enrolment
        // check.
        val isEnrolled = getFingerprintService()?.isLocalEnableFingerprint(lifecycleContext(),
            absVMContext.pluginParams.verifyIdParams?.getUid() ?: "", true) ?: false
        val isApiSupported = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) true else false
        var failReason = ""
        if (!isHardwareSupported) {
            failReason = "设备不支持指纹或者未录入指纹"
        } else if (!isEnrolled) {
            failReason = "设备当前不能验证指纹（未开通指纹或者卸载重装本地没有token）"
        } else if (!isApiSupported){
            failReason = "系统版本不支持指纹"
        } else {
            showFingerprintDialog(vm)
            return
        }
        CJLogger.i(TAG, "fp $failReason, degrade to pwd")
        degradeToPassword(failReason, false)
    }

    /**
     * retryCount is reset for each new dialog session. hasShownFingerprint lives in the shared
     * plugin params and is flipped permanently, so firstShow is true only for the first dialog of
     * the flow. The popup event is sent after the API check whatever its result, with a flag taken
     * from settings.
     */
    private fun showFingerprintDialog(vm: UnifyPreVerifyBaseVM?) {
        CJLogger.i(TAG, "showFingerprintDialog")
        retryCount = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SourceManager.setSource("验证-指纹")
            val isFromPwd = (vm?.getPreVerifyType() == UnifyPreVerifyType.VERIFY_TYPE_PWD)
            val firstShow = !absVMContext.pluginParams.hasShownFingerprint
            absVMContext.pluginParams.hasShownFingerprint = true
            showVerifyDialog(isFromPwd, firstShow)
        }
        val fpPopupFlag = if (CJPaySettingsManager.getInstance().isShowFingerDialog()) "1" else "0"
        PreVerifyEventUtils.reportFpPopup(this, fpPopupFlag)
    }

    /**
     * Without a service nothing is shown and no fallback happens here. Otherwise both flags are
     * cleared, a new dialog is built and the service verification is started at once, while the
     * dialog itself appears 200 ms later.
     */
    private fun showVerifyDialog(isFromPwd: Boolean, firstShow: Boolean) {
        if (getFingerprintService() == null) {
            CJLogger.e(TAG, "showVerifyDialog return, fingerprintService null")
            return
        }
        isFingerprintFinished = false
        isPwdButtonClicked = false

        if (fingerprintDialog != null) {
            cancelFingerprintDialog(fingerprintDialog)
        }
        fingerprintDialog = CJPayFingerprintDialog(lifecycleContext(), 2131886333, false)

        // Both buttons cancel the dialog and the service verification, then take the same password
        // fallback; only the reason string reported differs.
        fingerprintDialog?.setBtnLeftClick(View.OnClickListener {
            cancelFingerprintDialog(fingerprintDialog)
            onPwdClicked("取消")
        })
        fingerprintDialog?.setBtnRightClick(View.OnClickListener {
            cancelFingerprintDialog(fingerprintDialog)
            onPwdClicked("使用密码")
        })
        fingerprintDialog?.setTitle(CJResourceFetcher.getString(lifecycleContext(), 1174929910))
        fingerprintDialog?.setBtnRightText(CJResourceFetcher.getString(lifecycleContext(), 1174930002))

        // The delayed show is skipped if the activity is finishing or a result already set
        // isFingerprintFinished. The hint toast needs a first show or a source other than
        // password, and a non-empty verify_desc.
        CJPool.postUIDelay(
            {
                if (isActivityAlive() && !isFingerprintFinished) {
                    absVMContext.pluginParams.trackInfo.isActiveCancelFinger = false
                    fingerprintDialog?.show()
                    if (firstShow || !isFromPwd) {
                        if (!isVerifyHintShown && absVMContext.pluginParams.payInfo != null) {
                            if (absVMContext.pluginParams.payInfo != null &&
                                !TextUtils.isEmpty(absVMContext.pluginParams.payInfo?.verify_desc)
                            ) {
                                isVerifyHintShown = true
                                VerifyHintUtil.showActionHintToast(absVMContext.pluginParams.payInfo, lifecycleContext())
                            }
                        }
                    }
                }
            }, 200
        )
        getFingerprintService()?.verifyFingerprint(absVMContext.pluginParams.verifyIdParams?.getUid(), object : ICJPayFingerprintVerifyCallback {
            // A success closes the dialog and turns the service data into a token_code and
            // serial_num pair for the server.
            override fun onVerifySucceeded(data: String) {
                retryCount += 1
                this@UnifyPreVerifyFingerprintVM.reportVerifyEvent(retryCount)
                this@UnifyPreVerifyFingerprintVM.reportVerifyEventDetail(1, 0, "", retryCount)
                cancelFingerprintDialog(fingerprintDialog)
                // 指纹验证成功，生成一次性密码并提交校验
                val `val` = data.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val secretStr = `val`[3]
                val num = data.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val time = num[7].toInt()
                // The stored serial number is keyed by uid and host aid and is Base64-decoded into
                // UTF-8 text before it is encrypted.
                var otpPhrase =
                    CJPayFingerprintSharedPrefUtils.getInstance().getSerialNum(
                        absVMContext.pluginParams.verifyIdParams!!.getUid(),
                        CJEnv.getHostAid()
                    )

                otpPhrase = String(Base64.decode(otpPhrase, Base64.NO_WRAP), Charsets.UTF_8)
                // The generator gets the secret's bytes from hexToBytes, the digit argument 6 and
                // the parsed time value.
                val totpGenerator = CJPayOTPGenerator(hexToBytes(secretStr), 6, time)
                val totpCode = totpGenerator.generate()

                // Both values are encrypted with the same process_id and label, so they share the
                // flow's encryption context. They differ only in their field name.
                val tokenCode = CJPayEncryptHelper.encrypt(
                    CJEncryptScene.UNKNOWN,
                    totpCode,
                    absVMContext.pluginParams.commonBizParams?.getProcessInfo()?.process_id,
                    "指纹验证",
                    "token_code"
                )
                val serialNum = CJPayEncryptHelper.encrypt(
                    CJEncryptScene.UNKNOWN,
                    otpPhrase,
                    absVMContext.pluginParams.commonBizParams?.getProcessInfo()?.process_id,
                    "指纹验证",
                    "serial_num"
                )
                val pwd = CJPayOneTimePwd()
                pwd.pwd_type = "1"
                pwd.token_code = tokenCode
                pwd.serial_num = serialNum
                try {
                    val data = JSONObject()
                    data.put("one_time_pwd", pwd.toJson())
                    data.put("req_type", "7")
                    // The showNode value picks the face_pay_scene description. Any node not
                    // listed, including null, sends an empty string.
                    data.put(
                        "face_pay_scene", when (this@UnifyPreVerifyFingerprintVM.showNode) {
                            "forget_pwd" -> CJPayFaceVerifyInfo.FacePayScene.FORGET_PWD_BIO_PAY.getDesc()
                            "top_right" -> CJPayFaceVerifyInfo.FacePayScene.TOP_RIGHT_BIO_PAY.getDesc()
                            "input_pwd_error_overlimit" -> CJPayFaceVerifyInfo.FacePayScene.PWD_LOCK_BIO_PAY.getDesc()
                            "input_pwd_error" -> CJPayFaceVerifyInfo.FacePayScene.PWD_ERROR_BIO_PAY.getDesc()
                            "left_top_exit" -> CJPayFaceVerifyInfo.FacePayScene.RETAIN_BIO_PAY.getDesc()
                            else -> ""
                        },
                    )
                    // check = 1 together with the two dotted paths marks the encrypted
                    // one_time_pwd fields inside this request body.
                    val secureRequestParams = CJPaySecureRequestParams()
                    secureRequestParams.check = 1
                    secureRequestParams.fields.add("one_time_pwd.token_code")
                    secureRequestParams.fields.add("one_time_pwd.serial_num")
                    data.put("secure_request_params", secureRequestParams)
                    CJLogger.i(TAG, "verifyFingerprint success")
                    requestVerify(data)
                } catch (e: Throwable) {
                }
            }

            override fun onVerifyFailed(errorCode: Int, errString: String) {
                when (errorCode) {
                    -1005 -> {
                        // This branch ends the attempt: it shows a toast, cancels the dialog and
                        // calls closeFingerprint, then falls back with aesUseStandard true, which
                        // means isCancel is false.
                        CJPayBasicUtils.displayToast(lifecycleContext(), 1174929905)
                        isFingerprintFinished = true
                        cancelFingerprintDialog(fingerprintDialog)
                        closeFingerprint()
                        updateFingerprintResult(true, false, StringBuilder().append(errorCode).append('_').append(errString).toString())
                        retryCount += 1
                        reportVerifyEvent(retryCount)
                        reportVerifyEventDetail(0, -1005, "验证失败", retryCount)
                    }
                    // 系统取消指纹验证
                    10, 5 -> {
                        // These codes are ignored after a button click. The fallback runs only the
                        // first time, and isFingerprintFinished is set either way. Passing
                        // aesUseStandard false makes degradeToPassword record an active cancel.
                        if (!isPwdButtonClicked) {
                            if (!isFingerprintFinished) {
                                cancelFingerprintDialog(fingerprintDialog)
                                updateFingerprintResult(false, false, StringBuilder().append(errorCode).append('_').append(errString).toString())
                                PreVerifyEventUtils.reportFpCancelClickVerify(this@UnifyPreVerifyFingerprintVM, "系统取消")
                            }
                            isFingerprintFinished = true
                        }
                    }
                    -1003 -> {
                        // This code does not end the attempt. The dialog stays open, its title and
                        // colour change for 1000 ms and then go back to the normal prompt if the
                        // activity is still alive, and the attempt is counted.
                        fingerprintDialog?.setIsSingleBtn(false)
                        fingerprintDialog?.setTitle(
                            CJResourceFetcher.getString(lifecycleContext(), 1174929903),
                            (lifecycleContext().resources.getColor(2131100502))
                        )
                        CJPool.postUIDelay({
                            if (isActivityAlive()) {
                                fingerprintDialog?.setTitle(
                                    CJResourceFetcher.getString(lifecycleContext(), 1174929910),
                                    (lifecycleContext().resources.getColor(2131100420))
                                )
                            }
                        }, 1000)
                        retryCount += 1
                        reportVerifyEvent(retryCount)
                        reportVerifyEventDetail(0, errorCode, errString, retryCount)
                    }
                    -1001 -> {
                        // A settings switch decides whether this code is treated like a changed
                        // fingerprint or like a generic failure.
                        if (CJPaySettingsManager.getInstance().getFingerAESKeyNoReBuildSwitch()) {
                            handleFingerprintChanged(errorCode, errString)
                        } else {
                            handleVerifyFailure(errorCode, errString)
                        }
                    }
                    -1000 -> {
                        CJPayBasicUtils.displayToast(lifecycleContext(), 1174929889)
                        handleFingerprintChanged(errorCode, errString)
                    }
                    else -> {
                        handleVerifyFailure(errorCode, errString)
                    }
                }

            }
        })
    }

    private fun getFingerprintService(): ICJPayFingerprintService? {
        return fingerprintService
    }

    /**
     * When the activity is finishing this returns early, so neither the dialog nor the service
     * verification is cancelled. Otherwise only a showing dialog is dismissed.
     */
    private fun cancelFingerprintDialog(dialog: Dialog?) {
        if (!isActivityAlive()) {
            return
        }
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        getFingerprintService()?.cancelFingerprintVerify()
    }

    private fun closeFingerprint() {
        // The uid is dereferenced with `!!`, and host info is passed as JSON.
        getFingerprintService()?.closeFingerprint(lifecycleContext(), absVMContext.pluginParams.verifyIdParams!!.getUid(), CJPayHostInfo.toJson(getHostInfo()), null)
    }

    /**
     * The reason and the cancel flag are stored in the shared track info before the switch, so
     * they are set when the password step starts.
     */
    private fun degradeToPassword(reason: String, isCancel: Boolean) {
        absVMContext.pluginParams.trackInfo.fingerDegradeReason = reason
        absVMContext.pluginParams.trackInfo.isActiveCancelFinger = isCancel
        switchVerifyType(UnifyPreVerifyType.VERIFY_TYPE_PWD, JSONObject().apply { safePut("popSource", "base_verify") })
    }

    /**
     * Returning true tells the caller that these response codes were handled here by a
     * single-button dialog, and only on API level M or higher. Any other code, or a null response,
     * returns false.
     */
    override fun handleResponse(cashierPayResp: CJUnifyPayCashierResultResponseBean?): Boolean {
        if ((cashierPayResp?.code == "CD006008"
                || cashierPayResp?.code == "CD002012")
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            showSingleBtnDialog(
                CJResourceFetcher.getString(lifecycleContext(), 1174929901),
                CJResourceFetcher.getString(lifecycleContext(), 1174929900),
                CJResourceFetcher.getString(lifecycleContext(), 1174929899)
            )
            return true
        } else if (cashierPayResp?.code?.equals("CD006018") == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showSingleBtnDialog(
                CJResourceFetcher.getString(lifecycleContext(), 1174929926),
                CJResourceFetcher.getString(lifecycleContext(), 1174929925),
                CJResourceFetcher.getString(lifecycleContext(), 1174929924)
            )
            return true
        }
        return false
    }


    /**
     * The button dismisses the dialog and falls back to password with aesUseStandard true, so
     * isCancel is false.
     */
    private fun showSingleBtnDialog(title: String, content: String, btnText: String) {
        if (!isActivityAlive()) {
            return
        }
        val builder = CJPayDialogUtils.getDefaultBuilder(lifecycleContext() as? Activity)
        builder.setTitle(title)
        builder.setSingleBtnBold(true)
        builder.setSubTitle(content)
        builder.setSingleBtnStr(btnText)
        builder.setSingleBtnListener(View.OnClickListener {
            if (isActivityAlive()) {
                if (singleBtnDialog != null && singleBtnDialog!!.isShowing) {
                    singleBtnDialog!!.dismiss()
                }
                updateFingerprintResult(true, false, "server返回校验错误，弹框提示，用户点击密码支付")
            }
        })
        singleBtnDialog = CJPayDialogUtils.initDialog(builder)
        singleBtnDialog?.show()
    }

    private fun reportVerifyEvent(count: Int) {
        PreVerifyEventUtils.reportFpValidateResult(this, count)
    }

    private fun reportVerifyEventDetail(verifyResult: Int, errorCode: Int, errorMsg: String, verifyCount: Int) {
        PreVerifyEventUtils.reportFpPopupValidate(
            this, verifyResult, errorCode, errorMsg, verifyCount
        )
    }

    /**
     * The flag is set before the fallback, so later system-cancel or generic-failure callbacks for
     * this attempt do not fall back a second time.
     */
    private fun onPwdClicked(failReason: String) {
        isPwdButtonClicked = true
        degradeToPassword("点击指纹弹框输入密码按钮", true)
        PreVerifyEventUtils.reportFpCancelClickVerify(this, failReason)
    }

    /**
     * Each pair of characters becomes one byte, the first character giving the high nibble. For
     * example, "0aff" gives 0x0a = 10 and then 0xff = 255, which toByte stores as -1.
     */
    private fun hexToBytes(hex: String): ByteArray {
        val len = hex.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    /**
     * This ends the attempt and closes the local fingerprint. isFingerprintAdded is set here and
     * again by updateFingerprintResult. The detail event always reports -1000 and its fixed
     * message, including when the -1001 branch leads here.
     */
    private fun handleFingerprintChanged(errorCode: Int, errString: String) {
        isFingerprintFinished = true
        cancelFingerprintDialog(fingerprintDialog)
        closeFingerprint()
        absVMContext.pluginParams.trackInfo.isFingerprintAdded = true
        updateFingerprintResult(true, true, StringBuilder().append(errorCode).append('_').append(errString).toString())
        retryCount += 1
        reportVerifyEvent(retryCount)
        reportVerifyEventDetail(0, -1000, "指纹发生变化", retryCount)
    }

    /**
     * After a button click only the attempt is counted. Otherwise the attempt ends with a toast,
     * and errorCode 7 selects a different message from every other code.
     */
    private fun handleVerifyFailure(errorCode: Int, errString: String) {
        if (!isPwdButtonClicked) {
            isFingerprintFinished = true
            cancelFingerprintDialog(fingerprintDialog)
            val toastMsg = if (errorCode == 7) {
                CJResourceFetcher.getString(lifecycleContext(), 1174929908)
            } else {
                CJResourceFetcher.getString(lifecycleContext(), 1174929907)
            }
            CJPayBasicUtils.displayToast(lifecycleContext(), toastMsg)
            updateFingerprintResult(true, false, StringBuilder().append(errorCode).append('_').append(errString).toString())
        }
        retryCount += 1
        reportVerifyEvent(retryCount)
        reportVerifyEventDetail(0, errorCode, errString, retryCount)
    }

    /**
     * isCancel is always the inverse of aesUseStandard. For example, the system-cancel call
     * (false, false, …) records an active cancel, while the -1005 call (true, false, …) does not.
     */
    private fun updateFingerprintResult(aesUseStandard: Boolean, isFingerChange: Boolean, reason: String) {
        absVMContext.pluginParams.isAesUseStandard = aesUseStandard
        absVMContext.pluginParams.trackInfo.isFingerprintAdded = isFingerChange
        degradeToPassword(reason, !aesUseStandard)
    }

    /**
     * A context that is not an Activity counts as not alive, so no dialog, toast hint or cancel
     * call happens for it.
     */
    private fun isActivityAlive(): Boolean {
        val activity = lifecycleContext()
        if (activity is Activity) {
            return !activity.isFinishing
        }
        return false
    }

    /**
     * Returns no view, since this step shows its UI only through dialogs.
     */
    override fun getView(): View? = null

    companion object {
        private const val TAG = "UnifyPreVerifyFingerprintVM"
    }
}
