/*
 * Runs one signing flow inside a host container, from the first sign-info result to the final
 * result page. The shown query response builds a page state and page UI. From the page, the user
 * can pick an asset, bind a new card, set a password or pass verification, and each of these ends
 * in a sign-confirm request. A confirm that reports PROCESSING can start a heartbeat that polls
 * the sign result. Every outcome ends in showResultPage, which sets the callback result code and
 * reports completion to signAction. queryResponse, pageState and confirmResponse are shared by all
 * steps, and onSignInfoResult has to run first, because until then they are null and most steps do
 * nothing.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.os.Handler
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
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.data.CJPayRetainUtils
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignResultPageBean
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignResultQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignCompletePage
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJRequestLiveHeart
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignManager
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.android.ttcjpaysdk.thirdparty.utils.ExperimentHelper
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ties the signing page to network calls, bind-card, verify and Lynx services. signAction receives
 * the query-finished and sign-finished events, and signLogger receives every tracking upload.
 */
class CJAPSignStdWrapper(
    val contentView: ViewGroup,
    val activity: Activity,
    val outerPayBean: CJOuterPayBean?,
    val hostInfo: CJPayHostInfo?,
    signAction: CJSignManager
) : AbsCJSignWrapper(contentView) {

    /**
     * Kept under the ISignAction interface type, so only onQueryFinish and onSignFinish are used
     * on it here.
     */
    val signAction: AbsCJSignWrapper.ISignAction = signAction

    val counterModel = CJPayOuterBDPayCounterModel()

    /**
     * Each step of the flow reports through this one logger. handleSignInfoResponse later fills in
     * its hostInfo and signInfoResponse.
     */
    val signLogger = CJPaySignOnlyLogger(hostInfo, outerPayBean, null)

    /**
     * Set once in init from the second value of the sign parameter pair. It is used for the retain
     * process and, hashed with MD5, for the retain check in requestSignConfirm.
     */
    var tradeNo = ""

    /**
     * Stays null until refreshPage(SCENE_INIT) runs on the first query result, so earlier refresh
     * calls change nothing on screen.
     */
    var pageUI: CJAPSignStdPageUI? = null

    /**
     * Created alongside pageUI. It holds the selected asset that confirm, logging and the retain
     * process read.
     */
    var pageState: CJSignPageState? = null

    /**
     * Latest sign-info response. Every later request takes its merchant ids, URLs, verify info and
     * retain info from here.
     */
    var queryResponse: CJPaySignInfoQueryResponse? = null

    /**
     * Stored only when a confirm answer is OK. Polling falls back to it when no usable sign-result
     * answer arrives.
     */
    var confirmResponse: CJPaySignConfirmResponse? = null

    /**
     * Shown through this instance but hidden through the static CJSignLoading.hideLoading(), so
     * any step can close it.
     */
    val loading = CJSignLoading(activity)

    val outerPayService: IOuterPayService? =
        CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java) as IOuterPayService?

    val retainProcess = lazy {
        // A lazy block runs only once, so the retain process is bound to the pageState and tradeNo
        // current at first access. When pageState is still null at that point, the cached value is
        // null.
        pageState?.let {
            CJSignRetainProcess(
                activity,
                CJSignRetainProcess.RetainCnf(it, signLogger, tradeNo, object : CJSignRetainProcess.IRetainAction {
                    // Cancelling the retain dialog passes the back press on to the activity.
                    override fun onCancel() {
                        activity.onBackPressed()
                    }

                    // Confirming in the retain dialog goes through the same check-again step as
                    // the next button before signing continues.
                    override fun onConfirm() {
                        checkAgainProcess.value.realShow {
                            gotoSignOrSetPwd()
                        }
                    }

                    override fun onClose() {
                    }
                })
            )
        }
    }

    /**
     * Also lazy, so it captures pageState as it is at first use. That use happens in the page
     * actions, after the page is built.
     */
    val checkAgainProcess = lazy {
        CJCheckAgainProcess(
            activity,
            CJCheckAgainProcess.CheckAgainCnf(pageState, signLogger)
        )
    }

    /**
     * Callbacks from the page UI. Back and finish are ignored here; the next button and asset
     * selection drive the flow.
     */
    val pageUIAction = object : CJSignContract.IAction {
        override fun onBack() {
        }

        override fun onFinish() {
        }

        // The next button first shows the check-again process. realShow runs gotoSignOrSetPwd as
        // its continuation.
        override fun onNext() {
            checkAgainProcess.value.realShow {
                gotoSignOrSetPwd()
            }
        }

        override fun onAssetSelected(assetInfo: AssetInfo?) {
            val isNewCard = assetInfo?.isNewCard()
            // isNewCard is a nullable Boolean, so a null assetInfo counts as not a new card and
            // takes the else branch.
            if (isNewCard != null && isNewCard) {
                // a new card is chosen: bind it first, then refresh the page
                checkAgainProcess.value.realShow {
                    gotoBindCard {
                        if (it != null) {
                            // The bind-card callback fires before querySignInfo refreshes the
                            // data, so this refresh uses the old queryResponse. The query then
                            // refreshes the page again.
                            pageUI?.refreshPage(SignPageScene.SCENE_BIND_CARD)
                        }
                    }
                    signLogger.uploadGoBindCard("切卡页")
                }
            } else {
                // An existing asset becomes the selection both in the page state and, through
                // markChosenAsset, in queryResponse. Then the page redraws for the method change.
                pageState?.selectedAsset = assetInfo
                CJSignHelper.markChosenAsset(assetInfo, queryResponse)
                pageUI?.refreshPage(SignPageScene.SCENE_CHANGE_METHOD)
            }
        }
    }

    /**
     * Reads tradeNo before any request is made, and gives the logger this wrapper's root view as
     * its page view.
     */
    init {
        tradeNo = CJSignHelper.getSignParamPair(outerPayBean).second
        signLogger.pageView = rootView
    }

    companion object {}

    override fun onSignAction() {
        signLogger.bindBtmToView()
    }

    /**
     * Returns the retain dialog's answer when a retain process exists. Otherwise it returns false,
     * so the host handles the back press itself.
     */
    override fun onBackPressed(): Boolean {
        retainProcess.value?.showSignRetain()?.let {
            return it
        }
        return false
    }

    /**
     * Picks the next step from the sign information: bind a card, set a password, or go on to
     * verification. The bind-card and set-password paths re-query the sign info and then come back
     * here or to verification, so one run can pass through this method several times.
     */
    fun gotoSignOrSetPwd() {
        if (queryResponse?.sign_information?.isBindCard() == true) {
            gotoBindCard()
            signLogger.uploadGoBindCard("立即签约")
        } else if (queryResponse?.sign_information?.isSetPwd() == true) {
            signLogger.uploadStartSetPwd()
            val addPwdUrl = queryResponse?.user_info?.add_pwd_url
            // Opens the add-password page only when a URL is present and the context is an
            // Activity. Otherwise it only logs an error, and the flow stops here.
            if (!addPwdUrl.isNullOrEmpty() && getContext() is Activity) {
                CJPayH5LynxUtil.openLynxPageWithCallback(
                    getContext() as Activity,
                    addPwdUrl,
                    hostInfo,
                    object : IGeneralPay.IGeneralPayCallback {
                        override fun onResult(code: Int, result: String?, extra: String?) {
                            try {
                                // A null or non-JSON result throws inside the try, and the catch
                                // ends the callback without any toast or log.
                                val resultJson = JSONObject(result)
                                val resultCode = resultJson.optInt("code")
                                val isCancelPay = resultJson.optInt("is_cancel_pay")
                                // When is_cancel_pay is 1, the user left the page, so nothing is
                                // shown or logged.
                                if (isCancelPay != 1) {
                                    if (resultCode == 1) {
                                        val data = JSONObject()
                                        data.safePut("token", resultJson.optString("token"))
                                        // On code 1, the returned token is sent with a
                                        // CREDIT_SIGN_SET_PWD query. That scene only refreshes the
                                        // page, and verification starts after the refreshed data
                                        // arrives.
                                        querySignInfo(
                                            false,
                                            SignQueryScene.CREDIT_SIGN_SET_PWD,
                                            true,
                                            data
                                        ) {
                                            startDyVerify()
                                        }
                                    } else {
                                        CJPayBasicUtils.displayToast(getContext(), activity.getString(1174930451))
                                    }
                                    // Logs the raw result code. Success is true only for code 1:
                                    // code 1 logs ("1", true), and code 0 logs ("0", false) after
                                    // the toast.
                                    signLogger.uploadSetPwdResult(resultCode.toString(), resultCode == 1)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                )
            } else {
                CJLogger.e(
                    "CJAPSignStdWrapper",
                    "gotoSetPwd error, add_pwd_url is empty"
                )
            }
        } else {
            startDyVerify()
        }
    }

    /**
     * Verification is needed only when risk_verify_info carries a non-empty verify token. A
     * missing token, or a missing risk_verify_info, goes straight to requestSignConfirm with the
     * selected asset.
     */
    fun startDyVerify() {
        var verifyToken = ""
        var verifyId = ""
        queryResponse?.risk_verify_info?.let {
            verifyToken = it.verify_token.orEmpty()
            verifyId = it.verify_id.orEmpty()
        }
        if (verifyToken.isEmpty()) {
            requestSignConfirm(pageState?.selectedAsset)
        } else {
            signLogger.uploadStartVerify()
            val customizedConfig = CustomizedConfig()
            // The log parameters use the sign parameter pair as key and value, plus the merchant
            // id and the response's trace params.
            val tradeNoPair = CJSignHelper.getSignParamPair(outerPayBean)
            val logParams = JSONObject()
            logParams.safePut(
                tradeNoPair.first,
                tradeNoPair.second
            )
            logParams.safePut("merchant_id", queryResponse?.merchant_info?.merchant_id)
            logParams.safePutAll(queryResponse?.trace_params)
            customizedConfig.logParams = logParams
            val dyVerifyService =
                CJPayServiceManager.getInstance()
                    .getIService(ICJPayDyVerifyService::class.java) as? ICJPayDyVerifyService
            // When the verify service isn't registered, the safe call skips verification, and no
            // confirm is sent.
            dyVerifyService?.startVerify(
                activity, verifyId, verifyToken,
                object : ICJPayDyVerifyService.IDyVerifyCallback {
                    override fun onResult(
                        code: Int,
                        msg: String,
                        curVerifyProduct: String,
                        status_change_info: String?
                    ) {
                        // Only the SUCCESS code, when it is non-null, leads to a confirm. Any
                        // other code ends the callback with no action or message.
                        val successCode = DyVerifyResultCode.SUCCESS.first
                        if (successCode != null && code == successCode) {
                            requestSignConfirm(pageState?.selectedAsset)
                        }
                    }
                },
                customizedConfig
            )
        }
    }

    /**
     * Entry point for the first sign-info result. It uses the FIRST scene, which builds the page
     * instead of refreshing it.
     */
    override fun onSignInfoResult(response: CJPaySignInfoQueryResponse) {
        handleSignInfoResponse(false, response, SignQueryScene.FIRST)
    }

    /**
     * Shows the result page straight from a confirm response, then logs its status, code and
     * message with the selected asset.
     */
    fun handleSignConfirmResult(response: CJPaySignConfirmResponse) {
        val signStatus = response.sign_status
        val lynxUrl = response.lynx_url
        val voucherPromotionPutInfo = response.voucher_promotion_put_info
        showResultPage(
            signStatus,
            lynxUrl,
            voucherPromotionPutInfo,
            CJSignHelper.toSignResultPageBean(response)
        )

        signLogger.stdUploadSignResult(
            response.sign_status,
            response.code,
            response.msg,
            pageState?.selectedAsset
        )
    }

    /**
     * Polling's counterpart to handleSignConfirmResult. It copies the query fields into a result
     * bean by hand, then shows and logs the result in the same way.
     */
    fun handleSignResultQuery(response: CJSignResultQueryResponse) {
        val signStatus = response.sign_status
        val lynxUrl = response.lynx_url
        val voucherPromotionPutInfo = response.voucher_promotion_put_info
        val resultBean = CJSignResultPageBean().apply {
            sign_status = response.sign_status
            sign_status_desc = response.sign_status_desc
            sign_result_desc = response.sign_result_desc
            button_text = response.button_text
            icon = response.icon
            background_url = response.background_url
            trace_params = response.trace_params
        }
        showResultPage(signStatus, lynxUrl, voucherPromotionPutInfo, resultBean)
        signLogger.stdUploadSignResult(
            response.sign_status,
            response.code,
            response.msg,
            pageState?.selectedAsset
        )
    }

    /**
     * Only SCENE_INIT creates pageState and pageUI. Every scene then copies the current
     * queryResponse into the UI's page state and re-matches the selected asset against the new
     * data before redrawing.
     */
    fun refreshPage(scene: SignPageScene) {
        when (scene) {
            SignPageScene.SCENE_INIT -> {
                queryResponse?.let {
                    // The first selected asset is the one the response marks as chosen, found by
                    // findChosenAssetInfo.
                    pageState = CJSignPageState(CJSignHelper.findChosenAssetInfo(it), it)
                    pageUI = CJAPSignStdPageUI(
                        contentView,
                        activity,
                        signLogger,
                        pageUIAction,
                        pageState!!
                    )
                    // A non-blocking popup in the response is shown only when the page is first
                    // built.
                    it.non_blocking_popup?.let { buttonInfo ->
                        pageUI?.showNonBlockingPopup(buttonInfo)
                    }
                }
            }

            else -> {
            }
        }
        queryResponse?.let {
            pageUI?.pageState?.apply {
                signInfoBean = it
                // Re-matching keeps the previously chosen asset after a refresh, using
                // findMatchingAssetInfo against the new response.
                selectedAsset = CJSignHelper.findMatchingAssetInfo(selectedAsset, it)
            }
        }
        pageUI?.refreshPage(scene)
    }

    /**
     * Starts the bind-card service for signing. The optional callback gets the bind-card info
     * before the sign info is re-queried.
     */
    fun gotoBindCard(callback: ((JSONObject?) -> Unit)? = null) {
        // Lynx versus native is read once here. Only the native flow shows the loading here and
        // hides it on entrance or when the service is missing.
        val isNativeBindCard = ExperimentHelper.isLynxBindCardEnabled(null).not()
        if (isNativeBindCard) {
            loading.showLoading(true)
        }
        val bindCardService = CJPayServiceManager.getInstance()
            .getIService(ICJPayNormalBindCardService::class.java)
                as? ICJPayNormalBindCardService
        if (bindCardService != null) {
            val bindCardBean = NormalBindCardBean().apply {
                needAuthGuide = false
                bizOrderType = "card_sign"
                bindSourceType = 10
                type = ICJPayNormalBindCardService.SourceType.SignAndPayIndependentBindCard
            }
            // A local CJPayHostInfo, separate from the class's hostInfo, built from the merchant
            // ids in queryResponse with empty strings as fallback.
            val hostInfo = CJPayHostInfo().apply {
                merchantId = queryResponse?.merchant_info?.merchant_id ?: ""
                appId = queryResponse?.merchant_info?.app_id ?: ""
            }
            bindCardBean.hostInfoJSON = CJPayHostInfo.toJson(hostInfo)
            bindCardBean.isFront = true
            bindCardBean.source = "sign"
            bindCardBean.lynxBindCardSchema = queryResponse?.user_info?.bind_url
            bindCardService.startBindCardProcess(activity,
                ICJPayNormalBindCardService.BindCardType.TYPE_SIGN, bindCardBean,
                object : INormalBindCardCallback {
                    // Evaluated again by the service, and reports both experiment flags to the
                    // logger as 1 or 0.
                    override fun useNativeProcess(): Boolean {
                        return !ExperimentHelper.isLynxBindCardEnabled { firstFlag, secondFlag ->
                            signLogger.uploadBindCardMonitor(
                                if (firstFlag) 1 else 0,
                                if (secondFlag) 1 else 0
                            )
                        }
                    }

                    // The loading shown at the start of a native bind card is closed once the
                    // bind-card entrance reports back.
                    override fun onEntranceResult(result: String) {
                        if (isNativeBindCard) {
                            CJSignLoading.hideLoading()
                        }
                    }

                    // A cancel is logged as result "0" with the flow type and an empty
                    // set-password flag.
                    override fun onBindCardCancel(cancelReason: String?) {
                        signLogger.uploadBindCardResult(
                            "0",
                            if (isNativeBindCard) "Native" else "Lynx",
                            ""
                        )
                    }

                    override fun onBindCardResult(
                        bindCardInfo: JSONObject?,
                        bizOrderNo: String?,
                        bizExtraParams: JSONObject?
                    ) {
                        // The callback receives the info even when it is null, but the success
                        // check, the re-query and the result log run only for non-null info.
                        callback?.invoke(bindCardInfo)
                        if (bindCardInfo != null) {
                            val cardId = bindCardInfo.optString("bank_card_id")
                            val bindCardResult = bizExtraParams?.optInt("bind_card_result")
                            // Success means a non-empty bank_card_id, or, in the native flow,
                            // bind_card_result 0. A native result with an empty card id and
                            // bind_card_result 0 counts as success; a Lynx result with the same
                            // values does not.
                            val isSuccess =
                                (cardId.isNotEmpty() || (isNativeBindCard && bindCardResult == 0))
                            val isCancelSetPwd =
                                bizExtraParams != null && bizExtraParams.optInt("is_cancel_set_password") == 1
                            if (isSuccess) {
                                val data = JSONObject().apply {
                                    // The token comes from token or, when that is empty, from
                                    // cardbind_token. Without bizExtraParams the query is sent
                                    // with an empty object.
                                    bizExtraParams?.let { extraParams ->
                                        val token = extraParams.optString("token")
                                        safePut("token", token.ifEmpty {
                                            extraParams.optString("cardbind_token")
                                        })
                                    }
                                }

                                // BIND_CARD is a refresh scene, so the page updates in place.
                                // After that, gotoSignOrSetPwd runs again, now possibly reaching
                                // password setup or verification. A failed query in this scene is
                                // silent.
                                querySignInfo(
                                    false,
                                    SignQueryScene.BIND_CARD,
                                    true,
                                    data
                                ) {
                                    gotoSignOrSetPwd()
                                }
                            }
                            // Logs success as "1" or "0", the flow type, and whether setting the
                            // password was cancelled.
                            signLogger.uploadBindCardResult(
                                if (isSuccess) "1" else "0",
                                if (isNativeBindCard) "Native" else "Lynx",
                                if (isCancelSetPwd) "1" else "0"
                            )
                        }
                    }
                })
        } else {
            if (isNativeBindCard) {
                CJSignLoading.hideLoading()
            }
        }
    }

    /**
     * Closes the loading and toasts the message, or a built-in string when msg is null or empty.
     * It then logs a result with an empty status and empty-string fallbacks for code and message.
     */
    fun showErrorToast(code: String?, msg: String?) {
        CJSignLoading.hideLoading()
        var toastMsg = msg
        if (toastMsg == null || toastMsg.isEmpty()) {
            toastMsg = activity.getString(1174930095)
        }
        CJPayBasicUtils.displayToast(activity, toastMsg)

        signLogger.stdUploadSignResult(
            "",
            code ?: "",
            msg ?: "",
            pageState?.selectedAsset
        )
    }

    /**
     * Sends the sign confirm with the selected asset's meta info and retain info. A PROCESSING
     * answer that asks for a query starts polling. Any other OK answer shows the result page, and
     * errors and failures end in showErrorToast.
     */
    fun requestSignConfirm(assetInfo: AssetInfo?) {
        loading.showLoading(false)

        // A null asset, or meta info that can't be turned into JSON, leaves specified_sort_assets
        // as an empty array.
        val assets = JSONArray()
        CJPayJsonParser.toJsonObject(assetInfo?.asset_meta_info)?.let {
            assets.put(it)
        }

        // Counts as retained when CJPayRetainUtils does not see the MD5 of tradeNo as a different
        // trade number.
        val isRetained =
            CJPayRetainUtils.isDiffTradeNo(CJPayEncryptHelper.md5Encrypt(tradeNo)).not()
        val retainInfo = JSONObject().apply {
            safePut("is_retained", isRetained)
            safePut(
                "retain_type",
                queryResponse
                    ?.retain_info_v2
                    ?.unput_pwd_retain_info
                    ?.type
            )
            // Reading retainProcess.value here may create the lazy retain process for the first
            // time. retain_valid is false only after a retain dialog has been shown.
            safePut("retain_valid", !(retainProcess.value?.hasShownRetain == true))
        }
        val bizContent = JSONObject().apply {
            safePut("verify_token", "")
            safePut("has_add_card", false)
            safePut("user_retain_info", retainInfo)
            safePut("specified_sort_assets", assets)
            safePut("pre_entrustweb_id", queryResponse?.pre_entrustweb_id ?: "")
        }
        val riskInfo = outerPayBean?.hostInfo?.getRiskInfoParams()?.safeToJson().toString()
        val appId: String = queryResponse?.merchant_info?.app_id ?: ""
        val merchantId: String = queryResponse?.merchant_info?.merchant_id ?: ""
        counterModel.signConfirm(
            object : ICJPayNetWorkCallback<Any> {
                override fun onSuccess(t: Any?) {
                    val response = t as? CJPaySignConfirmResponse
                    if (response != null && response.isResponseOK()) {
                        confirmResponse = response
                        // PROCESSING together with needQuery switches to polling. Any other OK
                        // status is shown at once below.
                        if (response.sign_status == "PROCESSING"
                            && response.next_action?.needQuery() == true
                        ) {
                            val nextAction = response.next_action
                            if (nextAction == null) {
                                CJSignLoading.hideLoading()
                                return
                            }
                            CJLoading.getInstance().showDialogViewLoading(
                                loading.context,
                                scene = ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_REUSE_AND_UPDATE,
                                loadingPrompt = nextAction.load_prompt
                            )
                            // The poll callback must reach the heartbeat that is still being
                            // built, so it reads it through this reference, which is filled in
                            // before the first post.
                            val requestHeart = Ref.ObjectRef<CJRequestLiveHeart>()
                            // Defaults to 5 polls. A query_times of "3" gives 3; a missing or
                            // non-numeric value keeps 5.
                            var queryTime: Int = 5
                            var queryInterval: Long? = null
                            nextAction.query_times?.toIntOrNull()?.let {
                                queryTime = it
                            }
                            // A parseable query_interval overrides the heartbeat's interval.
                            // Otherwise the heartbeat keeps its own default.
                            nextAction.query_interval?.toLongOrNull()?.let {
                                queryInterval = it
                            }
                            // Each heartbeat tick posts one query_sign_result request for the same
                            // pre_entrustweb_id. Risk info and merchant ids are read again on
                            // every tick.
                            val liveHeart = CJRequestLiveHeart(
                                queryTime
                            ) {
                                val bizContentQuery = JSONObject().apply {
                                    safePut(
                                        "pre_entrustweb_id",
                                        queryResponse?.pre_entrustweb_id ?: ""
                                    )
                                }
                                val queryRiskInfo =
                                    outerPayBean?.hostInfo?.getRiskInfoParams()?.safeToJson()
                                        .toString()
                                val appId = queryResponse?.merchant_info?.app_id ?: ""
                                val merchantId =
                                    queryResponse?.merchant_info?.merchant_id ?: ""
                                val signQueryUrl = CJPayParamsUtils.getHttpUrl(
                                    "bytepay.agreement_auth.query_sign_result",
                                    CJPayParamsUtils.HostAPI.BDPAY
                                )
                                val signQueryParams = CJPayParamsUtils.getHttpData(
                                    "bytepay.agreement_auth.query_sign_result",
                                    bizContentQuery.toString(),
                                    appId, merchantId
                                )
                                // Risk info is added to the form data after getHttpData builds it.
                                signQueryParams["risk_info"] = queryRiskInfo
                                CJPayNetworkManager.postForm(
                                    signQueryUrl, signQueryParams,
                                    CJPayParamsUtils.getNetHeaderData(
                                        signQueryUrl,
                                        "bytepay.agreement_auth.query_sign_result",
                                        emptyMap()
                                    ),
                                    object : ICJPayNetWorkCallback<CJSignResultQueryResponse> {
                                        override fun onSuccess(t: CJSignResultQueryResponse?) {
                                            val response =
                                                t as? CJSignResultQueryResponse
                                            // Only an OK response with SUCCESS stops the heartbeat
                                            // before showing the result; any other answer waits
                                            // for the next poll, and the last one is shown once
                                            // the polls run out.
                                            if (response != null && response.isResponseOK()
                                                && response.sign_status == "SUCCESS"
                                            ) {
                                                requestHeart.element?.stop()
                                                CJSignLoading.hideLoading()
                                                handleSignResultQuery(response)
                                            } else if (requestHeart.element?.scheduleNext() == true) {
                                                CJSignLoading.hideLoading()
                                                if (response?.isResponseOK() ==
                                                    true
                                                ) {
                                                    handleSignResultQuery(response)
                                                } else {
                                                    confirmResponse?.let { confirmResponse ->
                                                        handleSignConfirmResult(confirmResponse)
                                                    }
                                                }
                                            }
                                        }

                                        override fun onFailure(code: String?, msg: String?) {
                                            // A failed poll waits for the next one; when the polls
                                            // run out, the confirm's own result is shown.
                                            if (requestHeart.element?.scheduleNext() != true) {
                                                return
                                            }
                                            CJSignLoading.hideLoading()
                                            confirmResponse?.let { confirmResponse ->
                                                handleSignConfirmResult(confirmResponse)
                                            }
                                        }
                                    }
                                )
                            }
                            queryInterval?.let {
                                liveHeart.intervalMillis = it
                            }
                            // Must be set before the post below. Otherwise the first callback
                            // would find a null element and could neither stop nor schedule.
                            requestHeart.element = liveHeart
                            // start polling the sign result
                            synchronized(liveHeart) {
                                // Marks the heartbeat alive and posts it to its handler under its
                                // own lock, which starts the first poll.
                                liveHeart.alive.set(true)
                                (liveHeart.handler as Handler).post(liveHeart)
                            }
                            // Returns so that the immediate result display below is skipped while
                            // polling runs.
                            return
                        }
                        CJSignLoading.hideLoading()
                        handleSignConfirmResult(response)
                    } else {
                        // A non-OK or unparsed answer passes its code and message, possibly null,
                        // to the error toast.
                        val code = response?.code
                        val msg = response?.msg
                        showErrorToast(code, msg)
                    }
                }

                override fun onFailure(code: String?, msg: String?) {
                    showErrorToast(code, msg)
                }
            },
            appId, merchantId, riskInfo, bizContent
        )
    }

    /**
     * Reports a failed sign-info query. A BIND_CARD failure returns at once: no dialog, no log,
     * and no onQueryFinish.
     */
    fun handleQueryError(
        scene: SignQueryScene,
        httpCode: String?,
        msg: String?
    ) {
        if (scene == SignQueryScene.BIND_CARD) {
            return
        }
        signAction.onQueryFinish("", false)
        // Uses the server message unless it is null or empty, in which case a built-in string is
        // used.
        val errorMsg = msg.orEmpty().takeUnless { it.isEmpty() }
            ?: activity.getString(1174930098)
        // isPageShown tells the dialog whether sign info was ever loaded, meaning a page may
        // already be on screen.
        outerPayService?.showSingleBtnErrorDialog(
            activity, outerPayBean?.callbackId ?: 0, errorMsg,
            isPageShown = queryResponse != null
        )
        signLogger.uploadSignQueryResult(httpCode, msg)
    }

    /**
     * Stores the response and updates the page. A refresh does only that plus the page-view log. A
     * full load also updates hostInfo, the loading's sdkShowInfo, the logger and signAction, and
     * logs the query result.
     */
    fun handleSignInfoResponse(
        isRefresh: Boolean = false,
        response: CJPaySignInfoQueryResponse,
        scene: SignQueryScene
    ) {
        signLogger.signInfoResponse = response

        // The refresh path leaves hostInfo and the logger's host info unchanged and does not call
        // onQueryFinish again.
        if (isRefresh) {
            queryResponse = response
            refreshPage(SignPageScene.SCENE_UPDATE)
            signLogger.uploadStdWithholdOpenPage(
                pageState?.selectedAsset,
                "a24331.b353402.c0.d0"
            )
            return
        }

        queryResponse = response
        hostInfo?.apply {
            appId = response.merchant_info?.app_id
            merchantId = response.merchant_info?.merchant_id
        }

        loading.sdkShowInfo = response.sdk_show_info?.toString()
        signLogger.hostInfo = hostInfo
        // Reports the masked phone number, or an empty string, with success true.
        signAction.onQueryFinish(
            queryResponse?.user_info?.account_mobile_mask ?: "",
            true
        )
        // Only FIRST builds the page. Any other non-refresh scene refreshes a page that should
        // already exist.
        if (scene == SignQueryScene.FIRST) {
            refreshPage(SignPageScene.SCENE_INIT)
        } else {
            refreshPage(SignPageScene.SCENE_UPDATE)
        }
        signLogger.uploadSignQueryResult(response.code, response.msg)
        signLogger.uploadStdWithholdOpenPage(
            pageState?.selectedAsset,
            "a24331.b353402.c0.d0"
        )
    }

    /**
     * Maps the sign status to a callback result code, shows a Lynx or native result page, and
     * calls onSignFinish with that code when the page reports back.
     */
    fun showResultPage(
        status: String,
        lynxUrl: String,
        voucherPromotionPutInfo: String,
        resultBean: CJSignResultPageBean
    ) {
        // SUCCESS gives 0, PROCESSING 101 and FAIL 102. Any other status, including an empty one,
        // gives 104.
        val resultCode = when (status) {
            "SUCCESS" -> {
                0
            }

            "PROCESSING" -> {
                101
            }

            "FAIL" -> {
                102
            }

            else -> {
                104
            }
        }
        CJPayCallBackCenter.getInstance().setResultCode(resultCode)

        // The Lynx page is used only for SUCCESS with a non-empty URL and Lynx available. Every
        // other case falls back to the native complete page.
        if (CJPayOuterLynxUtils.isLynxAvailable() && lynxUrl.isNotEmpty()
            && "SUCCESS" == status
        ) {
            // Puts the voucher promotion info into shared hybrid storage before the Lynx page
            // opens.
            CJHybridSharedStorageUtils.getCacheDataMap()["CJPayCJOrderResultResponse"] =
                voucherPromotionPutInfo
            CJPayH5LynxUtil.openLynxPageWithCallback(activity, lynxUrl, hostInfo) { _, _, _ ->
                signAction.onSignFinish(resultCode)
            }
        } else {
            CJPaySignCompletePage(
                resultBean,
                activity,
                2131886335,
                false,
                {
                    signAction.onSignFinish(resultCode)
                },
                signLogger.pageEventTracker
            ).showSafely(activity)
        }
    }

    //scene: 判断查询签约信息的场景
    //extraParams:额外参数
    //callback:回调
    fun querySignInfo(
        refresh: Boolean = false,
        scene: SignQueryScene,
        updateSignInfo: Boolean = false,
        extraParams: JSONObject? = null,
        callback: (() -> Unit)? = null
    ) {
        // Shows the loading, then queries the sign info with the given extra params. The loading
        // is hidden in both callbacks. The callback runs only after an OK response has been
        // handled, and errors go to handleQueryError.
        loading.showLoading(false)

        // These three scenes count as refreshes. A successful response then updates the existing
        // page instead of building it or reporting the query as finished.
        val isRefreshScene = listOf(
            SignQueryScene.BIND_CARD,
            SignQueryScene.CREDIT_SIGN_BIND_CARD,
            SignQueryScene.CREDIT_SIGN_SET_PWD
        ).contains(scene)

        counterModel.signInfoQuery(outerPayBean, object : ICJPayNetWorkCallback<Any> {
            override fun onSuccess(t: Any?) {
                val response = t as? CJPaySignInfoQueryResponse
                CJSignLoading.hideLoading()
                if (response != null && response.isResponseOK()) {
                    handleSignInfoResponse(isRefreshScene, response, scene)
                    callback?.invoke()
                } else {
                    val code = response?.code
                    val msg = response?.msg
                    handleQueryError(scene, code, msg)
                }
            }

            override fun onFailure(code: String?, msg: String?) {
                CJSignLoading.hideLoading()
                handleQueryError(scene, code, msg)
            }
        }, extraParams, false)
    }
}
