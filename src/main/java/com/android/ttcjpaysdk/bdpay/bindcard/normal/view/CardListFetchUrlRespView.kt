/*
 * Handles a fetch-url response by parsing it into a CJPayFetchUrlBean and choosing where the
 * bind-card flow goes next. An OK, non-conflicting response is saved through
 * BindCardCommonInfoUtil, and the shared bind-card info model is adjusted from the request params.
 * The flow then opens CJPayCardBinActivity directly, shows VerifyPwdSafeFragment first, or opens
 * the card-bin page with goSetPwd set. Other responses open a conflict page or a limit error page,
 * or show an error toast with a monitor report. The entrance is notified at the end whenever
 * params is non-null.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.CJPayTrackReport
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.Utils.CJPayBrandPromotionUtils
import com.android.ttcjpaysdk.bdpay.bindcard.normal.bean.CJPayFetchUrlBean
import com.android.ttcjpaysdk.bdpay.bindcard.normal.ui.activity.CJPayCardBinActivity
import com.android.ttcjpaysdk.bindcard.base.moniter.BindCardMoniterHelper
import com.android.ttcjpaysdk.bindcard.base.ui.VerifyPwdSafeFragment
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.bindcard.base.utils.CJPayQuickBindCardUtils
import com.android.ttcjpaysdk.thirdparty.utils.CJPayResponseUtils
import org.json.JSONObject

/**
 * bindType labels both timing reports and is passed as the bind_type extra on the skip-password
 * and set-password navigations.
 */
class CardListFetchUrlRespView(private val bindType: ICJPayNormalBindCardService.BindCardType) : NormalBindCardContract.IResponseView {
    override fun getContext(): Context? = null

    override fun showBindCardResult(activity: Activity, data: JSONObject?) {

    }

