/*
 * Builds the outer counter's gateway requests and adapts their answers to the callers' typed
 * callbacks. Every request follows the same path: a biz JSON, then the URL, form and headers from
 * CJPayParamsUtils for the method, then a form POST through CJPayNetworkManager. signInfoQuery
 * picks both the method and the answer handler by isCreditSignOnly, and returns a requester that
 * holds the posted request. signConfirm forwards its answer unchanged. tradeCreateByToken turns a
 * non-success code into a failure and tells both of its callbacks.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer

import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.mvp.model.BaseModel
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayOuterBDPaySignRequester
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayOuterBDPaySignRequesterCreditSRVPageInfoQuery
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPayOuterBDPaySignRequesterSignSignInfoQuery
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJSignHelper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import org.json.JSONObject

/**
 * The outer counter's requests to the bdpay gateway. The sign requests: the sign-info query (the
 * credit pay-score page query for a credit sign, which also keeps some sub-objects as raw JSON) and
 * the sign confirm. Answers come back on the main thread, parsed into their beans.
 */
open class CJPayOuterBDPayCounterModel : BaseModel() {

    /**
     * Queries what the sign page shows for the bean's sign token. [extParams] (e.g. the token a
     * finished bind card or password set gave) go with the sign token in the request's params.
     */
    fun signInfoQuery(
        bean: CJOuterPayBean?,
        callback: ICJPayNetWorkCallback<CJPaySignInfoQueryResponse>,
        extParams: JSONObject?,
        isNeedToPay: Boolean
    ): ICJPayRequest {
        // A null bean leaves appId, merchantId and the extra headers null; the request is still
        // sent.
        val hostInfo = bean?.hostInfo
        // The key's name depends on the bean, so it comes from CJSignHelper rather than being
        // fixed here.
        val (signKey, signValue) = CJSignHelper.getSignParamPair(bean)
        // Copies extParams through its text, so the puts below never change the caller's object; a
        // null extParams starts from "{}".
        val params = JSONObject(extParams?.toString() ?: "{}").apply {
            safePut(signKey, signValue)
            // Sent only when true; false leaves the key out rather than sending false.
            if (isNeedToPay) safePut("is_need_to_pay", true)
        }
        // The last flag is true unless the bean is explicitly an inner invoke, so a null bean or a
        // null flag counts as outer.
        val bizContent = CJPayOuterBDPaySignRequester.buildSignQueryParams(
            params.toString(),
            hostInfo?.merchantId,
            bean?.callerPackageName,
            bean?.processInfo,
            hostInfo?.appId,
            bean?.isInvokeForInner != true
        )
        // The same flag picks the handler at the post below, so the credit method's answer always
        // reaches the credit handler and the plain one the sign-info handler.
        val method = if (bean?.isCreditSignOnly == true) METHOD_CREDIT_PAGE_INFO_QUERY else METHOD_SIGN_INFO_QUERY
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        val form = CJPayParamsUtils.getHttpData(method, bizContent.toString(), hostInfo?.appId, hostInfo?.merchantId)
        val headers = CJPayParamsUtils.getNetHeaderData(url, method, hostInfo?.extraHeaderMap)
        // Made before the post and given its request afterwards, so the caller gets one object
        // that holds the posted request.
        val requester = CJPayOuterBDPaySignRequester(method)
        requester.request = if (bean?.isCreditSignOnly == true) {
            CJPayNetworkManager.postForm(url, form, headers, CJPayOuterBDPaySignRequesterCreditSRVPageInfoQuery(requester, callback))
        } else {
            CJPayNetworkManager.postForm(url, form, headers, CJPayOuterBDPaySignRequesterSignSignInfoQuery(requester, callback))
        }
        return requester
    }

