/*
 * Drives the full-screen home page from one shared OFullScreenPageState, which holds the counter
 * answer and the tuple of the method now shown. A method choice, the add-on check box and a scene
 * change all run showMethod. showMethod rebuilds the tuple from the price rules and pushes it into
 * the header. The method module reads the scene through a lambda, so the retain scene reaches its
 * prices too. Two flags order the exits: retainShown lets the retain dialog appear at most once,
 * and paying blocks both back and a second confirm once the trade is sent.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogUtil
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.RetainInfo
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.AbsOHomePageMethodModule
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.AbsOHomePageUIModule
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.CJPayOFullScreenLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.OHomePageMethodModuleOpt
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.std.StdAssetInfoOHelper
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterPriceUtils
import com.android.ttcjpaysdk.asset.bean.CashierPageInfoBean
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayAddiParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import org.json.JSONObject

/**
 * The outer counter's full-screen home page, built by the outer counter page once the trade is
 * created: the header ([OHomePageUIModuleUltra]: amount, crossed price, vouchers, pay button) with
 * the method list ([OHomePageMethodModuleOpt]) in its method slot. The selected method's amount,
 * crossed price and voucher come from the price rules ([CJPayOuterPriceUtils], retain keys once the
 * retain scene is on). Pay confirms the trade with the selected method; back shows the retain
 * dialog once when the method uses vouchers ([UltraKeepDialogConfig]), its events going to the
 * Ultra handlers, else leaves (104). [onResult] gets the pay's end once.
 */
