/*
 * Runs a credit signing page, from the first sign-info result through to the final sign status.
 * The page's action callbacks and the retain dialog both start one chain: bind a card when needed,
 * otherwise set a password when needed, otherwise do real-name auth and an optional button_info
 * tip dialog. After that come risk verification and then sign confirm. The shared state is
 * signInfoResponse, which querySignInfo fetches again after card binding, password setup or the
 * tip page; handleQueryResult stores it and rebuilds or refreshes the page. doSignConfirm sends
 * the confirm request and reports a numeric status through signAction.onSignFinish, either
 * directly, after a Lynx result page or after a native complete page.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayCounterSwitchAccountEvent
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ktextension.safeToJson
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.data.CJPayRetainUtils
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignCompletePage
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignManager
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.android.ttcjpaysdk.thirdparty.utils.ExperimentHelper
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.api.account.CJHostLoginParams
import com.bytedance.caijing.sdk.infra.base.api.account.HostLoginResultCallback
import com.bytedance.caijing.sdk.infra.base.api.account.ICJPaySwitchAccountCallback
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.bytex.async.stack.TransmitHandler
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONArray
import org.json.JSONObject

/**
 * contentView is handed both to the base wrapper and to the page UI built in setupPage;
 * signManager is kept only as the ISignAction that receives onQueryFinish and onSignFinish.
 */
