/*
 * Sets up the credit-sign standard page on top of AbsCJSignStdPageUI. It chooses which agreement
 * view is visible, hosts an optional Lynx voucher card, and restyles the layout from a page_style
 * value in the sign info. The card is created while lynxComponent is null. Once the card exists,
 * later initVoucherContainer calls only push a reload event carrying fresh raw voucher data. The
 * construct* overrides hand fixed values and tracking keys back to the base class.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.ICJExternalEventCenterCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.AgreementViewPosition
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterLynxUtils
import com.android.ttcjpaysdk.thirdparty.utils.CJPayImageLoadUtils
import com.ss.android.ugc.aweme.cjplugin.R

import org.json.JSONObject

/**
 * Reads only pageState.signInfoBean and never writes it, so every method here can be called again
 * after that bean changes to reapply the layout.
 */
internal class CJCreditSignStdPageUI(
    contentView: ViewGroup,
    activity: Activity,
    logger: CJPayCreditSignStdLogger,
    pageAction: CJCreditSignStdWrapperPageUIAction,
    pageState: CJSignPageState
) : AbsCJSignStdPageUI<CJPayCreditSignStdLogger, CJCreditSignStdWrapperPageUIAction>(
    contentView,
    activity,
    logger,
    pageAction,
    pageState
) {
    /**
     * Both values are fixed and are handed to the base class by constructAgreementViewPosition and
     * constructWxHomeEntrance.
     */
    val agreementViewPosition = AgreementViewPosition.ABOVE
    val wxHomeEntrance: Boolean = true

    /**
     * The strings below are returned unchanged by the matching construct* overrides; nothing in
     * this class parses or builds them.
     */
    val agreementMobClick = "a0578121.b44719.c74177.d18313"
    val strongRemindMobClick = "a0578121.b44719.c48955.d18713"
    val wakeUpCancelMobClick = "a0578121.b44719.c66324.d95707"
    val authTrustMobClick = "a0578121.b44719.c18042.d87350"
    val rankConcessionMobShow = "a0578121.b44719.c81936.d53210"
    val rankConcessionMobClick = "a0578121.b44719.c81936.d76092"
    val pageMobClick = "a0578121.b44719.c67255.d45903"

    val rankMobShow = "a0578121.b44719.c97961.d0"
    val rankMobStayWithTwoBtn = "a0578121.b44719.c97961.d18313"
    val rankMobBackWithTwoBtn = "a0578121.b44719.c97961.d40579"
    val rankMobSetRankWithTwoBtn = "a0578121.b44719.c97961.d53210"

    val rankMobClickWithOneBtn = "a0578121.b44719.c97961.d53418"

    val protocolReleaseMobShow = "a0578121.b44719.c37126.d0"
    val protocolReleaseMobClick = "a0578121.b44719.c37126.d98889"
    val protocolReleaseMobConfirmClick = "a0578121.b44719.c37126.d38091"
    val protocolReleaseMobCancelClick = "a0578121.b44719.c37126.d78069"

    /**
     * These lookups run during construction, so each id must exist in rootView's layout by then.
     */
    val contentTxtSpace: TextView = rootView.findViewById(R.id.akc)
    val contentIcon: ImageView = rootView.findViewById(R.id.aj_)
    val protocolGroupSpace: View = rootView.findViewById(R.id.aku)
    val htmlDescTV: TextView = rootView.findViewById(R.id.akl)
    val splitView: View = rootView.findViewById(R.id.ajs)

    override fun tryShowAgreementView(): CJSignAgreementView {
        var agreementView: CJSignAgreementView
        // A null voucher info gives an empty description and falls to the protocol view. A
        // description "x" with style "1" shows the voucher view; the same description with style
        // "2" shows the protocol view. Exactly one of the two views is left visible.
        if (pageState.signInfoBean.promotion_voucher_info?.promotion_desc.orEmpty().isNotEmpty() &&
            pageState.signInfoBean.promotion_voucher_info?.promotion_style != "2"
        ) {
            agreementView = voucherAgreementViewSecond
            viewGone(protocolAgreementView)
            viewVisible(voucherAgreementViewSecond)
        } else {
            agreementView = protocolAgreementView
            viewVisible(protocolAgreementView)
            viewGone(voucherAgreementViewSecond)
        }
        return agreementView
    }

    override fun initVoucherContainer() {
        // Both the unified-marketing switch and isLynxVoucher == true are required; a null
        // isLynxVoucher counts as false and takes the base-class path.
        if (CJPayOuterLynxUtils.isEnableUnifiedMarketingConfirm() &&
            pageState.signInfoBean.promotion_voucher_info?.isLynxVoucher == true
        ) {
            // The native voucher detail is hidden because the Lynx card takes its place.
            viewGone(voucherDetailLayout)

            var voucherContainer: ViewGroup? = null
            // Only style "1" puts the card under the agreement; any other value, including null,
            // puts it above. The other container is always hidden.
            if ("1" == pageState.signInfoBean.promotion_voucher_info?.promotion_style) {
                viewGone(voucherContainerAboveAgreement)
                viewVisible(voucherContainerUnderAgreement)
                voucherContainer = voucherContainerUnderAgreement
            } else {
                viewVisible(voucherContainerAboveAgreement)
                viewGone(voucherContainerUnderAgreement)
                voucherContainer = voucherContainerAboveAgreement
            }
            val promotionSchema = pageState.signInfoBean.promotion_voucher_info?.promotion_schema.orEmpty()
            val rawString = pageState.signInfoBean.promotion_voucher_info_raw_string.orEmpty()
            // With no card yet, one is built. Otherwise the existing card is reloaded, and only
            // when there is raw data to send.
            if (lynxComponent == null) {
                // The val copy fixes which container the card is attached to when the lambda runs.
                val voucherContainer1 = voucherContainer
                // Only events sent by this card's own container are handled
                val eventCallback = object : ICJExternalEventCenterCallback {
                    override fun onReceiveEvent(eventName: String, map: Map<String, Any?>?) {
                        val containerId = map?.get("container_id") as? String ?: ""
                        // Until the creation callback assigns lynxComponent, containerId() cannot
                        // equal the received id, so events arriving before then are dropped.
                        if (containerId == lynxComponent?.containerId()) {
                            if ("cjpay_lynxcard_common_event" == eventName) {
                                if ("cjpay_go_to_promotion" == map?.get("cjpay_event_name")) {
                                    this@CJCreditSignStdPageUI.goToPromotion()
                                } else if ("cj_set_component_height" == map?.get("cjpay_event_name")) {
                                    // A missing or non-string height falls back to "0" and so
                                    // gives a zero-height card. A decimal is truncated, and a
                                    // non-numeric string also gives 0. The value is in dp, so "120"
                                    // becomes dp(120).
                                    val height = ((map?.get("height") as? String
                                        ?: "0").toDoubleOrNull() ?: 0.0).toInt()
                                    // The view gets new FrameLayout params: width fills the parent
                                    // and height comes from the event.
                                    lynxComponent?.getCJLynxView()?.layoutParams =
                                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(height))
                                }
                            }
                        }
                    }
                }
                // Creation completes in the callback. There lynxComponent is stored first, so the
                // container check in eventCallback can match, and then the subscriber is
                // registered under the card's own container id.
                CJPayOuterLynxUtils.createLynxCard(
                    context,
                    promotionSchema,
                    rawString,
                    voucherContainer1
                ) { lynxCardComponent ->
                    lynxComponent = lynxCardComponent
                    lynxCardComponent.registerSubscriber(
                        lynxCardComponent.containerId(),
                        System.currentTimeMillis(),
                        "cjpay_lynxcard_common_event",
                        eventCallback
                    )
                }
            } else if (rawString.isNotEmpty()) {
                // The reload passes the whole raw voucher string as response_data, so the card
                // receives the same payload it was created with. An empty raw string skips this
                // branch and the card keeps its old data.
                lynxComponent?.let {
                    val paramsJson = JSONObject()
                    safePut(paramsJson, "cjpay_event_name", "cjpay_reload")
                    safePut(paramsJson, "response_data", rawString)
                    it.sendJsEvent("cjpay_lynxcard_common_event_from_native", paramsJson)
                }
            }
        } else {
            super.initVoucherContainer()
        }
    }

    override fun updateUI(signPageScene: AbsCJSignWrapper.SignPageScene) {
        // The base layout is applied first, so the margins and visibility set below override it. A
        // null exts gives a null pageStyle, which takes the final default branch.
        super.updateUI(signPageScene)

        val pageStyle = pageState.signInfoBean.exts?.optString("page_style")
        // The icon-simple style drops the title's top margin and the agreements' bottom margin. It
        // shows the short service description with its image, and hides the protocol group, the
        // HTML description and the divider.
        if ("icon_simple_style" == pageStyle) {
            val contentLayoutParams = contentTitleTV.layoutParams
            if (contentLayoutParams is LinearLayout.LayoutParams) {
                contentLayoutParams.topMargin = dp(0)
            }
            viewVisible(contentTXTSpace)
            val agreementLayoutParams = agreementsLayoutContainer.layoutParams
            if (agreementLayoutParams is LinearLayout.LayoutParams) {
                agreementLayoutParams.bottomMargin = dp(0)
            }
            setTextAndVisible(contentTxtSpace, pageState.signInfoBean.sign_information.service_short_desc)
            viewVisible(contentIcon)
            CJPayImageLoadUtils.loadImage(contentIcon, pageState.signInfoBean.sign_information.sign_page_desc_img)
            viewGone(protocolGroupSpace)
            viewGone(htmlDescTV)
            viewGone(splitView)
        } else if ("simple_style" == pageStyle) {
            val contentLayoutParams = contentTitleTV.layoutParams
            if (contentLayoutParams is LinearLayout.LayoutParams) {
                contentLayoutParams.topMargin = dp( 0)
            }
            viewVisible(contentTXTSpace)
            val agreementLayoutParams = agreementsLayoutContainer.layoutParams
            if (agreementLayoutParams is LinearLayout.LayoutParams) {
                agreementLayoutParams.bottomMargin = dp(0)
            }
            viewGone(contentTxtSpace)
            viewGone(contentIcon)
            viewVisible(protocolGroupSpace)
            val groupLayoutParams = protocolGroupSpace.layoutParams
            if (groupLayoutParams is LinearLayout.LayoutParams) {
                groupLayoutParams.topMargin = dp(28)
            }
            val title = pageState.signInfoBean.sign_information.service_describe_title
            val desc = pageState.signInfoBean.sign_information.service_describe
            // Both parts must be non-empty; otherwise the description view is hidden.
            if (title.isNotEmpty() && desc.isNotEmpty()) {
                val htmlDesc = SpannableStringBuilder()
                htmlDesc.append(title)
                // The first span is set while the builder holds only the title, and
                // EXCLUSIVE_EXCLUSIVE stops it growing when desc is appended. With title "AB" and
                // desc "cde", the first colour covers 0..2 and the second covers 2..5.
                htmlDesc.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, 2131100461)), 0, htmlDesc.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                htmlDesc.append(desc)
                htmlDesc.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, 2131100417)), title.length, htmlDesc.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewVisible(htmlDescTV)
                htmlDescTV.text = htmlDesc
            } else {
                viewGone(htmlDescTV)
            }
            viewGone(splitView)
        } else {
            // The default style, used for any other or missing page_style, restores spacing: 16dp
            // below the agreements and 24dp above the protocol group. It hides the
            // short-description pieces and shows the divider.
            val agreementLayoutParams = agreementsLayoutContainer.layoutParams
            if (agreementLayoutParams is LinearLayout.LayoutParams) {
                agreementLayoutParams.bottomMargin = dp(16)
            }
            viewGone(contentTxtSpace)
            viewGone(contentIcon)
            viewVisible(protocolGroupSpace)
            val groupLayoutParams = protocolGroupSpace.layoutParams
            if (groupLayoutParams is LinearLayout.LayoutParams) {
                groupLayoutParams.topMargin = dp(24)
            }
            viewGone(htmlDescTV)
            viewVisible(splitView)
        }
    }

    /**
     * The overrides below return the fields declared above unchanged, so changing a field changes
     * what the base class receives.
     */
    override fun constructAgreementViewPosition() = agreementViewPosition

    override fun constructWxHomeEntrance() = wxHomeEntrance

    override fun constructAgreementMobClick() = agreementMobClick

    override fun constructStrongRemindMobClick() = strongRemindMobClick

    override fun constructWakeUpCancelMobClick() = wakeUpCancelMobClick

    override fun constructAuthTrustMobClick() = authTrustMobClick

    override fun constructRankConcessionMobShow() = rankConcessionMobShow

    override fun constructRankConcessionMobClick() = rankConcessionMobClick

    override fun constructPageMobClick() = pageMobClick

    override fun constructRankMobShow() = rankMobShow

    override fun constructRankMobStayWithTwoBtn() = rankMobStayWithTwoBtn

    override fun constructRankMobBackWithTwoBtn() = rankMobBackWithTwoBtn

    override fun constructRankMobSetRankWithTwoBtn() = rankMobSetRankWithTwoBtn

    override fun constructRankMobCliskClickWithOneBtn() = rankMobClickWithOneBtn

    override fun constructProtocolReleaseMobShow() = protocolReleaseMobShow

    override fun constructProtocolReleaseMobClick() = protocolReleaseMobClick

    override fun constructProtocolReleaseMobConfirmClick() = protocolReleaseMobConfirmClick

    override fun constructProtocolReleaseMobCancelClick() = protocolReleaseMobCancelClick
}
