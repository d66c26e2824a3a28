/*
 * Runs the password step of the unified pre-verification flow, built on UnifyPreVerifyBaseVM. init
 * builds one UnifyPreVerifyPwdWrapper and wires its listener so that typing, submitting, tapping
 * forget and picking fingerprint, face or SMS turn into events, encrypted verify requests or
 * switches to another verify step. The server's reply comes back through handleResponse, which
 * maps failure codes to wrapper updates (error tip, forget-password info, page description) or to
 * a lock dialog whose buttons go through handleErrorDialog. inputCount and hasFirstInput are
 * shared across these callbacks and are reported in events. init must run before getView can
 * return a view.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm

import android.app.Activity
import android.view.View
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.encrypt.CJPaySecureRequestParams
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.Utils.ErrorDialogUtil
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.UnifyPreVerifyVMContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.utils.PreVerifyEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.wrapper.UnifyPreVerifyPwdWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.verify.params.VerifyForgetPwdParams
import com.android.ttcjpaysdk.thirdparty.view.CJPayPasswordLockTipDialog
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class UnifyPreVerifyPasswordVM(
    verifyVMContext: UnifyPreVerifyVMContext
) : UnifyPreVerifyBaseVM(verifyVMContext) {

    /**
     * Stays null until the first init call, so getView returns null before then, and every use
     * goes through a safe call.
     */
    var pwdWrapper: UnifyPreVerifyPwdWrapper? = null
    /**
     * Goes up once per submit in verifyPwdByServer, even when building the request throws. It is
     * sent as "time" in the input, forget-click and result events and is never reset here.
     */
    var inputCount = 0
    /**
     * Set to true on the first typed input, so only the first onPwdFirstInput(true) reports
     * is_first_input 1 and later ones report 0.
     */
    var hasFirstInput = false

    /** "1": the home page starts this step as soon as it is ready (start data "force_verify_flag"). */
    val forceVerifyFlag: String
        get() = getParamsJson().optString("force_verify_flag")

    /** "1": the step was started after a pre-pay step set the password (start data "pwd_status"). */
    val pwdStatus: String
        get() = getParamsJson().optString("pwd_status")

    override fun getPreVerifyType(): UnifyPreVerifyType {
        return UnifyPreVerifyType.VERIFY_TYPE_PWD
    }

    /**
     * Returns the wrapper's view, or null until init has created the wrapper.
     */
    override fun getView(): View? {
        return pwdWrapper?.view
    }

    /**
     * Does nothing unless the lifecycle context is an Activity.
     */
    override fun disallowCaptureScreen() {
        val context = lifecycleContext()
        if (context is Activity) {
            CJLogger.i(TAG, "disallowCaptureScreen")
            CJPayActivityManager.disallowCaptureScreen(context)
        }
    }


    /**
     * Capture is allowed again only for an Activity context, but the wrapper is reset in either
     * case.
     */
    override fun allowCaptureScreen() {
        val context = lifecycleContext()
        if (context is Activity) {
            CJLogger.i(TAG, "allowCaptureScreen")
            CJPayActivityManager.allowCaptureScreen(context)
        }
        pwdWrapper?.reset()
    }


    override fun init(
        vm: UnifyPreVerifyBaseVM?,
        preVerifyType: UnifyPreVerifyType,
        extData: JSONObject
    ) {
        // Base init runs first. The wrapper block below runs only while pwdWrapper is null, so
        // repeated init calls keep the first wrapper and listener, while the impression event at
        // the end is sent on every call.
        super.init(vm, preVerifyType, extData)
        if (pwdWrapper == null) {
            pwdWrapper = UnifyPreVerifyPwdWrapper(
                lifecycleContext(),
                getParamsProxy
            ).apply UnifyPreVerifyPwdWrapper@{
                onActionListener = object : UnifyPreVerifyPwdWrapper.OnActionListener {

                    override fun onPwdFirstInput(isInput: Boolean) {
                        if (isInput) {
                            // Read before hasFirstInput is set: the first true input gives 1, and
                            // each later one gives 0.
                            val isFirstInput = !hasFirstInput
                            val builder = PreVerifyEventUtils.buildEventParams(this@UnifyPreVerifyPasswordVM)
                            builder.safePut("is_first_input", if (isFirstInput) 1 else 0)
                            CJUnifyPayEventUtils.onEvent("wallet_password_verify_page_first_input", builder)
                            hasFirstInput = true
                        }
                    }

                    override fun onBioTypeSelected(bioType: String, popSource: String) {
                        // Compared without regard to case. Any bio type other than FINGER is
                        // ignored here.
                        if (bioType.equals("FINGER", true)) {
                            startFingerprintVerify(popSource)
                        }
                    }

                    override fun onFaceClick(popSource: String) {
                        startFaceVerify(popSource)
                    }

                    override fun onSmsClick(popSource: String) {
                        startSmsVerify(popSource)
                    }


                    override fun verifyPwdByServer(pwd: String) {
                        CJLogger.i(TAG, "verifyPwdByServer")
                        try {
                            val requestParams = JSONObject().apply {
                                // The password is encrypted with the process id from
                                // commonBizParams, which may be null when those params or their
                                // process info are absent.
                                put("pwd", CJPayEncryptHelper.encrypt(CJEncryptScene.UNKNOWN, pwd, absVMContext.pluginParams.commonBizParams?.getProcessInfo()?.process_id, "trade—confirm验密"))
                                put("pwd_type", 2)
                                put("req_type", "6")
                                // Secure params with check 1 and a field list holding "pwd", the
                                // same key as the encrypted value above.
                                put("secure_request_params", CJPaySecureRequestParams().apply {
                                    check = 1
                                    fields.add("pwd")
                                })
                            }
                            requestVerify(requestParams)
                            // The error tip is cleared only after requestVerify returns without
                            // throwing. A throw skips the clear and sends no request.
                            pwdWrapper?.setErrorTip("", false)
                        } catch (error: Throwable) {
                        }
                        // Counted outside the try block, so a submit that failed to build still
                        // raises the count reported below.
                        inputCount += 1
                        val builder = PreVerifyEventUtils.buildEventParams(this@UnifyPreVerifyPasswordVM)
                        builder.safePut("time", inputCount)
                        CJUnifyPayEventUtils.onEvent("wallet_password_verify_page_input", builder)
                    }

                    override fun onChangePayMethod(data: JSONObject) {
                        absVMContext.getResultHandler().onVerifyResult(PreVerifyResultAction.CHANGE_PAY_METHOD, data)
                    }

                    override fun onForgetClick() {
                        // May be null when the wrapper or its input layout is missing; it is
                        // passed to safePut as it is.
                        val buttonName = pwdWrapper?.inputLayout?.forgetPwdText
                        val builder = PreVerifyEventUtils.buildEventParams(this@UnifyPreVerifyPasswordVM)
                        builder.safePut("button_name", buttonName)
                        builder.safePut("time", inputCount)
                        CJUnifyPayEventUtils.onEvent("wallet_password_verify_page_forget_click", builder)
                    }
                }
            }
        }


        // The impression event carries biology_verify_source only when the degrade reason is not
        // blank.
        val biologyDegradeReason = absVMContext.pluginParams.trackInfo.fingerDegradeReason
        val builder = PreVerifyEventUtils.buildEventParams(this)
        if (biologyDegradeReason.isNotBlank()) {
            builder.safePut("biology_verify_source", biologyDegradeReason)
        }
        CJUnifyPayEventUtils.onEvent("wallet_password_verify_page_imp", builder)
    }

    /**
     * Each getter reads absVMContext when it is called, so the wrapper sees current values and not
     * a copy taken at construction.
     */
    val getParamsProxy = object : UnifyPreVerifyPwdWrapper.GetParams {
        override fun getExtJson(): JSONObject {
            return getParamsJson()
        }

        override fun getForgetPwdParams(): VerifyForgetPwdParams? {
            return absVMContext.pluginParams.forgetPwdParams
        }

        override fun getMerchantId(): String? {
            return absVMContext.pluginParams.commonBizParams?.getMerchantId()
        }

        override fun getAppId(): String? {
            return absVMContext.pluginParams.commonBizParams?.getAppId()
        }
    }

    fun startFingerprintVerify(popSource: String) {
        val data = JSONObject().apply {
            safePut("popSource", popSource)
        }
        switchVerifyType(UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT, data)
    }

    /**
     * The mobile mask comes from payInfo and may be null when payInfo is absent; from is fixed at
     * 4.
     */
    fun startSmsVerify(popSource: String) {
        val data = JSONObject().apply {
            safePut("mobile_mask", absVMContext.pluginParams.payInfo?.sms_verify_mobile_mask)
            safePut("from", 4)
            safePut("popSource", popSource)
        }
        switchVerifyType(UnifyPreVerifyType.VERIFY_TYPE_SMS, data)
    }

    fun startFaceVerify(popSource: String) {
        // Source is 2004 only when isRecommendScene() returns true. A false result or null
        // commonBizParams gives 1004.
        val faceVerifySource = if (absVMContext.pluginParams.commonBizParams?.isRecommendScene() == true) {
            2004
        } else {
            1004
        }
        val data = JSONObject().apply {
            safePut("source", faceVerifySource)
            safePut("popSource", popSource)
        }
        switchVerifyType(UnifyPreVerifyType.VERIFY_TYPE_FACE, data)
    }

    /**
     * Sets verifyRet from code "CD000000" or exts.verify_result "success" and reports it with
     * inputCount. It returns true when a failure was handled here and false for success or unknown
     * codes. Example: a null bean gives verifyRet 0, enters the failure branch, matches no code,
     * clears the tip and returns false.
     */
    override fun handleResponse(bean: CJUnifyPayCashierResultResponseBean?): Boolean {
        val verifyRet = bean?.code == "CD000000" || bean?.exts?.verify_result == "success"
        val verifyCode = bean?.code
        val verifyMsg = bean?.msg
        PreVerifyEventUtils.onVerifyRes(this, if (verifyRet) 1 else 0, verifyCode, verifyMsg, inputCount)

        if (bean?.code != "CD000000") {
            if (bean?.code == "CD006003") {
                pwdWrapper?.setErrorTip("", false)
                // bean!! holds because a null bean cannot match a literal code.
                pwdWrapper?.setForgetPwdInfo(bean!!.forget_pwd_info)
                handleButtonInfo(bean!!)
                return true
            } else if (bean?.code == "CD006017") {
                // The error pop is shown only when pwd_error_pop is a non-empty JSON object. The
                // tip, forget info and button handling below run either way.
                val pwdErrorPopJson = bean!!.pwd_error_pop
                if (pwdErrorPopJson != null && pwdErrorPopJson.length() > 0) {
                    pwdWrapper?.showPwdError(pwdErrorPopJson, "input_pwd_error")
                }
                pwdWrapper?.setErrorTip("", false)
                pwdWrapper?.setForgetPwdInfo(bean!!.forget_pwd_info)
                handleButtonInfo(bean!!)
                return true
            } else if (bean?.code == "CD006012") {
                // Only a visible error tip is set here, with no forget-info or button_info update.
                pwdWrapper?.setErrorTip(CJResourceFetcher.getString(lifecycleContext(), 1174930333), true)
                return true
            } else if (bean?.code == "CD006004" || bean?.code == "CD006007") {
                val activity = lifecycleContext()
                if (activity is Activity && !activity.isFinishing) {
                    val buttonInfo = bean!!.button_info
                    val pwdErrorPopJson = bean!!.pwd_error_pop
                    // A non-empty error pop takes priority over both lock dialogs.
                    if (pwdErrorPopJson != null && pwdErrorPopJson.length() > 0) {
                        pwdWrapper?.showPwdError(pwdErrorPopJson, "input_pwd_error_overlimit")
                    } else {
                        val forgetPwdParams = absVMContext.pluginParams.forgetPwdParams
                        val forgetPwdBtnInfo = forgetPwdParams?.getForgetPwdBtnInfo()
                        // When the forget button info recommends face pay, the title is page_desc
                        // plus a resource string, the buttons use fixed resource labels and the
                        // face icon, and the primary button starts face verify.
                        if (forgetPwdBtnInfo != null && forgetPwdBtnInfo.isRecommendFacePay()) {
                            val dialog = CJPayPasswordLockTipDialog(activity)
                            dialog.setTitle(buildString {
                                append(buttonInfo.page_desc)
                                append(CJResourceFetcher.getString(lifecycleContext(), 1174930186))
                            })
                            dialog.setButtonStr(CJResourceFetcher.getString(lifecycleContext(), 1174930190), CJResourceFetcher.getString(lifecycleContext(), 1174930185))
                            dialog.setFaceVerifyStyle(forgetPwdBtnInfo.icon_url)
                            dialog.setOnActionListener(object : CJPayPasswordLockTipDialog.OnActionListener {
                                override fun onPrimaryButtonClick() {
                                    startFaceVerify("input_pwd_error_overlimit")
                                }

                                override fun onLeftButtonClick() {
                                    handleErrorDialog(activity, buttonInfo.right_button_action)
                                }
                            })
                            dialog.show()
                        } else {
                            // Otherwise the dialog takes its title and button labels from the
                            // server's button_info, and each button runs its matching action
                            // through handleErrorDialog.
                            val dialog = CJPayPasswordLockTipDialog(activity)
                            dialog.setTitle(buttonInfo.page_desc)
                            dialog.setButtonStr(
                                buttonInfo.right_button_desc,
                                buttonInfo.left_button_desc
                            )
                            dialog.setOnActionListener(object : CJPayPasswordLockTipDialog.OnActionListener {
                                override fun onPrimaryButtonClick() {
                                    handleErrorDialog(activity, buttonInfo.right_button_action)
                                }

                                override fun onLeftButtonClick() {
                                    handleErrorDialog(activity, buttonInfo.left_button_action)
                                }
                            })
                            dialog.show()
                        }
                    }
                }
                pwdWrapper?.setErrorTip("", false)
                pwdWrapper?.setForgetPwdInfo(bean!!.forget_pwd_info)
                handleButtonInfo(bean!!)
                return true
            } else {
                // Unknown failure codes only clear the tip and return false, so the caller handles
                // the response.
                pwdWrapper?.setErrorTip("", false)
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Only button_type "4" changes the page description; all other types leave the page as it is.
     */
    private fun handleButtonInfo(response: CJUnifyPayCashierResultResponseBean) {
        val buttonInfo = response.button_info
        val buttonType = buttonInfo.button_type
        if ("4" == buttonType) {
            pwdWrapper?.setPageDesc(buttonInfo.page_desc)
        }
    }

    /**
     * Action 6 opens password retrieval, 2 retries the verify and 13 opens customer service, the
     * last two using getCustomerServiceUrl. Other values, a null Activity or a finishing one do
     * nothing.
     */
    fun handleErrorDialog(activity: Activity?, action: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        when (action) {
            6 -> {
                ErrorDialogUtil.goRetrievePassword(activity, getCustomerServiceUrl())
            }

            2 -> {
                retryVerify()
            }

            13 -> {
                ErrorDialogUtil.goCustomerService(activity, getCustomerServiceUrl())
            }
        }
    }

    /**
     * A network failure shows a visible tip and reports result 0 with code "-1" and the current
     * inputCount. inputCount is not changed here.
     */
    override fun onNetworkError() {
        pwdWrapper?.setErrorTip(CJResourceFetcher.getString(lifecycleContext(), 1174930084), true)
        PreVerifyEventUtils.onVerifyRes(this, 0, "-1", "网络异常", inputCount)
    }

    companion object {
        private const val TAG = "UnifyPreVerifyPasswordVM"
    }
}
