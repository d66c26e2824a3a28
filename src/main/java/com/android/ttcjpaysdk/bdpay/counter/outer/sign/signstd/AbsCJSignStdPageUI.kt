/*
 * Builds the standard sign page's view tree in code and redraws it from the wrapper's page state.
 * The init puts every row into one vertical layout and replaces whatever the content view held. It
 * wires taps: the asset row opens the deduct-order panel, the account row calls the credit page's
 * log-in or switch-account action, and the voucher card opens the voucher panel. The sign button
 * calls onNext once the agreement check passes. refreshPage records the scene and runs updateUI,
 * which fills the rows, lets a page place its voucher containers and pick its agreement line, and
 * ticks the box only on the first draw.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignDeductUIBean
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.AgreementViewPosition
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.SignPageScene
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayVoucherComponent
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayVoucherPanel
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.ss.android.ugc.aweme.cjplugin.R

/**
 * The standard sign page's views, shared by the three std pages: the merchant and service title,
 * the account row, the chosen asset (a tap opens the deduct-order panel to change it), the voucher
 * card (native, or a Lynx card that a page builds in [initVoucherContainer]), the agreement line
 * above or below the vouchers, and the sign button. [pageAction] hears the user's actions; the
 * wrapper keeps [pageState] current and asks for a redraw through [refreshPage].
 */
