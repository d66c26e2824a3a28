/*
 * Runs the sign-only flow on a plain vertical page. start() queries the sign info. Each answer is
 * stored in signInfoResponse and logger, copied into the host ids and bound to the views. The
 * bottom button walks the steps the stored answer demands: bind card, set password, real name for
 * credit signs, risk verify. It then confirms the sign through counterModel. Callback objects
 * outside this class call back into its public methods, for example the query, bind card, verify,
 * confirm and retain callbacks. Every exit passes through finishWith, which reports to
 * resultCallback at most once.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ktextension.safeToJson
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogUtil
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogShowPosition
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.thirdparty.utils.ExperimentHelper
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.api.account.CJHostLoginParams
import com.bytedance.caijing.sdk.infra.base.api.account.HostLoginResultCallback
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The sign-only page: queries the sign info for the bean's sign token, shows the agreement, and on
 * the bottom button runs the steps the answer asks for — bind a card, set a password, real name,
 * the tip dialog of button_info, risk verify — then confirms the sign and shows its result (the
 * Lynx result page, or the native complete page). [resultCallback] gets the result code (0 success,
 * 101 processing, 102 fail, 104 left or other) when the flow ends.
 */
class CJPaySignOnlyWrapper(
    val activity: Activity,
    val outerPayBean: CJOuterPayBean?,
    val resultCallback: (Int, String?) -> Unit,
) {
    /**
     * The scene decides what an answer does. FIRST makes the logger treat it as a first load,
     * binds the logger, reports the page open and may show the tip dialog. BIND_CARD makes a
     * failed query leave the page untouched.
     */
    enum class SignQueryScene {
        FIRST, BIND_CARD, CREDIT_SIGN_BIND_CARD, CREDIT_SIGN_SET_PWD, BUTTON_INFO_ACTION
    }

    /** Reports the page's voucher, retain and click events through the logger. */
    inner class EventReporter {
        /** [code]: "1" confirm, "0" close, "2" agreement text. */
        fun reportVoucherAction(code: String, extra: JSONObject?) {
            logger.uploadDiscountPageClick(code, null)
        }

        /** [code]: "0" close, "1" go on signing, "2" leave, "5" agreement text. */
        fun reportVoucherRetainAction(code: String, retained: Boolean) {
            logger.uploadRetainPageClick(code, retained)
        }

        fun reportClickEvent(buttonName: String, click: String, btmPoint: String?, autoFinish: Boolean) {
            logger.uploadWithholdOpenPageClick(buttonName, click, btmPoint, autoFinish)
        }
    }

    val context: Context get() = activity
    /**
     * Read once at construction. It is null when the bean or its host info is null, and then the
     * id updates and the Lynx pages get no host info.
     */
    val hostInfo: CJPayHostInfo? = outerPayBean?.hostInfo
    /** The host info the Lynx pages opened from here get. */
    val extraParams: CJPayHostInfo? get() = hostInfo
    val logger = CJPaySignOnlyLogger(hostInfo, outerPayBean, activity)
    val eventReporter = EventReporter()
    val counterModel = CJPayOuterBDPayCounterModel()

    var signInfoResponse: CJPaySignInfoQueryResponse? = null
    /** The step that asked for the risk verify. */
    val verifyScene = "sign"
    var paymentListDialog: Dialog? = null
    var voucherPanel: CJPayVoucherPanel? = null
    /**
     * Sent as user_retain_info.is_retained on confirm. Next to it, retain_valid is sent as the
     * inverse of retainFlag.
     */
    var voucherRetained = false
    /** The retain was shown once; leaving a second time ends the flow. */
    var retainFlag = false
    /**
     * Makes finishWith fire resultCallback at most once, however many exits race.
     */
    private var finished = false

    /**
     * The children stack in the order init adds them, from the back button at the top to the
     * bottom button at the end.
     */
    val rootView = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val backView = Button(activity).apply { text = "<" }
    val merchantView = TextView(activity)
    val serviceView = TextView(activity)
    val detailView = TextView(activity)
    val payMethodView = TextView(activity)
    val voucherView = TextView(activity)
    val voucherCard = CJPayVoucherComponent(activity)
    val accountIconView = ImageView(activity)
    val switchAccountIconView = ImageView(activity)
    val accountView = TextView(activity)
    val loginButton = Button(activity)
    val agreementView = TextView(activity)
    val bottomButton = LoadingButton(activity)

    init {
        listOf<View>(backView, merchantView, serviceView, detailView, payMethodView, voucherView, voucherCard, accountIconView,
            accountView, switchAccountIconView, loginButton, agreementView, bottomButton).forEach { rootView.addView(it) }
        // Each handler object holds this wrapper and calls back into it. Detail and login get
        // their own views, and the agreement handler gets the agreement text as it reads at click
        // time.
        val back = InitActionsBackClick(this)
        backView.setOnClickListener { back(it) }
        val detail = InitActionsDetailClick(this)
        detailView.setOnClickListener { detail(detailView) }
        val payMethod = InitActionsPayMethodClick(this)
        payMethodView.setOnClickListener { payMethod(it) }
        val voucher = InitActionsVoucherClick(this)
        voucherView.setOnClickListener { voucher(it) }
        voucherCard.setOnClickListener { voucher(it) }
        val login = InitActionsLoginClick(this)
        loginButton.setOnClickListener { login(loginButton) }
        val agreement = RefreshAgreementsReadClick(this)
        agreementView.setOnClickListener { agreement(agreementView.text.toString()) }
        val bottom = InitActionsBottomButtonClick(this)
        bottomButton.setOnClickListener { bottom(bottomButton) }
        // Binds the logger to the page root so its page events refer to this view.
        logger.pageView = rootView
    }

    /** Starts the page: the first sign-info query. */
    fun start() {
        // The first query shows loading and passes no add-card flag, no extra params and no
        // follow-up callback.
        querySignScene(true, SignQueryScene.FIRST, false, null, null)
    }

    fun querySignScene(showLoading: Boolean, scene: SignQueryScene, addCardFlag: Boolean, params: JSONObject?, callback: (() -> Unit)?) {
        if (showLoading) showLoading()
        // The callback object is given showLoading, the scene and the follow-up callback, so it
        // can route the answer back to the matching handler below.
        counterModel.signInfoQuery(outerPayBean, CJPaySignInfoQueryCallback(showLoading, this, addCardFlag, scene, callback), params, false)
    }

    fun showLoading() {
        DefaultLoadingTask(null, this).invoke(true, false)
    }

    /**
     * The bottom button's own spinner is dropped only for sign or add-card results. The page
     * loading is always handed to the loading task.
     */
    fun hideLoading(listener: (() -> Unit)?, isSign: Boolean, hasAddCard: Boolean) {
        if (isSign || hasAddCard) bottomButton.hideLoading()
        DefaultLoadingTask(listener, this).invoke(false, isSign)
    }

    /**
     * The answer is stored before bindPage and the logging so that later steps and the logger read
     * the same response. The host ids are overwritten from merchant_info, so the following Lynx
     * pages, verify and confirm use the answer's merchant. For example, a BIND_CARD refresh sets
     * isRefresh to true and skips the open-page report and the tip dialog.
     */
    fun handleSignInfoQueryResult(addCardFlag: Boolean, response: CJPaySignInfoQueryResponse, scene: SignQueryScene) {
        signInfoResponse = response
        logger.signInfoResponse = response
        logger.isRefresh = scene != SignQueryScene.FIRST
        hostInfo?.apply {
            appId = response.merchant_info.app_id
            merchantId = response.merchant_info.merchant_id
        }
        logger.hostInfo = hostInfo
        bindPage(response)
        logger.uploadSignQueryResult(response.code, response.msg)
        if (scene == SignQueryScene.FIRST) {
            logger.bindBtmToView()
            logger.uploadWithholdOpenPage()
            showButtonInfoDialog(response)
        }
    }

    /**
     * A query error always logs the code and message.
     */
    fun handleSignInfoQueryError(scene: SignQueryScene, code: String?, msg: String?) {
        logger.uploadSignQueryResult(code, msg)
        // A failed re-query after changing the card keeps the page as it is.
        if (scene == SignQueryScene.BIND_CARD) return
        // An empty message falls back to a string resource.
        val errorMsg = if (msg.isNullOrEmpty()) activity.getString(1174930098) else msg
        val outerPayService = CJPayServiceManager.getInstance().getIService(IOuterPayService::class.java)
        if (outerPayService != null) {
            // The flow ends with 104 only when no answer was ever loaded. For example, a failed
            // first query closes the page after the dialog, while a failed credit re-query keeps
            // the loaded page. The last argument tells the dialog whether an answer already
            // exists.
            outerPayService.showSingleBtnErrorDialog(activity, outerPayBean?.callbackId ?: 0, errorMsg, {
                if (signInfoResponse == null) finishWith(104)
            }, signInfoResponse != null)
        } else {
            CJPayBasicUtils.displayToast(activity, errorMsg)
            if (signInfoResponse == null) finishWith(104)
        }
    }

    /**
     * Fills every view from one answer, so a re-query fully redraws the page.
     */
    private fun bindPage(response: CJPaySignInfoQueryResponse) {
        val info = response.sign_information
        merchantView.text = info.merchant_name
        serviceView.text = info.service_name
        detailView.text = info.service_describe
        // The agreement's first pay type wins. Otherwise the list's first entry is used, and with
        // neither the title is "" and the logger gets null.
        val payType = info.first_pay_type_info ?: info.pay_type_list.firstOrNull()
        payMethodView.text = payType?.title ?: ""
        logger.choosePayType = payType
        val voucher = response.promotion_voucher_info
        voucherView.text = voucher?.let { it.promotion_prefix + it.promotion_desc } ?: ""
        // Hidden whenever the combined prefix and description produce no text.
        voucherView.visibility = if (voucherView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        val card = voucher?.voucher_info
        if (card != null) voucherCard.bindVoucher(card)
        voucherCard.visibility = if (card != null) View.VISIBLE else View.GONE
        // Shows the nickname when one exists, otherwise the masked phone.
        accountView.text = response.user_info.app_user_info?.nick_name ?: response.user_info.account_mobile_mask
        val recommend = response.recommend_user_info
        // The button says log in only when the recommendation's action is "login"; any other
        // action shows the switch label.
        loginButton.text = if (recommend?.button_action == "login") "登录" else "切换账号"
        loginButton.visibility = if (recommend != null) View.VISIBLE else View.GONE
        // Protocol group names are joined with "、", so groups A and B give "A、B". With no groups
        // the guide text is shown instead.
        agreementView.text = response.protocol_group_names.keys.joinToString("、").ifEmpty { response.protocol_guide_desc }
        bottomButton.buttonText = response.confirm_sign_button
    }

    /** The tip dialog of button_info, shown on load when its button_status is "1". */
    private fun showButtonInfoDialog(response: CJPaySignInfoQueryResponse) {
        val buttonInfo = response.button_info ?: return
        if (buttonInfo.button_status != "1") return
        // The reference is filled before the listeners are built, so each listener can dismiss the
        // same dialog it belongs to.
        val dialogRef = Ref.ObjectRef<CJPayCommonDialog>()
        val dialog = CJPayCommonDialog(activity)
        dialogRef.element = dialog
        // When both side texts are empty the dialog gets one centre button, otherwise a left and a
        // right button.
        if (buttonInfo.left_button_desc.isNullOrEmpty() && buttonInfo.right_button_desc.isNullOrEmpty()) {
            dialog.setTexts(buttonInfo.main_title, buttonInfo.page_desc, null, null, buttonInfo.button_desc)
                .setListeners(null, null, ButtonInfoClickListener(buttonInfo, this, dialogRef))
        } else {
            dialog.setTexts(buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.left_button_desc, buttonInfo.right_button_desc, null)
                .setListeners(ButtonInfoLeftClickListener(buttonInfo, this, dialogRef), ButtonInfoRightClickListener(buttonInfo, this, dialogRef), null)
        }
        dialog.showSafely(activity)
        logger.uploadTipDialogShow(buttonInfo.main_title)
    }

    /** The bottom button: bind a card, else set a password, else go on to real name and verify. */
    fun onBottomButtonClick() {
        // Does nothing until an answer has loaded.
        val info = signInfoResponse?.sign_information ?: return
        // The order is fixed: a missing card is handled before a missing password, and both come
        // before the credit or plain ending.
        when {
            info.isBindCard() -> {
                logger.uploadGoBindCard("bottom_button")
                gotoBindCard(null)
            }
            info.isSetPwd() -> gotoSetPwd()
            outerPayBean?.isCreditSignOnly() == true -> onCreditSignFlowDone()
            else -> onSignFlowDone()
        }
    }

    fun gotoBindCard(resultCallback: ((JSONObject?, String?) -> Unit)?) {
        val service = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java) ?: return
        // Native bind card is used exactly when the Lynx bind-card experiment is off, and the
        // callback is told which one ran.
        val isNative = !ExperimentHelper.isLynxBindCardEnabled(null)
        val response = signInfoResponse
        service.startBindCardProcess(
            activity,
            ICJPayNormalBindCardService.BindCardType.TYPE_SIGN,
            NormalBindCardBean().apply {
                setNeedAuthGuide(false)
                setBizOrderType("card_sign")
                setBindSourceType(10)
                setType(ICJPayNormalBindCardService.SourceType.SignAndPayIndependentBindCard)
                // The bind flow gets the answer's merchant, with "" for each id when there is no
                // answer.
                setHostInfoJSON(CJPayHostInfo.toJson(CJPayHostInfo().apply {
                    merchantId = response?.merchant_info?.merchant_id ?: ""
                    appId = response?.merchant_info?.app_id ?: ""
                }))
                setFront(true)
                setSource("sign")
                setLynxBindCardSchema(response?.user_info?.bind_url)
            },
            CJPaySignOnlyBindCardCallback(isNative, this, resultCallback)
        )
    }

    private fun gotoSetPwd() {
        val addPwdUrl = signInfoResponse?.user_info?.add_pwd_url
        // With no password URL the step only logs an error; no page opens.
        if (addPwdUrl.isNullOrEmpty()) {
            CJLogger.e("CJPaySignWrapper", "gotoSetPwd error, add_pwd_url is empty")
            return
        }
        logger.uploadStartSetPwd()
        CJPayH5LynxUtil.openLynxPageWithCallback(activity, addPwdUrl, hostInfo, CJPaySignOnlySetPwdCallback(this))
    }

    /** After the card and password steps of a sign that is not credit-only: verify, then confirm. */
    fun onSignFlowDone() {
        startVerify()
    }

    /** After the card and password steps of a credit sign: real name, the tip dialog, verify, confirm. */
    fun onCreditSignFlowDone() {
        // A credit sign whose answer has no real-name URL goes straight to verify; otherwise
        // verify runs after the real-name page's callback.
        val realNameAuthUrl = signInfoResponse?.user_info?.real_name_auth_url
        if (realNameAuthUrl.isNullOrEmpty()) {
            startVerify()
            return
        }
        logger.uploadStartAuth()
        CJPayH5LynxUtil.openLynxPageWithCallback(activity, realNameAuthUrl, hostInfo, CJPaySignOnlyRealNameCallback({ startVerify() }, this))
    }

    private fun startVerify() {
        val riskVerifyInfo = signInfoResponse?.risk_verify_info
        val verifyToken = riskVerifyInfo?.verify_token ?: ""
        val service = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
        // Without a verify token or a verify service the sign is confirmed directly, with no risk
        // check.
        if (TextUtils.isEmpty(verifyToken) || service == null) {
            doSignConfirm()
            return
        }
        logger.uploadStartVerify()
        val config = CustomizedConfig().apply {
            // The log params carry the bean's sign key pair, the merchant id and every trace param
            // of the answer.
            val (orderKey, orderValue) = CJSignHelper.getSignParamPair(outerPayBean)
            logParams = JSONObject().apply {
                safePut(orderKey, orderValue)
                safePut("merchant_id", signInfoResponse?.merchant_info?.merchant_id)
                safePutAll(signInfoResponse?.trace_params)
            }
        }
        service.startVerify(activity, riskVerifyInfo?.verify_id ?: "", verifyToken, CJPayDyVerifyCallback(this), config)
    }

    /**
     * Every verify success confirms, whatever the scene.
     */
    fun onVerifySuccess(scene: String) {
        doSignConfirm()
    }

    /** Confirms the sign; the answer is handled by [CJPaySignConfirmCallback]. */
    fun doSignConfirm() {
        // Without a loaded answer nothing is sent and the button keeps its state.
        val response = signInfoResponse ?: return
        bottomButton.showLoading()
        val (signKey, signValue) = CJSignHelper.getSignParamPair(outerPayBean)
        val assets = JSONArray()
        // The chosen asset's meta info becomes the only entry; with no chosen asset, or meta that
        // doesn't parse, the array is sent empty.
        CJSignHelper.findChosenAssetInfo(response)?.let { asset ->
            CJPayJsonParser.toJsonObject(asset.asset_meta_info)?.let { assets.put(it) }
        }
        val bizContent = JSONObject().apply {
            safePut("verify_token", "")
            safePut("has_add_card", false)
            safePut("user_retain_info", JSONObject().apply {
                safePut("is_retained", voucherRetained)
                safePut("retain_type", response.retain_info_v2?.unput_pwd_retain_info?.type)
                // retain_valid stays true until a back press shows a retain. For example, a user
                // who backed once, saw the retain panel and stayed sends false.
                safePut("retain_valid", !retainFlag)
            })
            safePut("specified_sort_assets", assets)
            safePut(signKey, signValue)
        }
        val riskInfo = hostInfo?.riskInfoParams?.safeToJson()?.toString() ?: ""
        // No security loading runs here, so the answer is handled as soon as it comes.
        val pendingAction = Ref.ObjectRef<(() -> Unit)?>()
        val ready = Ref.BooleanRef().apply { element = true }
        counterModel.signConfirm(
            CJPaySignConfirmCallback(pendingAction, ready, this, false),
            response.merchant_info.app_id, response.merchant_info.merchant_id, riskInfo, bizContent
        )
    }

    /**
     * Drops the button spinner before the error is logged and toasted.
     */
    fun handleSignConfirmError(code: String?, msg: String?) {
        updateSignStatus(null, false, false)
        showSignError(code, msg)
    }

    fun updateSignStatus(status: String?, success: Boolean, hasAddCard: Boolean) {
        bottomButton.hideLoading()
    }

    fun showSignError(code: String?, msg: String?) {
        // An empty message falls back to a string resource in the toast.
        logger.uploadSignResult("", code ?: "", msg ?: "", false)
        CJPayBasicUtils.displayToast(activity, if (msg.isNullOrEmpty()) activity.getString(1174930095) else msg)
    }

    /** Back on the sign page after the native bind-card entrance: drop the loading. */
    fun gotoSignPage(data: JSONObject?, animate: Boolean, hideLoading: Boolean) {
        // Acts only when hideLoading is set; the data and animate arguments are not read.
        if (hideLoading) hideLoading(null, false, false)
    }

    /** The pay types of the agreement; the add-card entry binds a card and closes the list. */
    fun openPayMethodList() {
        val response = signInfoResponse ?: return
        val dialog = Dialog(activity)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        response.sign_information.pay_type_list.forEach { item ->
            list.addView(TextView(activity).apply {
                text = item.title
                setOnClickListener {
                    logger.choosePayType = item
                    payMethodView.text = item.title
                    dialog.dismissSafely()
                }
            })
        }
        list.addView(Button(activity).apply {
            text = "+"
            // The "+" entry starts bind card with a list callback and leaves the dialog for that
            // callback to handle.
            setOnClickListener { gotoBindCard(CJPaySignOnlyPaymentListCallback(this@CJPaySignOnlyWrapper)) }
        })
        dialog.setContentView(list)
        // Kept so code outside this method can reach the list that is currently open.
        paymentListDialog = dialog
        dialog.showSafely(activity)
    }

    fun doLogin() {
        openLoginPage()
    }

    /** Offers the recommended account; the panel's confirm logs in or switches. */
    fun switchAccount() {
        val popup = signInfoResponse?.recommend_popup
        val dialog = CJPayCommonDialog(activity)
        val callback = SwitchAccountPanelCallback(this)
        dialog.setTexts(popup?.title ?: "", signInfoResponse?.recommend_user_info?.app_user_info?.nick_name, "取消", "确认", null)
            .setListeners({ dialog.dismissSafely(); callback.onCancel() }, { dialog.dismissSafely(); callback.onConfirm() }, null)
        dialog.showSafely(activity)
        logger.uploadRecommendAccountHalfPop()
    }

    fun openLoginPage() {
        // Without the host's account service, login does nothing.
        val accountService = CJSignOnlyAccount.service() ?: return
        accountService.hostShowLogin(activity, CJHostLoginParams("sign", true), object : HostLoginResultCallback {
            override fun onResult(code: Int, msg: String) {
                if (code == 0) {
                    // A successful login re-queries as FIRST, so the first-load reporting and the
                    // tip dialog run again.
                    querySignScene(true, SignQueryScene.FIRST, false, null, null)
                } else {
                    logger.monitorLoginException(code.toLong())
                }
            }
        })
    }

    fun openSwitchAccountPage() {
        val accountService = CJSignOnlyAccount.service() ?: return
        // Posted one second ahead of the switch page and runs whether or not the switch finishes.
        CJPool.postUIDelay(CJPaySignOnlyCheckAliveRunnable(this), 1000L)
        accountService.showSwitchAccount(activity, CJPaySignOnlySwitchAccountCallback({
            querySignScene(true, SignQueryScene.FIRST, false, null, null)
            // After a switch the page re-queries as FIRST, then the callback returns true.
            true
        }, this))
    }

    fun onVoucherClosed() {
        voucherPanel = null
    }

    /**
     * Back: the voucher retain once, when the answer has retain lines; otherwise the flow ends
     * with 104.
     */
    fun onBackPressed() {
        // On the first back with retain lines the panel shows and retainFlag is set. A second back
        // skips both retain branches and ends with 104.
        val response = signInfoResponse
        val retainLines = response?.retain_info_v2?.unput_pwd_retain_info?.voucher_retain_info?.retain_msg_list
        if (response != null && !retainFlag && !retainLines.isNullOrEmpty()) {
            retainFlag = true
            CJPayVoucherRetainPanel(activity, response, onAgree = VoucherRetainFlagAction(this)).apply {
                setCloseListener(VoucherRetainCloseAction(this, this@CJPaySignOnlyWrapper))
                setConfirmListener(VoucherRetainSecondAction(this@CJPaySignOnlyWrapper))
                setCancelListener(VoucherRetainThirdAction(this, this@CJPaySignOnlyWrapper))
                setAgreementListener(VoucherRetainTextAction(this@CJPaySignOnlyWrapper))
                showSafely(activity)
            }
            logger.uploadRetainPageShow(response.retain_info_v2?.unput_pwd_retain_info?.type ?: "")
            return
        }
        // Without voucher lines, the keep dialog of retain_info_v2 once (Lynx page, else the native texts).
        if (response?.retain_info_v2 != null && !retainFlag) {
            retainFlag = true
            val keepConfig = CJPaySignOnlyKeepDialogConfig(response.merchant_info.merchant_id, CJPaySignOnlyKeepDialogActionListener(this),
                RetainInfoV2Config(CJPayJsonParser.toJsonObject(response.retain_info_v2), lynxKeepDialogFromScene = LynxKeepDialogFromScene.OUTER_SIGN_ONLY,
                    lynxKeepDialogShowPosition = LynxKeepDialogShowPosition.RETAIN_SIGN_AND_PAY))
            // If the keep dialog is not shown, this same back press falls through and ends the
            // flow.
            if (CJPayKeepDialogUtil.showKeepDialog(activity, keepConfig, null, false)) return
        }
        // The code is written to the callback center first because finishSign reads it back from
        // there.
        CJPayCallBackCenter.getInstance().setResultCode(104)
        finishSign()
    }

    /** Ends the flow with the result code the callback center holds. */
    fun finishSign() {
        finishWith(CJPayCallBackCenter.getInstance().resultCode)
    }

    private fun finishWith(code: Int) {
        if (finished) return
        finished = true
        resultCallback.invoke(code, null)
    }
}

/** The host's account service, when the host registered one. */
internal object CJSignOnlyAccount {
    fun service(): CJAccountService? =
        runCatching { CJPaySignOnlyWrapperAccountService().invoke() }.getOrNull()
}