    /** Confirms the sign; [bizJson] carries the sign token, the chosen assets and the retain info. */
    fun signConfirm(
        callback: ICJPayNetWorkCallback<CJPaySignConfirmResponse>,
        appId: String?,
        merchantId: String?,
        riskInfo: String?,
        bizJson: JSONObject
    ): ICJPayRequest {
        val url = CJPayParamsUtils.getHttpUrl(METHOD_SIGN_CONFIRM, CJPayParamsUtils.HostAPI.BDPAY)
        val form = CJPayParamsUtils.getHttpData(METHOD_SIGN_CONFIRM, bizJson.toString(), appId, merchantId)
        // Added to the form after getHttpData; a null riskInfo is sent as an empty value, not left
        // out.
        form["risk_info"] = riskInfo ?: ""
        // No extra headers are passed here, unlike the other two requests, which pass the host's
        // map.
        val headers = CJPayParamsUtils.getNetHeaderData(url, METHOD_SIGN_CONFIRM, null)
        // Forwards success and failure as they come; no code is checked here, so callers check it,
        // for example with isResponseOK.
        return CJPayNetworkManager.postForm(url, form, headers, object : ICJPayNetWorkCallback<CJPaySignConfirmResponse> {
            override fun onSuccess(data: CJPaySignConfirmResponse?) {
                callback.onSuccess(data)
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                callback.onFailure(errorCode, errorMsg)
            }
        })
    }

    /**
     * Creates the trade of the outer payment's token (bytepay.cashdesk.trade_create_by_token): the
     * counter's data on success; an answer whose code is not "CD000000" fails with its code and
     * message. [extraCallback] is told the same outcome.
     */
    fun tradeCreateByToken(
        bean: CJOuterPayBean?,
        callback: ICJPayNetWorkCallback<Any>,
        extraCallback: ICJPayNetWorkCallback<Any>?,
        isAfterQueryResult: Boolean,
        isShowLoading: Boolean,
        isFirst: Boolean,
        payInfoMap: Map<String, Any>?
    ): ICJPayRequest {
        val hostInfo = bean?.hostInfo
        val bizContent = JSONObject().apply {
            safePut("token", bean?.token.orEmpty())
            // Each payInfoMap entry goes under params as it is; a null map sends an empty object.
            safePut("params", JSONObject().apply { payInfoMap?.forEach { (key, value) -> safePut(key, value) } })
            safePut("process_info", bean?.processInfo)
            safePut("exts", JSONObject().apply {
                safePut("is_after_query_result", isAfterQueryResult)
                safePut("is_first", isFirst)
                safePut("caller_package_name", bean?.callerPackageName)
                safePut("pay_source", bean?.paySource)
                safePut("sdk_version", SDK_VERSION)
            })
        }
        val url = CJPayParamsUtils.getHttpUrl(METHOD_TRADE_CREATE_BY_TOKEN, CJPayParamsUtils.HostAPI.BDPAY)
        val form = CJPayParamsUtils.getHttpData(METHOD_TRADE_CREATE_BY_TOKEN, bizContent.toString(), hostInfo?.appId, hostInfo?.merchantId)
        val headers = CJPayParamsUtils.getNetHeaderData(url, METHOD_TRADE_CREATE_BY_TOKEN, hostInfo?.extraHeaderMap)
        return CJPayNetworkManager.postForm(url, form, headers, object : ICJPayNetWorkCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                // Parsed here, so callbacks receive a CJPayCheckoutCounterResponseBean rather than
                // JSON.
                val response = data?.let { CJPayJsonParser.fromJson(it, CJPayCheckoutCounterResponseBean::class.java) }
                // A parsed answer with any code but "CD000000" goes through onFailure below, so
                // both callbacks receive that code and its msg and onSuccess is skipped.
                if (response != null && response.code != "CD000000") {
                    onFailure(response.code, response.msg)
                    return
                }
                // Keeps the whole answer text on the bean for readers that need fields the bean
                // does not map.
                response?.rawString = data.toString()
                callback.onSuccess(response)
                // The extra callback is told after the main one, with the same bean.
                extraCallback?.onSuccess(response)
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                callback.onFailure(errorCode, errorMsg)
                extraCallback?.onFailure(errorCode, errorMsg)
            }
        })
    }

    companion object {
        const val METHOD_TRADE_CREATE_BY_TOKEN = "bytepay.cashdesk.trade_create_by_token"
        /** The counter's version, which the server checks against the least one a trade needs. */
        const val SDK_VERSION = "6.0.0"
        const val METHOD_SIGN_INFO_QUERY = "bytepay.agreement_auth.sign_info_query"
        const val METHOD_CREDIT_PAGE_INFO_QUERY = "bytepay.agreement_auth.credit_srv_page_info_query"
        const val METHOD_SIGN_CONFIRM = "bytepay.agreement_auth.sign_confirm"
    }
}