    override fun onNormalBindCardSuccess(activity: AppCompatActivity, data: JSONObject, params: NormalBindCardBean?) {
        // When params is null nothing runs, including the final entrance notification.
        params?.let {
            // One report is issued before parsing and one after, labelled for the fetch_url call
            // and for its parsing.
            CJPayTrackReport.getInstance().doTrackReport(CJPayTrackReport.Scenes.START_CARD_BIN.value, "fetch_url接口耗时",
                    bindType.string)

            // When fromJson returns null, the run block at the end shows a toast with no message
            // and records a create-biz-order monitor error.
            val fetchUrlBean = CJPayJsonParser.fromJson(CJPayResponseUtils.getCJPayResponseDataIfSuccess(data), CJPayFetchUrlBean::class.java)

            CJPayTrackReport.getInstance().doTrackReport(CJPayTrackReport.Scenes.START_CARD_BIN.value, "fetch_url解析耗时",
                    bindType.string)
            fetchUrlBean?.let { response ->
                // 响应成功
                if (response.isResponseOK && !response.busi_authorize_info.is_conflict) {
                    // The merchant and app ids are replaced only when both are non-blank and the
                    // update_merchant_id setting is on; if either id is blank, the update is
                    // skipped.
                    if (response.sign_card_map.merchant_id.isNotBlank() && response.sign_card_map.app_id.isNotBlank() &&
                            CJPaySettingsManager.getInstance().bindCardUIConfig.update_merchant_id) {
                        BindCardCommonInfoUtil.updateMerchantId(response.sign_card_map.merchant_id, response.sign_card_map.app_id)
                    }
                    BindCardCommonInfoUtil.saveDataFromFetchUrl(response.toCardAddBean())
                    // Runs before the info model is read, so every later branch starts with the
                    // sub-card index cleared.
                    CJPayQuickBindCardUtils.clearSubCardIndex(false)
                    // 出/跳转选择、输入卡信息页
                    BindCardCommonInfoUtil.getBindCardInfoSPModel()?.let { bindCardInfo ->
                        bindCardInfo.cardBinAutoFocus = params.cardBinAutoFocus ?: false
                        bindCardInfo.sourceType = params.type
                        // Only MyBindCard sources replace the verify-password copy; the title and
                        // subtitle set here are the ones the password fragment below receives.
                        if(params.type == ICJPayNormalBindCardService.SourceType.MyBindCard) {
                            bindCardInfo.verify_pwd_copywriting_info.title =
                                    CJPayBrandPromotionUtils.getVerifyPasswordTitle(activity.getString(R.string.cj_pay_brand_promotion_bind_card_verify_password_title_text))
                            bindCardInfo.verify_pwd_copywriting_info.sub_title = activity.getString(R.string.cj_pay_brand_promotion_bind_card_verify_password_sub_title_text)
                            bindCardInfo.verify_pwd_copywriting_info.display_desc = ""
                        }
                        // When isSetPwd is true, the card-bin page opens directly if skip_pwd is
                        // "1" and otherwise after password verification; when it is false, the
                        // else branch opens it with goSetPwd set.
                        if (bindCardInfo.url_params.isSetPwd()) {
                            bindCardInfo.isNeedCardInfo = params.isFront
                            // TextUtils.equals tolerates null, so a missing skip_pwd counts as not
                            // skipping and leads to verification.
                            if (TextUtils.equals(bindCardInfo.url_params.skip_pwd, "1")) {
                                // 跳过密码环节
                                CJPayRouterAPI.getInstance().build(CJPayCardBinActivity::class.java).apply {
                                    withString("param_bind_card_info", params.bindCardInfo)
                                    withString("bind_type", bindType.string)
                                    withAnimationType(1)
                                }.navigation(activity)
                            } else {
                                // 校验密码
                                CJPayRouterAPI.getInstance().buildF(VerifyPwdSafeFragment::class.java).let {
                                    it.withString("title", bindCardInfo.verify_pwd_copywriting_info.title)
                                    it.withString("subTitle", bindCardInfo.verify_pwd_copywriting_info.sub_title)
                                    it.withString("smchId", bindCardInfo.url_params.smch_id)
                                    it.withString("orderNo", bindCardInfo.url_params.sign_order_no)
                                    // The router result is cast to VerifyPwdSafeFragment and then
                                    // added through the activity's fragment manager below, after
                                    // its listener is attached.
                                    val verifyFragment = it.navigation(activity) as VerifyPwdSafeFragment
                                    // onCancel does nothing, so a cancelled verification opens no
                                    // card-bin page.
                                    verifyFragment.setVerifyPwdListener(object : VerifyPwdSafeFragment.VerifyPwdListener {
                                        override fun onCancel() {}

                                        override fun onVerifySuccess() {
                                            // 转场
                                            CJPayRouterAPI.getInstance().build(CJPayCardBinActivity::class.java).apply {
                                                withString("param_bind_card_info", params.bindCardInfo)
                                                withAnimationType(1)
                                            }.navigation(activity)
                                            // The card-bin page is launched before dismissal;
                                            // dismissAllowingStateLoss avoids an exception if the
                                            // activity state is already saved.
                                            verifyFragment.dismissAllowingStateLoss()
                                        }
                                    })
                                    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                                    fragmentTransaction.add(verifyFragment, "verifyPwdFragment")
                                    // commitAllowingStateLoss lets the fragment be added even
                                    // after onSaveInstanceState, though the transaction can then
                                    // be lost on restore.
                                    fragmentTransaction.commitAllowingStateLoss()
                                }
                            }
                        } else {
                            bindCardInfo.isNeedCardInfo = params.isFront
                            bindCardInfo.goSetPwd = true
                            CJPayRouterAPI.getInstance().build(CJPayCardBinActivity::class.java).apply {
                                withString("param_bind_card_info", params.bindCardInfo)
                                withString("bind_type", bindType.string)
                                withAnimationType(1)
                            }.navigation(activity)
                        }
                        // Logged once the branch is chosen, with both flags false, before any
                        // password verification finishes.
                        logAddCardPwdResult(bindCardInfo, params.type, false, false)
                    }
                } else if (response.busi_authorize_info.is_authed && response.busi_authorize_info.is_conflict) {
                    // Reached only when authorization is both authed and conflicting; a conflict
                    // without is_authed falls through to the code checks.
                    openConflictH5(activity, response.busi_authorize_info.conflict_action_url)
                } else if (response.code.length >= 6 && "4009" == response.code.substring(2, 6)) {
                    // For a code such as "XX4009", substring(2, 6) gives "4009" and this page
                    // opens; the length check keeps codes shorter than six characters from
                    // throwing.
                    openLimitErrorPage(activity, params.type, false)
                } else {
                    // Any other failure shows the server message and reports the code against the
                    // tp.customer.fetch_url interface.
                    showErrorToast(activity, response.msg)
                    BindCardMoniterHelper.monitorInterfaceError("tp.customer.fetch_url", response.code, response.msg, "")
                }
            } ?: run {
                showErrorToast(activity, null)
                onMonitorError("", "", "wallet_rd_create_biz_order_failure")
            }
            // Called with true after every branch above, the error branches included.
            notifyEntranceSuccess(activity, true)
        }
    }
}
