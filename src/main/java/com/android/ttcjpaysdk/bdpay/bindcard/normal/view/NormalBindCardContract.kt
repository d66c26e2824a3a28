/*
 * Defines the view-side contracts for the normal bind-card flow. IResponseView holds default
 * helpers that show error toasts, open the limit and conflict pages, send monitoring and
 * event-tracking data, and report the entrance result through the callback returned by
 * CJPayNormalBindCardProvider. CardBinView and FourElementsView only declare callbacks that
 * implementers must supply. Entrance results are strings: "0" follows an error toast or the limit
 * page, and "1" follows a delayed success notice. The logging helpers read the app and merchant
 * ids from BindCardCommonInfoUtil, so those should be set before the helpers are called.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.view

import android.app.Activity
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.mvp.mvp.MvpView
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.bindcard.normal.CJPayNormalBindCardProvider
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayCardAddBean
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayRealNameBean
import com.android.ttcjpaysdk.bindcard.base.ui.BankCardListFragment
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.bindcard.base.utils.CJPayBindCardLogUtils
import com.android.ttcjpaysdk.thirdparty.activity.CJPayLimitErrorActivity
import com.bytedance.memoryx.StringBuilderCache
import com.ss.android.ugc.bytex.async.stack.TransmitHandler
import org.json.JSONException
import org.json.JSONObject

class NormalBindCardContract {

    /**
     * Screens that handle bind-card responses implement this; only getContext, showBindCardResult
     * and onNormalBindCardSuccess have no default body.
     */
    interface IResponseView : MvpView {
        fun getContext(): android.content.Context?

        fun showErrorToast(activity: Activity?, msg: String?) {
            // With no activity nothing is shown and the entrance callback is not told anything
            // either.
            activity ?: return
            // falls back to the default error text resource when no message is given
            CJPayBasicUtils.displayToast(activity, if (TextUtils.isEmpty(msg)) activity.resources.getString(1174930084) else msg)
            // An error toast always ends the entrance with "0", so callers should not report the
            // result a second time.
            CJPayNormalBindCardProvider.getBindCardCallback()?.onEntranceResult("0")
        }


        /**
         * Puts the error fields into the common log params built from the app and merchant id,
         * then sends them under the caller-supplied service name.
         */
        fun onMonitorError(errorMsg: String, errorCode: String, serviceName: String) {
            val normalLogParams = CJPayParamsUtils.getCommonLogParams(
                BindCardCommonInfoUtil.appId, BindCardCommonInfoUtil.merchantId)
            normalLogParams.safePut("error_msg", errorMsg)
            normalLogParams.safePut("error_code", errorCode)
            CJPayCallBackCenter.getInstance().onMonitor(serviceName, normalLogParams)
        }

        fun showBindCardResult(
            activity: Activity,
            response: JSONObject?
        )

        fun notifyEntranceSuccess(
            activity: Activity,
            shouldNotify: Boolean
        ) {
            // When shouldNotify is false nothing is posted and the callback never receives "1"
            // from here.
            if (shouldNotify) {
                TransmitHandler(Looper.getMainLooper()).postDelayed(
                    {
                        // Checked when the post runs, 400 ms later, so a screen that closed in the
                        // meantime does not report success.
                        if (!activity.isFinishing) {
                            CJPayNormalBindCardProvider.getBindCardCallback()
                                ?.onEntranceResult("1")
                        }
                    },
                    400
                )
            }
        }

        fun openLimitErrorPage(
            activity: Activity?,
            type: ICJPayNormalBindCardService.SourceType,
            isLimit: Boolean
        ) {
            // Only the Pay source passes "light" as the page style argument; every other source
            // passes an empty string.
            if (type === ICJPayNormalBindCardService.SourceType.Pay) {
                CJPayLimitErrorActivity.open(
                    activity,
                    "绑卡",
                    "light",
                    isLimit,
                    BindCardCommonInfoUtil.appId,
                    BindCardCommonInfoUtil.merchantId
                )
            } else {
                CJPayLimitErrorActivity.open(
                    activity,
                    "绑卡",
                    "",
                    isLimit,
                    BindCardCommonInfoUtil.appId,
                    BindCardCommonInfoUtil.merchantId
                )
            }
            // Runs after the page opens for every source type, so the entrance always ends with
            // "0" here.
            CJPayNormalBindCardProvider.getBindCardCallback()?.onEntranceResult("0")
        }

        fun onNormalBindCardSuccess(
            activity: AppCompatActivity,
            response: JSONObject,
            bean: NormalBindCardBean?
        )

        fun openConflictH5(activity: Activity?, conflict_action_url: String) {
            // If no H5 service is registered, nothing opens and no result is reported.
            CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)?.let {
                val cjPayH5BuilderBean = H5ParamBuilder()
                cjPayH5BuilderBean.context = activity
                // The suffix begins with "&", so the given URL should already carry a query
                // string; for example "path?a=1" becomes "path?a=1&service=122&source=sdk".
                cjPayH5BuilderBean.url = StringBuilderCache.release(StringBuilderCache.get().append(conflict_action_url).append("&service=122&source=sdk"))
                cjPayH5BuilderBean.statusBarColor = "#ffffff"
                cjPayH5BuilderBean.hostInfo = CJPayHostInfo.toJson(BindCardCommonInfoUtil.getHostInfo())
                it.startH5(cjPayH5BuilderBean)
            }
        }

        /**
         * The flags are reversed between the reports: auth and goSetPwd send 0 when true, while
         * need-authorize sends 1 when true. The phone flag is 1 when either mask is non-empty.
         */
        fun logAddCardResult(info: CJPayCardAddBean?) {
            info ?: return
            CJPayBindCardLogUtils.reportBindcardAuthResult(
                if (info.url_params.isAuth()) 0 else 1,
                if (info.goSetPwd) 0 else 1, 0
            )
            CJPayBindCardLogUtils.reportSMSResult(
                if (info.busi_authorize_info.is_need_authorize) 1 else 0,
                if (TextUtils.isEmpty(info.url_params.mobile_mask) && TextUtils.isEmpty(info.url_params.uid_mobile_mask)) 0 else 1)
            // This is 1 only when a password is to be set and skip_pwd is not exactly "1"; for
            // example, isSetPwd true with skip_pwd "1" gives 0.
            val isIdentity = if (info.url_params.isSetPwd() && !TextUtils.equals(info.url_params.skip_pwd, "1")) 1 else 0
            val commonLogParams = CJPayParamsUtils.getCommonLogParams(BindCardCommonInfoUtil.appId, BindCardCommonInfoUtil.merchantId)
            val logParams = CJPayBindCardLogUtils.getBindCardExtra()
            logParams.safePut("result", isIdentity)
            CJPayBindCardLogUtils.onEventV3("wallet_addbcard_ispswd_result", commonLogParams, logParams)
        }

        /**
         * Same reports as logAddCardResult, but this one also forwards the source type and
         * callback flag. When isSMSRequest is true it adds the SMS agreement fields before the
         * event is sent.
         */
        fun logAddCardPwdResult(card: CJPayCardAddBean?,
            type: ICJPayNormalBindCardService.SourceType,
            isBindCardCallback: Boolean,
            isSMSRequest: Boolean) {
            card?: return
            CJPayBindCardLogUtils.reportBindcardAuthResult(
                if (card.url_params.isAuth()) 0 else 1,
                if (card.goSetPwd) 0 else 1, 0,
                type, isBindCardCallback
            )
            CJPayBindCardLogUtils.reportSMSResult(
                if (card.busi_authorize_info.is_need_authorize) 1 else 0,
                if (TextUtils.isEmpty(card.url_params.mobile_mask) && TextUtils.isEmpty(card.url_params.uid_mobile_mask)) 0 else 1)
            val isIdentity = if (card.url_params.isSetPwd() && !TextUtils.equals(card.url_params.skip_pwd, "1")) 1 else 0
            val commonLogParams = CJPayParamsUtils.getCommonLogParams(BindCardCommonInfoUtil.appId, BindCardCommonInfoUtil.merchantId)
            val logParams = CJPayBindCardLogUtils.getBindCardExtra()
            try {
                logParams.put("result", isIdentity)
                if (isSMSRequest) {
                    CJPayBindCardLogUtils.putSmsAgreementLog(logParams)
                }
                CJPayBindCardLogUtils.onEventV3("wallet_addbcard_ispswd_result", commonLogParams, logParams)
            } catch (e: JSONException) {
            }
        }

        /**
         * Returns a JSON string that holds only the non-empty inputs, so two empty inputs give
         * "{}".
         */
        fun buildBindCardExts(bankName: String?, bindCardInfo: String?): String {
            val extsJsonObj = JSONObject()
            try {
                if (!TextUtils.isEmpty(bindCardInfo)) {
                    // bindCardInfo must be a JSON object. If parsing fails, the catch skips
                    // bank_name as well, and "{}" is returned.
                    extsJsonObj.put("bind_card_info", JSONObject(bindCardInfo))
                }
                if (!TextUtils.isEmpty(bankName)) {
                    extsJsonObj.put("bank_name", bankName)
                }
            } catch (e: Exception) {
            }
            return extsJsonObj.toString()
        }
    }

    /**
     * Receives the outcomes of the card-bin, real-name and quick-bind requests, and also the
     * quick-bind actions from the bank card list.
     */
    interface CardBinView : MvpView, BankCardListFragment.QuickBindActionListener {

        fun setLoading(loading: Boolean)

        fun onCardBinFailure(response: JSONObject?)

        fun createCommonDialog(): CJPayCommonDialog

        fun showCommonDialog(dialog: CJPayCommonDialog)

        fun onRealNameSuccess(response: JSONObject?, bean: CJPayRealNameBean?)

        fun onRealNameFailure(response: JSONObject?, bean: CJPayRealNameBean)

        fun onQuickBindSuccess(response: JSONObject?)

        fun onQuickBindFailure(response: JSONObject?)

        fun showCardBinError(json: JSONObject?, msg: String, should_retry: Boolean)
    }

    interface FourElementsView : MvpView {
        /**
         * On failure the real-name bean is non-null, while on success it may be null.
         */
        fun onFourElementsFailure(response: JSONObject?, bean: CJPayRealNameBean)

        fun onFourElementsSuccess(response: JSONObject?, bean: CJPayRealNameBean?)

    }

}