abstract class AbsCJSignStdPageUI<L, A : CJSignContract.IAction>(
    val contentView: ViewGroup,
    val activity: Activity,
    val logger: L,
    val pageAction: A,
    var pageState: CJSignPageState
) {
    val context: Context get() = activity
    val rootView = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val titleView = TextView(activity)
    val contentTitleTV = TextView(activity)
    val contentTXTSpace = View(activity)
    // Found by id by the pages that lay them out.
    private val serviceShortDescView = TextView(activity).apply { id = R.id.akc }
    private val serviceIconView = ImageView(activity).apply { id = R.id.aj_ }
    private val protocolGroupView = View(activity).apply { id = R.id.aku }
    private val serviceDescView = TextView(activity).apply { id = R.id.akl }
    private val dividerView = View(activity).apply { id = R.id.ajs }
    val accountView = TextView(activity)
    val assetView = TextView(activity)
    val voucherDetailLayout = FrameLayout(activity)
    val voucherCard = CJPayVoucherComponent(activity)
    val voucherContainerAboveAgreement = FrameLayout(activity)
    val agreementsLayoutContainer = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val protocolAgreementView = CJSignAgreementView(activity)
    val voucherAgreementViewSecond = CJSignAgreementView(activity)
    val voucherContainerUnderAgreement = FrameLayout(activity)
    val signButton = Button(activity)

    /** The Lynx voucher card, once a page has built it. */
    var lynxComponent: CJPayOuterLynxUtils.LynxCard? = null

    /** The deduct-order panel while it is open. */
    var deductOrderPanel: CJSignStdDeductOrderPanel? = null
        private set

    /**
     * Starts as the protocol line, so getAgreementView before the first redraw returns it; each
     * updateUI may switch it to the line tryShowAgreementView picks.
     */
    private var agreementView: CJSignAgreementView = protocolAgreementView

    /** The scene of the last redraw. */
    var scene: SignPageScene? = null
        private set

    init {
        voucherDetailLayout.addView(voucherCard)
        agreementsLayoutContainer.addView(protocolAgreementView)
        agreementsLayoutContainer.addView(voucherAgreementViewSecond)
        // List order is the on-screen order from top to bottom.
        listOf(titleView, contentTitleTV, contentTXTSpace, serviceShortDescView, serviceIconView, protocolGroupView, serviceDescView, dividerView,
            accountView, assetView, voucherDetailLayout, voucherContainerAboveAgreement, agreementsLayoutContainer,
            voucherContainerUnderAgreement, signButton).forEach { rootView.addView(it) }
        // Clearing first leaves this page as the content view's only child.
        contentView.removeAllViews()
        contentView.addView(rootView)
        assetView.setOnClickListener { showDeductOrderPanel() }
        accountView.setOnClickListener { onAccountClick() }
        voucherCard.setOnClickListener { goToPromotion() }
        signButton.setOnClickListener {
            // The agreement check runs only while the agreement rows are shown: with empty
            // agreement text the container is gone, and the button calls onNext even with the box
            // unticked.
            if (agreementsLayoutContainer.visibility == View.VISIBLE && getAgreementView().interceptSign()) return@setOnClickListener
            pageAction.onNext()
        }
    }

    /** Redraws the page from [pageState] for [scene]. */
    fun refreshPage(scene: SignPageScene) {
        this.scene = scene
        updateUI(scene)
    }

    /** Fills the views from the sign info; the first draw also ticks the agreement when active_tick is "1". */
    open fun updateUI(signPageScene: SignPageScene) {
        val info = pageState.signInfoBean
        // An empty sign merchant name falls back to the merchant info's name.
        titleView.text = info.sign_information.merchant_name.ifEmpty { info.merchant_info.merchant_name }
        contentTitleTV.text = info.sign_information.service_name
        viewGone(contentTXTSpace)
        viewGone(serviceShortDescView)
        viewGone(serviceIconView)
        viewGone(serviceDescView)
        val recommend = info.recommend_user_info
        // The account row appears only on the credit page, whose action type carries log-in and
        // switch account, and only when there is a recommended user; it shows the app nickname,
        // else the masked mobile.
        if (recommend != null && pageAction is CJCreditSignStdWrapperPageUIAction) {
            accountView.text = info.user_info.app_user_info?.nick_name ?: info.user_info.account_mobile_mask
            viewVisible(accountView)
        } else {
            viewGone(accountView)
        }
        // With no chosen asset the row shows empty text rather than being hidden.
        assetView.text = pageState.selectedAsset?.asset_show_info?.title.orEmpty()
        // Runs before the agreement line is picked, so a page can set up its voucher containers
        // first.
        initVoucherContainer()
        agreementView = tryShowAgreementView()
        // Same text rule as the voucher panels: names A and B give "A、B", and no names give the
        // guide description.
        val agreementText = info.protocol_group_names.keys.joinToString("、").ifEmpty { info.protocol_guide_desc }
        agreementView.setAgreementText(agreementText)
        if (agreementText.isEmpty()) viewGone(agreementsLayoutContainer) else viewVisible(agreementsLayoutContainer)
        // Only the first draw sets the box from active_tick, so later redraws keep the user's own
        // tick.
        if (signPageScene == SignPageScene.SCENE_INIT) agreementView.setChecked(info.sign_information.active_tick == "1")
        signButton.text = info.confirm_sign_button.ifEmpty { "Sign" }
    }

    /** The agreement line in use; the base page has the plain protocol line only. */
    open fun tryShowAgreementView(): CJSignAgreementView {
        viewVisible(protocolAgreementView)
        viewGone(voucherAgreementViewSecond)
        return protocolAgreementView
    }

    fun getAgreementView(): CJSignAgreementView = agreementView

    /** The native voucher card, shown when the sign info has one. */
    open fun initVoucherContainer() {
        // The base page uses neither Lynx container; a page that builds a Lynx card overrides
        // this.
        viewGone(voucherContainerAboveAgreement)
        viewGone(voucherContainerUnderAgreement)
        val voucher = pageState.signInfoBean.promotion_voucher_info?.voucher_info
        if (voucher != null) {
            voucherCard.bindVoucher(voucher)
            viewVisible(voucherDetailLayout)
        } else {
            viewGone(voucherDetailLayout)
        }
    }

    /** The voucher card asks for the voucher details: the voucher panel, when the sign info has a voucher page. */
    fun goToPromotion() {
        val info = pageState.signInfoBean
        // A null voucher info or flag counts as no voucher page, so the tap does nothing.
        if (info.promotion_voucher_info?.is_show_voucher_page != true) return
        val panel = CJPayVoucherPanel(activity, info)
        // Close and confirm both just dismiss the panel; its agreement tap stays unbound.
        panel.closeListener = { dismissSafely(panel) }
        panel.confirmListener = { dismissSafely(panel) }
        // The panel is shown first, then logged, and the log is sent only when the logger is a
        // CJPaySignOnlyLogger.
        panel.showSafely(activity)
        (logger as? CJPaySignOnlyLogger)?.uploadDiscountPageShow(null)
    }

    /** The asset row: the deduct-order panel lists the sign info's assets; the one tapped goes to [pageAction]. */
    fun showDeductOrderPanel() {
        val info = pageState.signInfoBean
        val assets = info.sign_information.specified_sort_asset_infos
        // No assets means nothing to choose from, so the tap is ignored.
        if (assets.isEmpty()) return
        val uiBean = CJSignDeductUIBean().apply {
            deduct_method_title = info.sign_information.service_name
            // The panel gets a new list holding the assets.
            asset_infos = ArrayList(assets)
        }
        // Loggers other than CJPaySignOnlyLogger give a no-op upload, so the panel can always call
        // it.
        val uploadEvent: (String, (org.json.JSONObject) -> Unit) -> Unit =
            (logger as? CJPaySignOnlyLogger)?.uploadEvent ?: { _, _ -> }
        val panel = CJSignStdDeductOrderPanel(activity, uiBean, { asset ->
            deductOrderPanel = null
            pageAction.onAssetSelected(asset)
        }, uploadEvent)
        // Kept from showing until an asset is chosen.
        deductOrderPanel = panel
        panel.showSafely(activity)
    }

    private fun onAccountClick() {
        // Pages whose action is not the credit type ignore account taps.
        val action = pageAction as? CJCreditSignStdWrapperPageUIAction ?: return
        // Only button_action "login" logs in; any other value, null included, switches account.
        if (pageState.signInfoBean.recommend_user_info?.button_action == "login") action.onLoginClick() else action.onSwitchAccountClick()
    }

    /** Shows the sign info's non-blocking popup: a short notice that does not stop the page. */
    fun showNonBlockingPopup(popup: CJPayButtonInfo) {
        // Uses page_desc first, else main_title; when both are empty nothing is shown.
        val text = popup.page_desc.ifEmpty { popup.main_title }
        if (text.isNotEmpty()) Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The tip dialog of button_info: one button ([closeClickCallback]) when it names no left/right
     * buttons, else left ([buttonInfoCallback1]) and right ([buttonInfoCallback2]).
     */
    fun createButtonInfoDialog(
        buttonInfo: CJPayButtonInfo,
        buttonInfoCallback1: () -> Unit,
        buttonInfoCallback2: () -> Unit,
        closeClickCallback: () -> Unit
    ): CJPayCommonDialog? {
        val dialog = CJPayCommonDialog(activity)
        // The single-button layout with button_desc appears only when both side buttons lack text;
        // one side text alone still gives two buttons, the other without text.
        if (buttonInfo.left_button_desc.isNullOrEmpty() && buttonInfo.right_button_desc.isNullOrEmpty()) {
            dialog.setTexts(buttonInfo.main_title, buttonInfo.page_desc, null, null, buttonInfo.button_desc)
                .setListeners(null, null, View.OnClickListener { closeClickCallback() })
        } else {
            dialog.setTexts(buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.left_button_desc, buttonInfo.right_button_desc, null)
                .setListeners(View.OnClickListener { buttonInfoCallback1() }, View.OnClickListener { buttonInfoCallback2() }, null)
        }
        // Returned without being shown; showing it is left to the caller.
        return dialog
    }

    // Where the agreement line sits, whether the page has the home entrance, and the page's
    // tracking ids; a page that has them gives its own.
    open fun constructAgreementViewPosition(): AgreementViewPosition = AgreementViewPosition.BELOW
    open fun constructWxHomeEntrance(): Boolean = false
    open fun constructAgreementMobClick(): String = ""
    open fun constructStrongRemindMobClick(): String = ""
    open fun constructWakeUpCancelMobClick(): String = ""
    open fun constructAuthTrustMobClick(): String = ""
    open fun constructRankConcessionMobShow(): String = ""
    open fun constructRankConcessionMobClick(): String = ""
    open fun constructPageMobClick(): String = ""
    open fun constructRankMobShow(): String = ""
    open fun constructRankMobStayWithTwoBtn(): String = ""
    open fun constructRankMobBackWithTwoBtn(): String = ""
    open fun constructRankMobSetRankWithTwoBtn(): String = ""
    open fun constructRankMobCliskClickWithOneBtn(): String = ""
    open fun constructProtocolReleaseMobShow(): String = ""
    open fun constructProtocolReleaseMobClick(): String = ""
    open fun constructProtocolReleaseMobConfirmClick(): String = ""
    open fun constructProtocolReleaseMobCancelClick(): String = ""
}
