/*
 * Runs a sign flow that starts when the first sign-info query result reaches onSignInfoResult.
 * That result is stored and turned into page state and a page UI, which then drive user actions.
 * The next button, the retain confirm and new-card selection first pass through a confirmation
 * step. The flow then moves through bind card, set password, risk verification and a sign-confirm
 * request, as the flags in the stored response dictate. Bind card and set password each re-query
 * sign info and refresh the page before going on. The confirm result becomes a result code, is
 * shown on a Lynx or native result page, and reaches the sign action when that page closes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ktextension.safeToJson
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.data.CJPayRetainUtils
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignCompletePage
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignManager
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.android.ttcjpaysdk.thirdparty.utils.ExperimentHelper
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The CJSignManager is held only through its ISignAction interface, which is told when a query
 * finishes and when signing finishes.
 */
class CJSignOnlyStdWrapper(
    contentView: ViewGroup,
    private val activity: Activity,
    private val outerPayBean: CJOuterPayBean?,
    private val hostInfo: CJPayHostInfo?,
    signAction: CJSignManager
) : AbsCJSignWrapper(contentView) {

    /**
     * Kept so handlePageScene can attach the page UI to the same container after the first query
     * result arrives.
     */
    private val containerView: ViewGroup = contentView
    private val signAction: AbsCJSignWrapper.ISignAction = signAction
    /**
     * Sends both the sign-info query and the sign-confirm request.
     */
    private val counterModel = CJPayOuterBDPayCounterModel()
    /**
     * One logger for the whole flow; its pageView, hostInfo and signInfoResponse are filled in
     * later by init and handleSignInfo.
     */
    private val logger = CJPaySignOnlyLogger(hostInfo, outerPayBean, null)
    /**
     * Latest successful query response, null until the first result arrives. Every step reads its
     * flags, tokens and merchant ids from here, and each successful re-query replaces it.
     */
    private var signInfoResponse: CJPaySignInfoQueryResponse? = null
    /**
     * Set once in init from the second value of the sign param pair; used by the retain process
     * and hashed in doSignConfirm.
     */
    private var tradeNo: String = ""

    /**
     * pageUI and pageState are created together, only in the SCENE_INIT branch of handlePageScene.
     */
    private var pageUI: CJSignOnlyStdPageUI? = null
    private var pageState: CJSignPageState? = null

    private val loading = CJSignLoading(activity)
    /**
     * Built on first access, from a back press or from doSignConfirm. If pageState is still null
     * at that moment, the delegate holds null from then on.
     */
    private val retainProcess by lazy {
        pageState?.let { pageState ->
            CJSignRetainProcess(activity, CJSignRetainProcess.RetainCnf(pageState, logger, tradeNo, object : CJSignRetainProcess.IRetainAction {
                // Cancelling the retain dialog hands the back press to the activity.
                override fun onCancel() {
                    activity.onBackPressed()
                }

                override fun onClose() {}

                // Confirming the retain dialog resumes the same path as the next button.
                override fun onConfirm() {
                    checkAgainProcess.realShow {
                        gotoSetPwd()
                    }
                }
            }))
        }
    }


    /**
     * Takes pageState as it stands on first access, like retainProcess.
     */
    private val checkAgainProcess by lazy { CJCheckAgainProcess(activity, CJCheckAgainProcess.CheckAgainCnf(pageState, logger)) }

    /**
     * Callbacks from the page UI; only onNext and onAssetSelected act.
     */
    private val pageUIAction = object : CJSignContract.IAction {
        override fun onNext() {
            checkAgainProcess.realShow {
                gotoSetPwd()
            }
        }

        // A new-card entry starts bind card after the confirmation step. Any other asset is stored
        // as the selection, marked as chosen inside the stored response, and redrawn with
        // SCENE_CHANGE_METHOD.
        override fun onAssetSelected(info: AssetInfo?) {
            if (info?.isNewCard() == true) {
                checkAgainProcess.realShow {
                    gotoBindCard {
                        // This callback runs before onBindCardResult checks success, so any
                        // non-null bind result refreshes the page, even a failed bind.
                        it ?: return@gotoBindCard
                        pageUI?.refreshPage(SignPageScene.SCENE_BIND_CARD)
                    }
                    logger.uploadGoBindCard("切卡页")
                }
            } else {
                pageState?.selectedAsset = info
                CJSignHelper.markChosenAsset(info, signInfoResponse)
                pageUI?.refreshPage(SignPageScene.SCENE_CHANGE_METHOD)
            }
        }

        override fun onBack() {
            return
        }

        override fun onFinish() {
            return
        }

    }

    /**
     * Used only for the query error dialog; if the service is absent, no dialog appears.
     */
    private val outerPayService: IOuterPayService? = CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java)

    init {
        // Only the trade number is kept here; the pair's first value serves as a log key in
        // startRiskVerify.
        tradeNo = CJSignHelper.getSignParamPair(outerPayBean).second
        logger.pageView = this.rootView
    }

    override fun bindLoggerView() {
        logger.bindBtmToView()
    }

    /**
     * Returns whatever the retain process reports for the back press, and false when there is no
     * retain process or it yields null.
     */
    override fun onBackPressed(): Boolean {
        retainProcess?.showSignRetain()?.let {
            return it
        }
        return false
    }

    /**
     * Picks the next step from the stored response: bind card first, then set password, else risk
     * verification. Bind card and set password both re-query and call back into this chain, so a
     * user needing both goes bind card, re-query, this method again, set password, re-query, then
     * risk verification.
     */
    private fun gotoSetPwd() {
        if (signInfoResponse?.sign_information?.isBindCard() == true) {
            gotoBindCard(null)
            logger.uploadGoBindCard("立即签约")
        } else if (signInfoResponse?.sign_information?.isSetPwd() == true) {
            logger.uploadStartSetPwd()
            val url = signInfoResponse?.user_info?.add_pwd_url
            val context = this.getContext()
            // Both a non-empty URL and an Activity context are needed to open the password page;
            // otherwise the step only logs and the flow stops.
            if (!url.isNullOrEmpty() && context is Activity) {
                CJPayH5LynxUtil.openLynxPageWithCallback(context, url, hostInfo,
                    object : IGeneralPay.IGeneralPayCallback {
                        override fun onResult(status: Int, callbackResult: String?, message: String?) {
                            try {
                                // A null result or is_cancel_pay of 1 returns silently, with no
                                // toast and no result log.
                                callbackResult ?: return
                                val resultJson = JSONObject(callbackResult)
                                val code = resultJson.optInt("code")
                                val isCancel = resultJson.optInt("is_cancel_pay") == 1
                                if (isCancel) {
                                    return
                                }
                                // Only code 1 counts as success; its token is forwarded in the
                                // re-query params.
                                if (code == 1) {
                                    val reportParams = JSONObject()
                                    reportParams.safePut("token", resultJson.optString("token"))
                                    // CREDIT_SIGN_SET_PWD counts as an update scene in
                                    // querySignInfo, so the page is redrawn with SCENE_UPDATE
                                    // before startRiskVerify runs on the fresh response.
                                    querySignInfo(
                                        false,
                                        SignQueryScene.CREDIT_SIGN_SET_PWD,
                                        true,
                                        reportParams
                                    ) {
                                        startRiskVerify()
                                    }
                                } else {
                                    // Any code other than 1 shows a toast and the flow waits for
                                    // the user.
                                    CJPayBasicUtils.displayToast(this@CJSignOnlyStdWrapper.getContext(), activity.getString(1174930451))
                                }
                                logger.uploadSetPwdResult(code.toString(), code == 1)
                            } catch (e: Exception) {
                            }
                        }
                    }
                )
            } else {
                CJLogger.e("CJSignStdWrapper", "gotoSetPwd error, add_pwd_url is empty")
            }
        } else {
            startRiskVerify()
        }
    }

    /**
     * An empty verify token skips verification and goes straight to the sign confirm with the
     * currently selected asset.
     */
    private fun startRiskVerify() {
        val verifyToken = signInfoResponse?.risk_verify_info?.verify_token ?: ""
        val verifyId = signInfoResponse?.risk_verify_info?.verify_id ?: ""

        if (!TextUtils.isEmpty(verifyToken)) {
            logger.uploadStartVerify()
            val customizedConfig = CustomizedConfig()
            // The log params carry the trade key/value pair, the merchant id and every trace param
            // from the stored response.
            val tradeInfo = CJSignHelper.getSignParamPair(this@CJSignOnlyStdWrapper.outerPayBean)
            val logParams = org.json.JSONObject()
            logParams.safePut(tradeInfo.first, tradeInfo.second)
            logParams.safePut("merchant_id", this.signInfoResponse?.merchant_info?.merchant_id)
            logParams.safePutAll(this.signInfoResponse?.trace_params)
            customizedConfig.logParams = logParams
            CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
                ?.startVerify(activity, verifyId, verifyToken,
                    object : ICJPayDyVerifyService.IDyVerifyCallback {
                        override fun onResult(
                            result: Int,
                            errorMsg: String,
                            curVerifyProduct: String,
                            extraJson: String?
                        ) {

                            // Only the SUCCESS code leads to the sign confirm; every result,
                            // successful or not, is logged.
                            if (result == DyVerifyResultCode.SUCCESS.first) {
                                doSignConfirm(this@CJSignOnlyStdWrapper, pageState?.selectedAsset)
                            }
                            logger.uploadVerifyResult(
                                result.toString(),
                                errorMsg,
                                result == DyVerifyResultCode.SUCCESS.first
                            )
                        }
                    }, customizedConfig
                )
        } else {
            doSignConfirm(this@CJSignOnlyStdWrapper, pageState?.selectedAsset)
        }
    }

    override fun onSignInfoResult(result: CJPaySignInfoQueryResponse) {
        // The first result goes through the full path in handleSignInfo with scene FIRST, which
        // builds the page.
        this.handleSignInfo(false, result, SignQueryScene.FIRST)
    }

    /**
     * Only SCENE_INIT creates state and UI. Every scene then updates the UI's state with the
     * latest response and re-matches the selected asset before redrawing. If init never built a
     * page UI, later scenes redraw nothing.
     */
    private fun handlePageScene(scene: SignPageScene) {
        when (scene) {
            SignPageScene.SCENE_INIT -> {
                signInfoResponse?.let { infoResp ->
                    val selectedAsset = CJSignHelper.findChosenAssetInfo(infoResp)
                    // The initial selection comes from the asset the response marks as chosen.
                    pageState = CJSignPageState(selectedAsset, infoResp)
                    pageState?.let {
                        pageUI = CJSignOnlyStdPageUI(containerView, activity, logger, pageUIAction, it)
                        infoResp.non_blocking_popup?.let {
                            pageUI?.showNonBlockingPopup(it)
                        }
                    }
                }
            }

            else -> {}
        }
        signInfoResponse?.let { infoResp ->
            pageUI?.let { pageUI ->
                pageUI.pageState?.let { state ->
                    state.signInfoBean = infoResp
                    // Re-matched because a new response carries new asset objects, and the old
                    // selection would otherwise point at stale data.
                    state.selectedAsset = CJSignHelper.findMatchingAssetInfo(state.selectedAsset, infoResp)
                }
            }
        }
        pageUI?.refreshPage(scene)
    }

    /**
     * isNative is read once and decides whether the loading shown here is hidden on entrance, or
     * right away when the service is missing.
     */
    private fun gotoBindCard(callback: ((result: JSONObject?) -> Unit)?) {
        val isNative = !ExperimentHelper.isLynxBindCardEnabled(null)
        if (isNative) {
            loading.showLoading(true)
        }
        val normalBindCardService =
            CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
        if (normalBindCardService != null) {
            normalBindCardService.startBindCardProcess(
                activity,
                ICJPayNormalBindCardService.BindCardType.TYPE_SIGN,
                NormalBindCardBean().apply {
                    // Fixed request values for a sign-sourced bind; host info carries the merchant
                    // and app ids from the stored response, empty strings when absent.
                    needAuthGuide = false
                    bizOrderType = "card_sign"
                    bindSourceType = 10
                    type = ICJPayNormalBindCardService.SourceType.SignAndPayIndependentBindCard
                    hostInfoJSON = CJPayHostInfo.toJson(CJPayHostInfo().apply {
                        this.merchantId = signInfoResponse?.merchant_info?.merchant_id ?: ""
                        this.appId = signInfoResponse?.merchant_info?.app_id ?: ""
                    })
                    isFront = true
                    source = "sign"
                    lynxBindCardSchema = signInfoResponse?.user_info?.bind_url
                },
                object : INormalBindCardCallback {

                    // Queries the experiment again, this time with a callback that logs which form
                    // was chosen.
                    override fun useNativeProcess(): Boolean {
                        return !ExperimentHelper.isLynxBindCardEnabled { isNative, monitorStatus ->
                            logger.uploadBindCardMonitor(
                                resultCode = if (isNative) 1 else 0,
                                duration = if (monitorStatus) 1 else 0
                            )
                        }
                    }

                    override fun onBindCardCancel(cancelReason: String?) {
                        logger.uploadBindCardResult(
                            result = "0",
                            pageForm = if (isNative) "Native" else "Lynx",
                            isSetPassword = ""
                        )
                    }

                    override fun onEntranceResult(result: String) {
                        if (isNative) {
                            // The loading shown before the bind process is hidden once its
                            // entrance reports back.
                            CJSignLoading.hideLoading()
                        }
                    }

                    override fun onBindCardResult(
                        dataResult: JSONObject?,
                        bizOrderNo: String?,
                        bindCardInfo: JSONObject?
                    ) {
                        callback?.invoke(dataResult)
                        dataResult ?: return
                        // Success means a non-empty bank_card_id, or a native flow with
                        // bind_card_result 0. For example, a Lynx flow with an empty bank_card_id
                        // and bind_card_result 0 counts as failure.
                        val isBindSuc =
                            dataResult.optString("bank_card_id").isNotEmpty() || isNative && bindCardInfo?.optInt(
                                "bind_card_result"
                            ) == 0
                        val isCancelSetPwd = bindCardInfo?.optInt("is_cancel_set_password") == 1
                        if (isBindSuc) {
                            val reportParams = JSONObject()
                            bindCardInfo?.let {
                                // Falls back to cardbind_token when token is empty.
                                reportParams.safePut("token",
                                    it.optString("token").ifEmpty {
                                        bindCardInfo.optString("cardbind_token")
                                    }
                                )
                            }
                            // Re-queries with BIND_CARD and then re-enters gotoSetPwd. Query
                            // errors in this scene are ignored by handleQueryError, so a failed
                            // re-query ends the flow without a dialog.
                            querySignInfo(
                                false,
                                SignQueryScene.BIND_CARD,
                                true,
                                reportParams
                            ) {
                                gotoSetPwd()
                            }
                        }
                        logger.uploadBindCardResult(
                            result = if (isBindSuc) "1" else "0",
                            pageForm = if (isNative) "Native" else "Lynx",
                            isSetPassword = if (isCancelSetPwd) "1" else "0"
                        )
                    }
                }
            )
        } else
            if (isNative) {
                CJSignLoading.hideLoading()
            }
    }

    /**
     * isSilent and isNeedUpdate are not read. Whether the result updates the page or rebuilds it
     * comes only from the scene, and the callback runs only on an OK response.
     */
    private fun querySignInfo(
        isSilent: Boolean,
        scene: SignQueryScene,
        isNeedUpdate: Boolean,
        data: JSONObject?,
        callback: (() -> Unit)?
    ) {
        loading.showLoading(false)
        // BIND_CARD, CREDIT_SIGN_BIND_CARD and CREDIT_SIGN_SET_PWD re-queries only refresh the
        // page; every other scene takes the full path.
        val isUpdate = listOf(SignQueryScene.BIND_CARD, SignQueryScene.CREDIT_SIGN_BIND_CARD, SignQueryScene.CREDIT_SIGN_SET_PWD).contains(scene)
        // data travels as extra request params, for example the token returned by bind card or set
        // password.
        counterModel.signInfoQuery(outerPayBean, object : ICJPayNetWorkCallback<CJPaySignInfoQueryResponse> {
            override fun onSuccess(data: CJPaySignInfoQueryResponse?) {
                CJSignLoading.hideLoading()
                if (data?.isResponseOK() == true) {
                    handleSignInfo(
                        isUpdate = isUpdate,
                        response = data,
                        scene = scene
                    )
                    callback?.invoke()
                } else {
                    handleQueryError(scene, data?.code, data?.msg)
                }
            }

            override fun onFailure(code: String?, msg: String?) {
                CJSignLoading.hideLoading()
                handleQueryError(scene, code, msg)
            }
        }, data, false)
    }

    /**
     * The update path stores the response, redraws with SCENE_UPDATE and logs the page open. It
     * skips the host info update, the sign action notice and the query result log done by the full
     * path.
     */
    private fun handleSignInfo(isUpdate : Boolean, response: CJPaySignInfoQueryResponse, scene: SignQueryScene) {
        logger.signInfoResponse = response
        if (isUpdate) {
            this.signInfoResponse = response
            handlePageScene(SignPageScene.SCENE_UPDATE)
            logger.uploadStdWithholdOpenPage(pageState?.selectedAsset, "a24331.b353402.c0.d0")
            return
        }
        this.signInfoResponse = response
        // Host info takes its app and merchant ids from the response before the logger and later
        // requests use it.
        hostInfo?.appId = response.merchant_info.app_id
        hostInfo?.merchantId = response.merchant_info.merchant_id
        loading.sdkShowInfo = response.sdk_show_info?.toString()
        logger.hostInfo = hostInfo
        // The sign action gets the masked mobile, empty when absent, before the page is built.
        signAction.onQueryFinish(signInfoResponse?.user_info?.account_mobile_mask ?: "", true)
        // FIRST builds the page; any other non-update scene only refreshes the existing one.
        if (scene == SignQueryScene.FIRST) {
            handlePageScene(SignPageScene.SCENE_INIT)
        } else {
            handlePageScene(SignPageScene.SCENE_UPDATE)
        }
        logger.uploadSignQueryResult(
            response.code,
            response.msg
        )
        logger.uploadStdWithholdOpenPage(pageState?.selectedAsset, "a24331.b353402.c0.d0")
    }

    /**
     * In the BIND_CARD scene errors are dropped. Other scenes report failure to the sign action
     * and show a single-button dialog with the server message or a fallback string. The last
     * argument says whether an earlier response exists.
     */
    private fun handleQueryError(scene: SignQueryScene, code: String?, msg: String?) {
        if (scene == SignQueryScene.BIND_CARD) {
            return
        }
        signAction.onQueryFinish("", false)
        val errorMsg = if (msg.isNullOrEmpty()) {
            activity.getString(1174930098)
        } else {
            msg
        }
        outerPayService?.showSingleBtnErrorDialog(activity, outerPayBean?.callbackId ?: 0, errorMsg, null, signInfoResponse != null)
        logger.uploadSignQueryResult(code, msg)
    }

    private fun showErrorToast(code: String?, msg: String?) {
        // A failed sign result is logged with an empty status and missing code or message as empty
        // strings.
        logger.uploadSignResult("", code ?: "", msg ?: "", false)
        val toastMsg = if (msg.isNullOrEmpty()) {
            this.activity.getString(1174930095)
        } else {
            msg
        }
        CJPayBasicUtils.displayToast(activity, toastMsg)
    }

    companion object {
        /**
         * Reaches the wrapper's private state through the explicit parameter. It builds the
         * confirm request from the selected asset, the retain state and the stored response, then
         * routes the reply to a result page or a toast.
         */
        private fun doSignConfirm(
            wrapper: CJSignOnlyStdWrapper,
            info: AssetInfo?
        ) {
            wrapper.loading.showLoading(false)
            val preferenceArray = JSONArray()
            // The asset's meta info becomes the only preferred asset entry, and only when it
            // parses to a JSON object.
            val originMeta = CJPayJsonParser.toJsonObject(info?.asset_meta_info)
            if (originMeta != null) {
                preferenceArray.put(originMeta)
            }
            // is_retained is the negation of isDiffTradeNo for the MD5 of the trade number.
            val retainNo = CJPayEncryptHelper.md5Encrypt(wrapper.tradeNo)
            val diffTradeNo = CJPayRetainUtils.isDiffTradeNo(retainNo)
            val isRetained = !diffTradeNo
            val userRetainInfo = JSONObject().apply {
                safePut("is_retained", isRetained)
                safePut("retain_type", wrapper.signInfoResponse?.retain_info_v2?.unput_pwd_retain_info?.type)
                // retain_valid is true unless a retain process exists and has already shown its
                // dialog; a null retain process counts as valid.
                val retain_valid = !(wrapper.retainProcess?.hasShownRetain ?: false)
                safePut("retain_valid", retain_valid)
            }
            val extParams = JSONObject().apply {
                safePut("verify_token", "")
                safePut("has_add_card", false)
                safePut("user_retain_info", userRetainInfo)
                safePut("specified_sort_assets", preferenceArray)
                safePut("pre_entrustweb_id", wrapper.signInfoResponse?.pre_entrustweb_id ?: "")
            }
            // With no host info, the safe call yields null and toString turns it into the string
            // "null".
            val riskInfo = wrapper.outerPayBean?.hostInfo?.getRiskInfoParams()?.safeToJson().toString()
            wrapper.counterModel.signConfirm(object : ICJPayNetWorkCallback<CJPaySignConfirmResponse> {
                override fun onSuccess(data: CJPaySignConfirmResponse?) {
                    CJSignLoading.hideLoading()
                    if (data?.isResponseOK() == true) {
                        // SUCCESS maps to 0, FAIL to 102, PROCESSING to 101 and any other status
                        // to 104.
                        val resultCode = when(data.sign_status) {
                            "SUCCESS" -> 0
                            "FAIL" -> 102
                            "PROCESSING" -> 101
                            else -> 104
                        }
                        // The code is set before any result page opens, so it is in place
                        // whichever page the user closes.
                        CJPayCallBackCenter.getInstance().setResultCode(resultCode)
                        val useLynx = CJPayOuterLynxUtils.isLynxAvailable() && data.lynx_url.isNotEmpty()

                        // The Lynx page is used only for SUCCESS with a non-empty URL and Lynx
                        // available; every other OK reply gets the native complete page.
                        if (useLynx && "SUCCESS" == data.sign_status) {
                            // Promotion info is stored under this key for the Lynx page to read.
                            CJHybridSharedStorageUtils.getCacheDataMap()["CJPayCJOrderResultResponse"] =
                                data.voucher_promotion_put_info
                            CJPayH5LynxUtil.openLynxPageWithCallback(
                                wrapper.activity, data.lynx_url, wrapper.hostInfo,
                                object : IGeneralPay.IGeneralPayCallback {
                                    override fun onResult(
                                        status: Int,
                                        callbackResult: String?,
                                        message: String?
                                    ) {
                                        // Signing finishes with the mapped code whatever status
                                        // the Lynx page reports.
                                        wrapper.signAction.onSignFinish(resultCode)
                                    }
                                })
                        } else {
                            // Signing finishes only when the native page's close callback fires.
                            val result = CJSignHelper.toSignResultPageBean(data)
                            CJPaySignCompletePage(
                                result, wrapper.activity,
                                theme = 2131886335,
                                modalPluginShow = false,
                                closeCallBackListener = {
                                    wrapper.signAction.onSignFinish(resultCode)
                                },
                                wrapper.logger.pageEventTracker
                            ).showSafely(wrapper.activity)
                        }
                        // Logged as successful whenever the response is OK, including FAIL and
                        // PROCESSING statuses.
                        wrapper.logger.uploadSignResult(
                            status = data.sign_status,
                            code = data.code,
                            msg = data.msg,
                            isSuccess = true
                        )
                    } else {
                        // A non-OK reply or a network failure only shows a toast, so the user
                        // stays on the page and can retry.
                        wrapper.showErrorToast(data?.code, data?.msg)
                    }
                }

                override fun onFailure(code: String?, msg: String?) {
                    CJSignLoading.hideLoading()
                    wrapper.showErrorToast(code, msg)
                }
            }, wrapper.signInfoResponse?.merchant_info?.app_id ?: "", wrapper.signInfoResponse?.merchant_info?.merchant_id ?: "", riskInfo, extParams)
        }
    }
}