class CJPayOFullScreenWrapperUltra(
    val activity: Activity,
    val contentView: ViewGroup,
    counterResponse: CJPayCheckoutCounterResponseBean,
    private val payBean: CJOuterPayBean?,
    private val onResult: (CJDyPayResult) -> Unit,
) {
    /**
     * SCENE_RETAIN switches the price rules and the confirm's scene field to the retain offer;
     * SCENE_DEFAULT uses the plain ones.
     */
    enum class OHomePageScene { SCENE_DEFAULT, SCENE_RETAIN }

    /** What the header asks of the page. */
    interface OHomePageActions {
        fun onClose()
        fun onConfirm()
        fun onRefreshPage(checked: Boolean)
        fun refreshPage()
    }

    /**
     * Passed to the header; showMethod keeps its payMethodTuple current.
     */
    val state = OFullScreenPageState(counterResponse)
    /** The retain dialog's event params, sent with the pay. */
    var jsonParams: JSONObject? = null
    var scene = OHomePageScene.SCENE_DEFAULT
        private set
    /**
     * Reads state at each event, so events carry the answer the page now holds.
     */
    val logger = CJPayOFullScreenLogger { state.counterResponse }
    /**
     * One instance shared with the method module. The add-on check box writes isUseAddiVoucher
     * here, and the price rules read it.
     */
    val addiParams = CJPayAddiParams()
    val assetModuleCompat = OAssetModuleCompat(this)
    private var retainShown = false
    private var paying = false

    val pageCallback: OHomePageActions = object : OHomePageActions {
        override fun onClose() = onBackPressed()
        override fun onConfirm() = invokeToPay()
        override fun onRefreshPage(checked: Boolean) {
            // The flag must be stored before the refresh, because the price rules read it when the
            // tuple is rebuilt.
            addiParams.isUseAddiVoucher = checked
            refreshPage()
        }
        override fun refreshPage() {
            // Does nothing while no method is selected.
            methodModule.getSelectedMethodInfo()?.let { showMethod(it) }
        }
    }

    /**
     * Built before the method module, whose rows go into this header's paymentMethodLayout.
     */
    val uiModule = OHomePageUIModuleUltra(activity, contentView, OHomePageUIModuleUltra.OHomePagePaymentUICnf(
        state, AbsOHomePageUIModule.ExtraConfig(), logger, pageCallback))

    /**
     * Gets the same logger and addiParams as the header side, plus a lambda that tells whether the
     * page is in the retain scene.
     */
    val methodModule: OHomePageMethodModuleOpt = OHomePageMethodModuleOpt(activity, uiModule.paymentMethodLayout,
        AbsOHomePageMethodModule.OHomePagePaymentMethodCnf(counterResponse, logger, addiParams,
            object : AbsOHomePageMethodModule.IMethodAction {
                override fun onMethodSelected(info: CJPayPaymentMethodInfo) = showMethod(info)
                override fun onMethodClick(info: CJPayPaymentMethodInfo) {
                    // A method tap only logs here; selection changes arrive through
                    // onMethodSelected.
                    logger.trackEvent("wallet_cashier_method_click", mapOf("method" to info.paymentType))
                }
                override fun onNewBankCardClick() = logger.trackEvent("wallet_cashier_add_newcard_click")
            }, { scene == OHomePageScene.SCENE_RETAIN }))

    init {
        // When a method is already selected, marks it in the list and fills the header; when none
        // is, the header keeps its built state until the first pick.
        methodModule.getSelectedMethodInfo()?.let {
            methodModule.chooseSubPayType(it.index)
            showMethod(it)
        }
        logger.trackEvent("wallet_cashier_imp")
    }

    /** The standard assets of the answer. */
    fun currentAssetItem(): CashierPageInfoBean? = state.counterResponse.cashier_page_info

    /** The header's values for [info] under the price rules of the current scene. */
    fun buildTuple(info: CJPayPaymentMethodInfo): OPayMethodTuple {
        val retain = scene == OHomePageScene.SCENE_RETAIN
        // Falls back to a bare asset bean carrying only the method's index and title when the
        // standard assets have no item with this index.
        val asset = StdAssetInfoOHelper.findStdAssetItemByIndex(info.index, currentAssetItem())?.assetInfo
            ?: AssetInfoBean().apply { asset_basic_show_info.index = info.index; asset_basic_show_info.title = info.title }
        // Amount, crossed price and voucher label all come from the price rules with the same
        // retain flag, so all three belong to one scene.
        val voucher = CJPayOuterPriceUtils.getVoucherLabel(info, addiParams, retain)
        return OPayMethodTuple(
            assetInfo = asset,
            payMethodInfo = info,
            usedStandardShowAmount = CJPayOuterPriceUtils.getStandardShowAmount(info, addiParams, retain),
            usedCrossedPrice = CJPayOuterPriceUtils.getCrossedPrice(info, addiParams, retain),
            usedVoucherMsgInfoMap = voucher?.takeIf { it.isNotBlank() }?.let {
                // A null or blank label leaves the voucher map null; otherwise the label becomes
                // one plain-message voucher entry.
                listOf(AssetInfoBean.VoucherMsgInfo().apply { right_msg = it; tag_show_type = "pure_msg" })
            },
        )
    }

    private fun showMethod(info: CJPayPaymentMethodInfo) {
        val tuple = buildTuple(info)
        // The tuple is stored before the header updates, so a later scene change can find this
        // method again.
        state.payMethodTuple = tuple
        uiModule.updateAmountDisplay(tuple)
        uiModule.updateVouchers(tuple)
        // The method's own button label wins, else the answer's confirm_btn_desc; if both are
        // empty, the button keeps its previous text.
        val label = info.trade_confirm_button_label.ifEmpty { state.counterResponse.cashdesk_show_conf.confirm_btn_desc }
        if (label.isNotEmpty()) uiModule.confirmButton.buttonText = label
    }

    /** Moves the page to [scene] (the retain offer's prices) and shows the method again under it. */
    fun refreshPaymentScene(scene: OHomePageScene) {
        this.scene = scene
        // Before any method has been shown there is no tuple, so only the scene changes.
        state.payMethodTuple?.payMethodInfo?.let { showMethod(it) }
    }

    /** Back: the retain dialog the first time it has something to show, else [handleBackPressed]. */
    fun onBackPressed() {
        // Back does nothing once the trade confirm is under way.
        if (paying) return
        if (!retainShown) {
            // Marked before tryShow, so the dialog is tried on the first back only; if tryShow
            // shows nothing, this same back already leaves.
            retainShown = true
            if (CJPayKeepDialogUtil.tryShow(activity, keepDialogConfig())) return
        }
        handleBackPressed()
    }

    /** Leaves the page: the pay ends with 104. */
    fun handleBackPressed() {
        // Reports 104 right after starting the exit animation, without waiting for it to finish.
        uiModule.animateOutInnerRoot()
        logger.trackEvent("wallet_cashier_close")
        onResult(CJDyPayResult.error(104, "cancelled"))
    }

    fun keepDialogConfig(): UltraKeepDialogConfig {
        val retainV2 = state.counterResponse.retain_info_v2
        // Reads unput_pwd_retain_info.default_retain_info from retain_info_v2; if any level is
        // missing, all four dialog texts are null.
        val defaultInfo = retainV2?.optJSONObject("unput_pwd_retain_info")?.optJSONObject("default_retain_info")
        val retainInfo = RetainInfo().apply {
            title = defaultInfo?.optString("title")
            retain_msg_text = defaultInfo?.optString("content")
            retain_button_text = defaultInfo?.optString("bottom_retain_button_text")
            exit_button_text = defaultInfo?.optString("top_retain_button_text")
        }
        // The whole retain_info_v2 object goes into the config as its params, and a fresh handler
        // map is built on every call.
        val v2 = RetainInfoV2Config(
            jsonParams = retainV2,
            eventCallback = retainEventHandlers(),
            lynxKeepDialogFromScene = LynxKeepDialogFromScene.OUTER_FULLSCREEN_COUNTER,
            paramsInterceptor = UltraKeepDialogAssetHandler(this),
            tradeNo = state.counterResponse.trade_info?.trade_no.orEmpty(),
        )
        return UltraKeepDialogConfig(this, state.counterResponse.merchant_info?.merchant_id.orEmpty(), retainInfo, v2)
    }

    /** The retain dialog's events: pay with the offer, pick another asset, stay, or leave. */
    fun retainEventHandlers(): Map<LynxDialogEvent, (Dialog, JSONObject?) -> Unit> = mapOf(
        LynxDialogEvent.ON_CONFIRM to UltraRetainConfirmHandler(this),
        LynxDialogEvent.ON_PAY to UltraRetainChoiceHandler(this),
        LynxDialogEvent.ON_CANCEL to UltraRetainDismissHandler(this),
        LynxDialogEvent.ON_CANCEL_AND_LEAVE to UltraBackPressHandler(this),
    )

    /** Confirms the trade with the selected method: 0 paid, 102 the server refused, 104 no answer. */
    fun invokeToPay() {
        // Returns quietly when no method is selected, leaving paying false so that a later tap can
        // still pay.
        val info = methodModule.getSelectedMethodInfo() ?: return
        if (paying) return
        // paying is never cleared in this class, so after one confirm both back and further
        // confirms are ignored until the page ends.
        paying = true
        uiModule.confirmButton.showLoading()
        val method = "bytepay.cashdesk.trade_confirm"
        val hostInfo = payBean?.hostInfo
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        val params = JSONObject().safePut("trade_no", state.counterResponse.trade_info?.trade_no.orEmpty())
            .safePut("pay_type", payTypeOf(info))
            .safePut("scene", if (scene == OHomePageScene.SCENE_RETAIN) "retain" else "default")
            .safePut("amount", state.payMethodTuple?.usedStandardShowAmount.orEmpty())
        // The card_item object is sent only for a method with a non-empty sign_no.
        if (info.pay_type_data.sign_no.isNotEmpty()) params.safePut("card_item", JSONObject().safePut("sign_no", info.pay_type_data.sign_no))
        // Retain params are attached only after the retain dialog has set jsonParams.
        jsonParams?.let { params.safePut("retain_params", it) }
        val form = CJPayParamsUtils.getHttpData(method, params.toString(), hostInfo?.appId, hostInfo?.merchantId)
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, method, hostInfo?.extraHeaderMap), object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                // A missing response object reads as empty, so its code is "" and the pay ends
                // with 102 and an empty message.
                val response = json?.optJSONObject("response") ?: JSONObject()
                // E.g. {"response":{"code":"CD000000","trade_info":{...}}} ends as success with
                // that trade_info; code "CD001001" with msg "x" ends as 102 with "x".
                onResult(if (response.optString("code") == "CD000000") CJDyPayResult.success(response.optJSONObject("trade_info"))
                    else CJDyPayResult.error(102, response.optString("msg")))
            }

            // A failed request ends the pay with 104 and the error_message text, or "" when there
            // is none.
            override fun onFailure(json: JSONObject?) = onResult(CJDyPayResult.error(104, json?.optString("error_message").orEmpty()))
        })
    }

    /**
     * Maps the list's payment types to the confirm's pay_type names: "quickpay" becomes
     * "bank_card", and any unlisted type, such as "balance", goes through unchanged.
     */
    private fun payTypeOf(info: CJPayPaymentMethodInfo): String = when (info.paymentType) {
        "quickpay" -> "bank_card"
        "creditpay" -> "credit_pay"
        "combinepay" -> "combine_pay"
        else -> info.paymentType
    }

    /** Switches the page's method to a standard asset (the retain dialog's pick). */
    class OAssetModuleCompat(val host: CJPayOFullScreenWrapperUltra) {
        /** Selects [item]'s method; false when it is already the selected one (or cannot be selected). */
        fun selectAssetItem(item: StdAssetItemBean, position: Int): Boolean {
            val index = item.assetIndex()
            // Returns false without selecting anything when the item's index is already the
            // selected one.
            if (host.methodModule.getSelectedMethodInfo()?.index == index) return false
            host.methodModule.selectSubPayType(index, false)
            // Checks again after selecting, so a method the module does not select also gives
            // false.
            return host.methodModule.getSelectedMethodInfo()?.index == index
        }
    }
}