class CJCreditSignStdWrapper(
    private val contentView: ViewGroup,
    private val activity: Activity,
    private val outerPayBean: CJOuterPayBean?,
    private val hostInfo: CJPayHostInfo?,
    signManager: CJSignManager
) : AbsCJSignWrapper(contentView) {

    // 签约流程回调
    private var signAction: ISignAction = signManager
    // 接口请求
    private val counterModel = CJPayOuterBDPayCounterModel()
    // 账户服务
    private val accountService: CJAccountService by lazy {
        // Resolved on first use, which happens only in the login and switch-account clicks, so
        // building the wrapper does not look up the account service.
        CJServiceManager.getServiceNonNull(CJAccountService::class.java)
    }
    // 日志打点
    private val logger = CJPayCreditSignStdLogger(hostInfo, outerPayBean)
    // Loading
    private val loading = CJSignLoading(activity)
    // 外部支付服务，用于展示错误弹窗
    private var outerPayService = CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java)
    // 签约信息查询结果
    private var signInfoResponse: CJPaySignInfoQueryResponse? = null
    // 签约页视图
    private var pageUI: CJCreditSignStdPageUI? = null
    // 页面状态
    private var pageState: CJSignPageState? = null

    // 已使用的验证方式
    private val usedVerifyProducts by lazy {
        // Filled by the risk-verify callback with each verify product it reports, whether
        // verification succeeded or not; the same set object is given to the retain dialog config
        // as verifyTypes.
        mutableSetOf<String>()
    }
    // 商户单号
    val tradeNo: String = CJSignHelper.getSignParamPair(outerPayBean).second
    // 挽留弹窗实例
    private val retainProcess by lazy {
        // lazy runs this block once, so the result is fixed by the state at first access: if
        // pageState is still null then, the value stays null and onBackPressed returns false from
        // then on. initCheckBoxValue is read from the agreement view only at creation time.
        pageState ?.let {
            CJSignRetainProcess(activity, CJSignRetainProcess.RetainCnf(
                pageState = it,
                logger = logger,
                retainUniqueId = tradeNo,
                action = object : CJSignRetainProcess.IRetainAction {
                    // Cancelling the retain dialog hands the back press on to the activity.
                    override fun onCancel() {
                        activity.onBackPressed()
                    }

                    // Confirming in the retain dialog resumes the same chain as the page's next
                    // button.
                    override fun onConfirm() {
                        gotoBindOrSign()
                    }

                    override fun onClose() {}
                },
                agreementViewPosition = AgreementViewPosition.ABOVE,
                verifyTypes = usedVerifyProducts,
                initCheckBoxValue = pageUI?.getAgreementView()?.getChecked() ?: false,
                checkBoxListener = {
                    pageUI?.getAgreementView()?.setChecked(it)
                },
                outerPayBean = outerPayBean))
        }
    }

    /**
     * rootView comes from the base wrapper; isRefresh starts false for the first load and is set
     * to true by every later querySignInfo.
     */
    init {
        logger.pageView = rootView
        logger.isRefresh = false
    }

    /**
     * Receives user actions from CJCreditSignStdPageUI and turns them into wrapper flows; onBack
     * and onFinish are left empty.
     */
    private val pageUIAction = object : CJCreditSignStdWrapperPageUIAction {
        override fun onAssetSelected(info: AssetInfo?) {
            // Choosing the new-card entry does not change the selected asset here. Binding starts
            // instead, and the page refreshes in the bind-card scene only when the bind result
            // object is not null. A successful bind in gotoBindCard still queries again and
            // continues toward signing, in addition to this callback.
            if (info ?. isNewCard() == true) {
                logger.uploadGoBindCard("切卡页")
                gotoBindCard {
                    if (it != null) {
                        pageUI?.refreshPage(SignPageScene.SCENE_BIND_CARD)
                    }
                }
                return
            }
            // An existing asset is stored in the page state and also marked as chosen in the
            // current response, so later re-matching in setupPage can find it again.
            pageState ?. selectedAsset = info
            CJSignHelper.markChosenAsset(info, signInfoResponse)
            pageUI?.refreshPage(SignPageScene.SCENE_CHANGE_METHOD)
        }

        override fun onNext() {
            gotoBindOrSign()
        }

        override fun onBack() {}

        override fun onFinish() {}

        // Opens the host login with fixed out_pay parameters; the login is not shown as a half
        // page and touches outside it are ignored.
        override fun onLoginClick() {
            val param = CJHostLoginParams("out_pay", true)
        	param.setBGTransparent(true)
        	param.setThemeId("cj_outer_pay_login_scene")
        	param.setForbidOutsideTouch(true)
        	param.setNeedOutlineShadow(true)
        	param.setShowHalfPage(false)
        	param.setEnterMethod("outer_pay")

            // elapsedRealtime is monotonic, so the logged login duration is not affected by
            // changes to the wall clock.
            val startTime = SystemClock.elapsedRealtime()
            accountService.hostShowLogin(activity, param, object : HostLoginResultCallback {
                override fun onResult(code: Int, msg: String) {
                    // Only code 0 counts as success. The activity is then relaunched with its own
                    // intent, and the login time is logged only in that case; every result is
                    // written to the local log.
                    if(code == 0){
                        val intent = activity.intent
        				// Assigning flags replaces any flags the original intent carried with
        				// FLAG_ACTIVITY_CLEAR_TOP alone.
        				intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        				activity.startActivity(intent)
                        logger.logLoginResult(SystemClock.elapsedRealtime() - startTime)
                    }
                    CJLogger.i("CJPaySignWrapper", "登录结果 code = $code, msg = $msg")
                }
            })
        }

        override fun onSwitchAccountClick() {
            // Posts a log upload 2000 ms later on the main looper, after either switch result, so
            // it is recorded only if the process is still running by then.
            val checkAliveEvent = {
                TransmitHandler(
                    Looper.getMainLooper()
                ).postDelayed({
                    logger.uploadSwitchAccountAppAlive()
                }, 2000)
            }
            // The switch-account event is sent with true before the account UI opens and with
            // false once either callback arrives, so listeners see the start and the end in pairs.
            EventManager.notify(CJPayCounterSwitchAccountEvent(true))
            accountService.showSwitchAccount(activity, object : ICJPaySwitchAccountCallback {
                override fun onSwitchAccountFail(code: String?, msg: String?) {
                    logger.uploadSwitchAccountResult(code, msg, false)
                    checkAliveEvent.invoke()
                    EventManager.notify(CJPayCounterSwitchAccountEvent(false))
                }

                override fun onSwitchAccountResult() {
                    CJLogger.i("CJPaySignWrapper", "switch account, start login")
                    // Success is logged with the fixed code "1" and an empty message.
                    logger.uploadSwitchAccountResult("1", "", true)
                    checkAliveEvent.invoke()
                    EventManager.notify(CJPayCounterSwitchAccountEvent(false))
                }
            })
        }
    }

    /**
     * Logs the page exit and releases the Lynx component only if the page UI was ever built.
     */
    override fun release() {
        logger.logPageExit()
        pageUI ?. lynxComponent ?. release()
    }

    /**
     * A null retain process or a null result falls back to false, which leaves the back press
     * unhandled by this wrapper.
     */
    override fun onBackPressed(): Boolean {
        return retainProcess ?. showSignRetain() ?: false
    }

    /**
     * When the response has a real-name auth URL, that page opens first and the next step runs
     * only when it returns code 0. Without a URL the next step runs at once. In the next step, a
     * button_info with status "1" shows a tip dialog and stops the chain; otherwise startVerify
     * runs.
     */
    private fun handleRealName() {
        val next = {
            val buttonInfo = signInfoResponse ?. button_info
            val pageUI = pageUI
            var interceptedResult = false
            // 存在 button_info 时弹出提示弹窗
            if (buttonInfo != null && pageUI != null) {
                // Opens the button_info jump URL; whatever code the page returns, sign info is
                // queried again with an empty continuation, so the chain does not resume by itself
                // after the tip page.
                val onButtonClick = View.OnClickListener { view ->
                    ViewEventTracker.onViewClick(view)
                    CJPayH5LynxUtil.openLynxPageWithCallback(
                        activity,
                        buttonInfo.jump_url,
                        hostInfo,
                        object : IGeneralPay.IGeneralPayCallback {
                            override fun onResult(
                                code: Int,
                                msg: String?,
                                extra: String?
                            ) {
                                querySignInfo(false, SignQueryScene.BUTTON_INFO_ACTION, true, null) {}
                            }
                        }
                    )
                }
                // Only button_status "1" can block; any other status, or a missing button_info or
                // page UI, falls through to verification.
                if (buttonInfo.button_status == "1") {
                    // Declared before the call so the three dialog callbacks can dismiss it; by
                    // the time a user taps, the variable holds the created dialog.
                    var commonDialog : CJPayCommonDialog? = null
                    commonDialog = pageUI.createButtonInfoDialog(
                        buttonInfo,
                        buttonInfoCallback1 = { commonDialog?.dismiss() },
                        buttonInfoCallback2 = {
                            commonDialog?.dismiss()
                            onButtonClick.onClick(null)
                        },
                        closeClickCallback = {
                            commonDialog?.dismiss()
                        }
                    )
                    // If the page UI returns no dialog, interceptedResult stays false and
                    // verification starts anyway.
                    if (commonDialog != null) {
                        commonDialog.showSafely(pageUI.activity)
                        pageUI.logger.uploadTipDialogShow(buttonInfo.main_title)
                        interceptedResult = true
                    }
                }
            }
            // buttonInfo 不存在 或者 没有弹出提示弹窗，认为不拦截，继续验证签约流程
            if (!interceptedResult) {
                startVerify()
            }
        }
        val realNameAuthUrl = signInfoResponse ?. user_info ?. real_name_auth_url
        if (!realNameAuthUrl.isNullOrEmpty()) {
            logger.uploadStartAuth()
            CJPayH5LynxUtil.openLynxPageWithCallback(
                activity,
                realNameAuthUrl,
                hostInfo,
                object : IGeneralPay.IGeneralPayCallback {
                    override fun onResult(
                        code: Int,
                        msg: String?,
                        extra: String?
                    ) {
                        // A non-zero code ends the chain here; the auth result is logged for every
                        // code, with success meaning code 0.
                        if (code == 0) {
                            next.invoke()
                        }
                        logger.uploadAuthResult(code.toString(), msg ?: "", code == 0)
                    }
                }
            )
        } else {
            next.invoke()
        }
    }

    /**
     * Decides the next step in a fixed order: bind a card when sign_information.isBindCard() is
     * true; otherwise open the password page when isSetPwd() is true; otherwise go to real-name
     * handling. With no response both checks read false, so the chain goes straight to
     * handleRealName.
     */
    private fun gotoBindOrSign() {
        val isBindCard = signInfoResponse ?. sign_information ?. isBindCard() ?: false
        if (!isBindCard) {
            val isSetPwd = signInfoResponse ?. sign_information ?. isSetPwd() ?: false
            if (isSetPwd) {
                logger.uploadStartSetPwd()
                val addPwdUrl = signInfoResponse ?. user_info ?. add_pwd_url
                // With no add_pwd_url the flow stops after writing an error log, and no message is
                // shown to the user.
                if (addPwdUrl.isNullOrEmpty()) {
                    CJLogger.e("CJCreditSignStdWrapper", "gotoSetPwd error, add_pwd_url is empty")
                    return
                }
                // The password page opens only when the base wrapper's context is an Activity.
                val currentActivity = getContext()
                if(currentActivity is Activity) {
                    CJPayH5LynxUtil.openLynxPageWithCallback(
                        currentActivity,
                        addPwdUrl,
                        hostInfo,
                        object : IGeneralPay.IGeneralPayCallback {
                            override fun onResult(
                                code: Int,
                                msg: String?,
                                extra: String?
                            ) {
                                // The result is read from msg as JSON, not from extra.
                                // is_cancel_pay 1 returns without logging. Code 1 means success:
                                // sign info is queried again with the returned token, and
                                // verification starts afterwards without repeating real-name
                                // handling. Any parse exception is swallowed, so nothing further
                                // happens.
                                try {
                                    val extraJSON = JSONObject(msg)
                                    val result = extraJSON.optInt("code", 0)
                                    val isCancelPay = extraJSON.optInt("is_cancel_pay", 0)
                                    if (isCancelPay == 1) {
                                        return
                                    }
                                    if (result == 1) {
                                        val checkBoundCardIntents = JSONObject()
                                        checkBoundCardIntents.safePut("token", extraJSON.optString("token"))
                                        querySignInfo(false, SignQueryScene.CREDIT_SIGN_SET_PWD, true, checkBoundCardIntents) {
                                            startVerify()
                                        }
                                    } else {
                                        // Every result code other than 1 shows a failure toast
                                        // from a string resource and does not continue.
                                        CJPayBasicUtils.displayToast(getContext(), activity.getString(1174930451))
                                    }
                                    logger.uploadSetPwdResult(result.toString(), result == 1)
                                } catch (e: Exception) {}
                            }
                        }
                    )
                } else {
                    CJLogger.e("CJCreditSignStdWrapper", "gotoSetPwd error, add_pwd_url is empty")
                }
            } else {
                handleRealName()
            }
        } else {
            gotoBindCard(null)
            logger.uploadGoBindCard("立即签约")
        }
    }

    /**
     * Missing risk_verify_info or missing fields become empty strings. An empty verify token skips
     * risk verification and confirms straight away with the currently selected asset.
     */
    private fun startVerify() {
        val verifyToken = if (signInfoResponse ?. risk_verify_info == null || signInfoResponse ?. risk_verify_info ?. verify_token == null) {
            ""
        } else {
            signInfoResponse !!.risk_verify_info!!.verify_token
        }
        val verifyId = if (signInfoResponse ?. risk_verify_info == null || signInfoResponse ?. risk_verify_info ?. verify_id == null) "" else signInfoResponse !!.risk_verify_info!!.verify_id
        if (TextUtils.isEmpty(verifyToken)) {
            doSignConfirm(this@CJCreditSignStdWrapper, pageState?.selectedAsset)
        } else {
            logger.uploadStartVerify()
            val config = CustomizedConfig()
            // The order key and value come from CJSignHelper; the verify log params also carry
            // merchant_id and all trace_params from the response.
            val (orderKey, orderValue) = CJSignHelper.getSignParamPair(outerPayBean)
            config.logParams = JSONObject().apply {
                safePut(orderKey, orderValue)
                safePut("merchant_id", signInfoResponse ?. merchant_info ?. merchant_id)
                safePutAll(signInfoResponse ?. trace_params)
            }

            // If the verify service cannot be obtained, nothing happens and no confirm is sent.
            CJPayServiceManager.getInstance()
                .getIService(ICJPayDyVerifyService::class.java)
                ?.apply {
                    startVerify(
                        activity,
                        verifyId,
                        verifyToken,
                        object : ICJPayDyVerifyService.IDyVerifyCallback {
                            override fun onResult(
                                code: Int,
                                msg: String,
                                curVerifyProduct: String,
                                extra: String?
                            ) {
                                // Only the SUCCESS code moves on to confirm; every result still
                                // records the verify product and is logged, so the retain dialog
                                // can tell which verify types were used.
                                if (code == DyVerifyResultCode.SUCCESS.first) {
                                    doSignConfirm(this@CJCreditSignStdWrapper, pageState?.selectedAsset)
                                }
                                usedVerifyProducts.add(curVerifyProduct)
                                logger.uploadVerifyResult(code.toString(), msg, code == DyVerifyResultCode.SUCCESS.first)
                            }
                        },
                        config
                    )
                }
        }
    }

    /**
     * needLoading is true when the Lynx bind-card experiment is off, which means the native flow.
     * In that case a loading is shown until onEntranceResult arrives, or until the bind-card
     * service turns out to be missing. The same flag picks the "Native" or "Lynx" label in the
     * bind logs.
     */
    private fun gotoBindCard(bindCardCallback: ((JSONObject?) -> Unit)?) {
        val needLoading = !ExperimentHelper.isLynxBindCardEnabled(null)
        if (needLoading) {
            loading.showLoading(true)
        }
        CJPayServiceManager.getInstance()
            .getIService(ICJPayNormalBindCardService::class.java)
            ?.run {
                startBindCardProcess(
                    activity,
                    ICJPayNormalBindCardService.BindCardType.TYPE_SIGN,
                    NormalBindCardBean().apply {
                        // The bind-card bean carries a host info built only from the response's
                        // merchant_id and app_id, each defaulting to an empty string, plus the
                        // response's bind_url as the Lynx schema.
                        setNeedAuthGuide(false)
                        setBizOrderType("card_sign")
                        setBindSourceType(10)
                        setType(ICJPayNormalBindCardService.SourceType.SignAndPayIndependentBindCard)
                        setHostInfoJSON(CJPayHostInfo.toJson(CJPayHostInfo().apply {
                            merchantId = signInfoResponse ?. merchant_info ?. merchant_id ?: ""
                            appId = signInfoResponse ?. merchant_info ?. app_id ?: ""
                        }))
                        setFront(true)
                        setSource("sign")
                        setExts(JSONObject().apply {
                            safePut("token_scene", "open_payscore_bindcard")
                        }.toString())
                        setLynxBindCardSchema(signInfoResponse ?. user_info ?. bind_url)
                    },
                    object : INormalBindCardCallback {
                        override fun useNativeProcess(): Boolean {
                            // Checks the experiment again here, this time with a callback that
                            // logs its two flags as 1 or 0; the native process is used exactly
                            // when the Lynx path is not enabled.
                            val isSuccess = ExperimentHelper.isLynxBindCardEnabled { hasOnlyOnePaymentMethodOrNeedOpenSetPayPwdPageOrEnableSettingLocalValue, enableSettingLocalValue ->
                                logger.uploadBindCardMonitor(
                                    if (hasOnlyOnePaymentMethodOrNeedOpenSetPayPwdPageOrEnableSettingLocalValue) 1 else 0,
                                    if (enableSettingLocalValue) 1 else 0
                                )
                            }
                            return !isSuccess
                        }

                        override fun onBindCardCancel(cancelReason: String?) {
                            logger.uploadBindCardResult("0", if (needLoading) "Native" else "Lynx", "")
                        }

                        override fun onEntranceResult(result: String) {
                            if (needLoading) {
                                CJSignLoading.hideLoading()
                            }
                        }

                        override fun onBindCardResult(
                            extraBindCardObj: JSONObject?,
                            bizOrderNo: String?,
                            setPasswordResultObj: JSONObject?
                        ) {
                            // The caller's callback runs first, even with a null object;
                            // everything after it needs a non-null bind result object.
                            bindCardCallback?.invoke(extraBindCardObj)
                            extraBindCardObj?.run {
                                val cardId = this.optString("bank_card_id")
                                val operatePasswordResult = setPasswordResultObj ?. optInt("bind_card_result")
                                // A bind counts as successful when a bank_card_id is present, or,
                                // in the native flow only, when bind_card_result is 0. For
                                // example, an empty card id with needLoading true and
                                // bind_card_result 0 gives true, while the same values in the Lynx
                                // flow give false.
                                val bindResult = (cardId.isNotEmpty() || (needLoading && operatePasswordResult == 0))
                                val needSetPayPwd = setPasswordResultObj ?. optInt("is_cancel_set_password") == 1
                                if (bindResult) {
                                    // When is_cancel_set_password is not 1, sign info is queried
                                    // with a token taken from token or, if that is empty, from
                                    // cardbind_token. After the refresh the chain continues to
                                    // real-name handling unless the agreement view intercepts.
                                    // Otherwise the query runs without params and without a
                                    // continuation.
                                    if (needSetPayPwd.not()) {
                                        val checkBoundCardIntents = JSONObject()
                                        if (setPasswordResultObj != null) {
                                            val token = setPasswordResultObj.optString("token").run {
                                                if (isEmpty()) {
                                                    setPasswordResultObj.optString("cardbind_token")
                                                } else this
                                            }
                                            checkBoundCardIntents.safePut("token", token)
                                            checkBoundCardIntents.safePut("token_scene", setPasswordResultObj.optString("token_scene"))
                                        }
                                        querySignInfo(false, SignQueryScene.CREDIT_SIGN_BIND_CARD, true, checkBoundCardIntents) {
                                            // 协议未拦截时继续签约流程
                                            if (pageUI?.getAgreementView()?.interceptSign() != true) {
                                                handleRealName()
                                            }
                                        }
                                    } else {
                                        querySignInfo(false, SignQueryScene.CREDIT_SIGN_BIND_CARD, true, null, null)
                                    }
                                }
                                // The third log field is "1" or "0" for the password flag only
                                // when the bind succeeded, and empty otherwise.
                                this@CJCreditSignStdWrapper.logger.uploadBindCardResult(
                                    if (bindResult) "1" else "0",
                                    if (needLoading) "Native" else "Lynx",
                                    if (bindResult) (if (needSetPayPwd) "1" else "0") else ""
                                )
                            }
                        }
                    }
                )
            } ?: run {
                // Runs when the bind-card service is not available, so a loading shown for the
                // native flow does not stay on screen.
                if (needLoading) {
                    CJSignLoading.hideLoading()
                }
            }
    }

    /**
     * The first response always takes the non-switch path with the FIRST scene, which is the only
     * route that builds the page UI.
     */
    override fun onInitResult(result: CJPaySignInfoQueryResponse) {
        handleQueryResult(false, result, SignQueryScene.FIRST)
    }

    /**
     * retry is passed through as isNeedToPay. The bind-card and set-password scenes count as
     * switch queries, which only store the response and refresh the page. closeBindPageCallback
     * runs only after an OK response has been handled, so continuations see the refreshed state.
     */
    private fun querySignInfo(retry: Boolean, scene: SignQueryScene, showLoading: Boolean, extParams: JSONObject?, closeBindPageCallback: (() -> Unit)?) {
        if (showLoading) loading.showLoading(false)
        logger.isRefresh = true
        val isSwitch = scene in listOf(
            SignQueryScene.BIND_CARD,
            SignQueryScene.CREDIT_SIGN_BIND_CARD,
            SignQueryScene.CREDIT_SIGN_SET_PWD
        )
        counterModel.signInfoQuery(
            bean = outerPayBean,
            callback = object : ICJPayNetWorkCallback<Any> {
                override fun onSuccess(response: Any?) {
                    // An OK response updates the page; a missing or non-OK response is treated
                    // like a network failure and goes to showQueryError with its code and message.
                    val responseModel = (response as CJPaySignInfoQueryResponse?)
                    if (showLoading) CJSignLoading.hideLoading()
                    if (responseModel?.isResponseOK() == true) {
                        handleQueryResult(isSwitch, responseModel, scene)
                        closeBindPageCallback ?. invoke()
                    } else {
                        showQueryError(scene, responseModel?.code, responseModel?.msg)
                    }
                }

                override fun onFailure(code: String?, msg: String?) {
                    if (showLoading) CJSignLoading.hideLoading()
                    showQueryError(scene, code, msg)
                }
            },
            extParams = extParams,
            isNeedToPay = retry
        )
    }

    /**
     * Both paths store the response, refresh the page and then log the open-page event, so the
     * logged asset is the one re-matched by setupPage.
     */
    private fun handleQueryResult(
        isSwitch: Boolean,
        response: CJPaySignInfoQueryResponse,
        scene: SignQueryScene
    ) {
        logger.signInfoResponse = response
        if (isSwitch) {
            signInfoResponse = response
            setupPage(SignPageScene.SCENE_UPDATE)
            logger.uploadStdWithholdOpenPage(pageState ?. selectedAsset, "a0578121.b44719.c0.d0")
        } else {
            signInfoResponse = response
            // Writes the merchant ids into the CJPayHostInfo object received in the constructor,
            // so every holder of that object sees the new values.
            hostInfo ?. run {
                appId = response.merchant_info.app_id
                merchantId = response.merchant_info.merchant_id
            }
            loading.sdkShowInfo = response.sdk_show_info ?. toString()
            logger.hostInfo = hostInfo
            // signAction learns the masked mobile, or an empty string, and is told the query
            // succeeded; switch queries do not notify it.
            signAction.onQueryFinish(signInfoResponse ?. user_info ?. account_mobile_mask ?: "", true)
            if (scene == SignQueryScene.FIRST) {
                setupPage(SignPageScene.SCENE_INIT)
            } else {
                setupPage(SignPageScene.SCENE_UPDATE)
            }
            logger.uploadSignQueryResult(response.code, response.msg)
            logger.uploadStdWithholdOpenPage(pageState ?. selectedAsset, "a0578121.b44719.c0.d0")
        }
    }

    /**
     * A failed query in the BIND_CARD scene stays silent. Every other scene reports failure to
     * signAction, shows a single-button error dialog with the server message or a fallback string,
     * and logs the result.
     */
    private fun showQueryError(scene: SignQueryScene, code: String?, msg: String?) {
        when(scene) {
            SignQueryScene.BIND_CARD -> {
                /* 更换卡片时，查询接口失败不需要提示 */
            }
            else -> {
                signAction.onQueryFinish("", false)
                val toastMsg = if (msg.isNullOrEmpty()) {
                    activity.getString(1174930098)
                } else msg
                outerPayService ?. showSingleBtnErrorDialog(
                    activity,
                    outerPayBean ?.callbackId ?: 0,
                    toastMsg,
                    isPageShown = signInfoResponse != null
                )
                logger.uploadSignQueryResult(code, msg)
            }
        }
    }

    /**
     * The INIT scene creates the page state from the chosen asset and builds the page UI, which
     * also shows any non-blocking popup once. Every scene then gives the page UI's state the
     * latest response and re-matches the selected asset against it. Without a page UI, nothing is
     * refreshed.
     */
    private fun setupPage(scene: SignPageScene) {
        if (scene == SignPageScene.SCENE_INIT) {
            signInfoResponse ?. run {
                val sign = CJSignHelper.findChosenAssetInfo(this)
                // pageState is assigned just before the page UI is built, so the non-null
                // assertion below reads the value set here.
                pageState = CJSignPageState(sign, this)
                pageUI = CJCreditSignStdPageUI(
                    contentView,
                    activity,
                    logger,
                    pageUIAction,
                    pageState !!
                ).apply {
                    signInfoResponse ?. non_blocking_popup ?. let { nonBlockingPopup ->
                        showNonBlockingPopup(nonBlockingPopup)
                    }
                }
            }
        }
        signInfoResponse ?. let { response ->
            pageUI ?. pageState ?. run {
                signInfoBean = response
                // Re-matching keeps the user's choice pointing at the asset object from the new
                // response instead of the old one.
                selectedAsset =  CJSignHelper.findMatchingAssetInfo(selectedAsset, response)
            }
        }
        pageUI ?. refreshPage(scene)
    }

    /**
     * Lives in the companion but takes the wrapper as an argument, so it can reach the wrapper's
     * private loading, logger, response and retain process.
     */
    companion object {

        // 执行签约确认
        fun doSignConfirm(
            signStdWrapper: CJCreditSignStdWrapper,
            assetInfo: AssetInfo?
        ) {
            // The loading shown here is hidden in both network callbacks before any result
            // handling.
            signStdWrapper.loading.showLoading(false)
            val specifiedSortAssetsArray = JSONArray()
            // 传回选中的资产
            val cardInfo = CJPayJsonParser.toJsonObject(assetInfo ?. asset_meta_info)
            // Only the selected asset's meta info is sent; with no asset, or meta info that does
            // not parse, the array stays empty.
            if (cardInfo != null) {
                specifiedSortAssetsArray.put(cardInfo)
            }
            // isRetained is true when CJPayRetainUtils.isDiffTradeNo reports the MD5 of this trade
            // number as not different.
            val isRetained = !CJPayRetainUtils.isDiffTradeNo( CJPayEncryptHelper.md5Encrypt(signStdWrapper.tradeNo))
            
            val bizParams = JSONObject().apply {
                // verify_token is always sent empty here, even after risk verification has run.
                safePut("verify_token", "")
                safePut("has_add_card", false)
                safePut("user_retain_info", JSONObject().apply {
                    safePut("is_retained", isRetained)
                    safePut("retain_type", signStdWrapper.signInfoResponse ?. retain_info_v2 ?. unput_pwd_retain_info ?. type)
                    // Reading retainProcess here creates the lazy retain process if it did not
                    // exist yet; retain_valid stays true until the retain dialog has been shown.
                    safePut("retain_valid", signStdWrapper.retainProcess ?. hasShownRetain != true)
                })
                safePut("specified_sort_assets", specifiedSortAssetsArray)
                safePut("payscore_apply_token", signStdWrapper.signInfoResponse ?. payscore_apply_token ?: "")
            }
            val riskInfo = signStdWrapper.outerPayBean ?. hostInfo ?. getRiskInfoParams() ?. safeToJson().toString()
            signStdWrapper.counterModel.signConfirm(
                object : ICJPayNetWorkCallback<Any> {
                    override fun onSuccess(response: Any?) {
                        val responseModel = (response as CJPaySignConfirmResponse?)
                        CJSignLoading.hideLoading()
                        if (responseModel?.isResponseOK() == true) {
                            // Maps the server status to the callback code. For example,
                            // "PROCESSING" gives 101, and any status not listed, including an
                            // empty one, gives 104.
                            val signStatus =  when (responseModel.sign_status) {
                                "SUCCESS" -> 0
                                "FAIL" -> 102
                                "PROCESSING" -> 101
                                else -> 104
                            }

                            // The native complete page reports the status to signAction only when
                            // it is closed.
                            fun showCompletePage() {
                                CJPaySignCompletePage(
                                    CJSignHelper.toSignResultPageBean(responseModel),
                                    signStdWrapper.activity,
                                    2131886335,
                                    false,
                                    closeCallBackListener = {
                                        signStdWrapper.signAction.onSignFinish(signStatus)
                                    },
                                    dotRecorder = signStdWrapper.logger.pageEventTracker
                                ).showSafely(signStdWrapper.activity)
                            }

                            // A direct-callback response finishes at once with no result page.
                            // Otherwise the status is first stored in CJPayCallBackCenter, then
                            // either the Lynx result page or the native complete page is shown.
                            if (responseModel.isDirectCallback()) {
                                signStdWrapper.logger.uploadConfirmCallback()
                                signStdWrapper.signAction.onSignFinish(signStatus)
                            } else {
                                // h5 或者 lynx 收银台结果页
                                CJPayCallBackCenter.getInstance().setResultCode(signStatus)
                                // The Lynx page is used only when Lynx is available and lynx_url
                                // is not empty; the result page info string is put into shared
                                // hybrid storage before the page opens.
                                if (CJPayOuterLynxUtils.isLynxAvailable() && responseModel.lynx_url.isNotEmpty()) { // 全局Lynx开关判断
                                    CJHybridSharedStorageUtils.getCacheDataMap()["CJPayCJOrderResultResponse"] = responseModel.common_result_page_info_str
                                    CJPayH5LynxUtil.openLynxPageWithCallback(
                                        signStdWrapper.activity,
                                        responseModel.lynx_url,
                                        signStdWrapper.hostInfo,
                                        signStdWrapper.openLynxResultPage {
                                            signStdWrapper.signAction.onSignFinish(signStatus)
                                        }
                                    )

                                } else {
                                    showCompletePage()
                                }
                            }
                            // The sign result is logged as a successful request for every OK
                            // response, FAIL status included.
                            signStdWrapper.logger.uploadSignResult(responseModel.sign_status, responseModel.code, responseModel.msg, true)
                        } else {
                            // A missing or non-OK response shows the same error toast as a network
                            // failure.
                            signStdWrapper.showErrorToast(responseModel ?. code, responseModel ?. msg)
                        }
                    }

                    override fun onFailure(code: String?, msg: String?) {
                        CJSignLoading.hideLoading()
                        signStdWrapper.showErrorToast(code, msg)
                    }
                },
                signStdWrapper.signInfoResponse ?. merchant_info ?. app_id ?: "",
                signStdWrapper.signInfoResponse ?. merchant_info ?. merchant_id ?: "",
                riskInfo,
                bizParams
            )
        }
    }

    /**
     * Wraps the finish callback for the Lynx result page. When the page returns and the pay was
     * not invoked for inner use, a same-task activity sitting after this one in the host stack is
     * waited on before the callback runs.
     */
    private fun openLynxResultPage(callback: () -> Unit): IGeneralPay.IGeneralPayCallback {
        return object : IGeneralPay.IGeneralPayCallback {
            override fun onResult(
                code: Int,
                msg: String?,
                extra: String?
            ) {
                val isInvokeForInner = outerPayBean ?. isInvokeForInner() ?: false
                val previousActivity = getPreviousActivity()
                // 当前页面之上还有同任务栈的页面时，等其关闭后再回调
                if (!isInvokeForInner && previousActivity != null) {
                    handlePreviousActivity(previousActivity) { callback() }
                    return
                }
                callback()
            }
        }
    }

    /**
     * Keeps only the host stack entries in this activity's task and returns the entry just after
     * this activity. For example, the filtered list [this, B, C] gives B. The result is null when
     * the stack service is missing, when this activity is absent or when it is last.
     */
    private fun getPreviousActivity(): Activity? {
        val activityStack = CJServiceManager.getService(CJHostService::class.java) ?. getActivityStack() ?: return null
        val sameTaskActivities = ArrayList<Activity>()
        for (item in activityStack) {
            if (item.taskId == activity.taskId) {
                sameTaskActivities.add(item)
            }
        }
        val index = sameTaskActivities.indexOf(activity)
        return if (index >= 0) sameTaskActivities.getOrNull(index + 1) else null
    }

    /**
     * Checks at once, then every 20 ms, until the activity is finishing or destroyed or until 200
     * ms have been counted. The counter reaches 200 after ten reposts, so the callback runs once,
     * at most about ten intervals later.
     */
    private fun handlePreviousActivity(previousActivity: Activity, callback: () -> Unit) {
        val maxWaitTime = 200L
        val interval = 20L
        var waitedTime = 0L
        // 轮询等待该页面关闭，最多等待 maxWaitTime 后回调
        val task = object : Runnable {
            override fun run() {
                if (!previousActivity.isFinishing && !previousActivity.isDestroyed && waitedTime < maxWaitTime) {
                    CJPool.postUIDelay(this, interval)
                    waitedTime += interval
                    return
                }
                callback()
            }
        }
        task.run()
    }

    /**
     * Logs a failed sign result with an empty status and with code and message defaulting to empty
     * strings, then toasts the message or a fallback string resource.
     */
    private fun showErrorToast(code: String?, msg: String?) {
        logger.uploadSignResult("", code ?: "", msg ?: "", false)
        CJPayBasicUtils.displayToast(activity, if (msg.isNullOrEmpty()) {
            activity.getString(1174930095)
        } else msg)
    }
}
