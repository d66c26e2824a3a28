/*
 * Holds the state of one sign-info query and builds its request body. cancel forwards to the
 * request field. The callback wrappers in this package fill requestResult and notify
 * requestCallback, so callers can listen or read the outcome later. buildSignQueryParams assembles
 * the JSON business parameters: params, risk info, an exts object, the encrypted caller package
 * name with its secure-field list, optional process info, and the account's uid list.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.encrypt.CJPaySecureRequestParams
import com.android.ttcjpaysdk.base.json.toJson
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.toJsonArray
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.android.ttcjpaysdk.base.paynologin.CJBDPayWithoutLoginUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayParamsBuildUtils
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

import org.json.JSONObject

class CJPayOuterBDPaySignRequester(val cacheKey: String) : ICJPayRequest {

    /**
     * This is set from outside, and cancel does nothing while it is null.
     */
    var request: ICJPayRequest? = null

    var requestCallback: ICJPayNetWorkCallback<CJPaySignInfoQueryResponse>? = null

    /**
     * This stays null until a wrapper stores the first outcome, which happens after the callbacks
     * are notified.
     */
    var requestResult: RequestResult? = null

    /**
     * On success the wrappers store code "0" and an empty message. On failure they store a null
     * response.
     */
    class RequestResult(
        val success: Boolean,
        val response: CJPaySignInfoQueryResponse?,
        val errorCode: String?,
        val errorMessage: String?
    )

    override fun cancel() {
        request?.cancel()
    }

    companion object {
        @JvmStatic
        fun buildSignQueryParams(
            params: String?,
            merchantId: String?,
            callerPackageName: String?,
            processInfo: String?,
            appId: String?,
            isOuterInvoke: Boolean
        ): JSONObject {
            val riskInfoObj = CJPayParamsBuildUtils.buildRiskInfo(merchantId, appId).toJson()
            val bizParamJson = JSONObject().apply {
                // method is always sent as an empty string.
                safePut(this, "method", "")
                safePut(this, "params", params)
                safePut(this, "risk_info", riskInfoObj)
            }

            val extsJson = JSONObject().apply {
                // invoke_source is "0" for outer invocations and "1" otherwise.
                safePut(this, "invoke_source", if (isOuterInvoke) "0" else "1")
                if (!callerPackageName.isNullOrEmpty()) {
                    // The package name is only ever put in encrypted form, using the UNKNOWN
                    // scene.
                    safePut(this, "package_name", CJPayEncryptHelper.getEncryptDataSM(
                            CJEncryptScene.UNKNOWN, callerPackageName, "追光唤端", "caller_app"))
                }
                // The flag is added only when it applies and is never sent as "false".
                if (CJBDPayWithoutLoginUtils.isPayWithoutLogin()) {
                    safePut(this, "is_no_login_pay_condition", "true")
                }
            }
            safePut(bizParamJson, "exts", extsJson)

            // This uses the same condition as above, so exts.package_name is listed as secure only
            // when that field exists.
            if (!callerPackageName.isNullOrEmpty()) {
                val secureRequestParams = CJPaySecureRequestParams()
                secureRequestParams.fields.add("exts.package_name")
                safePut(bizParamJson, "secure_request_params", secureRequestParams.toJson(CJEncryptScene.UNKNOWN))
            }

            if (processInfo != null) {
                // The text is parsed into a JSON object rather than put as a plain string.
                safePut(bizParamJson, "process_info", safeCreate(processInfo))
            }

            val uidList = CJServiceManager.getServiceNonNull(CJAccountService::class.java)
                    .allUidList().toJsonArray()

            safePut(bizParamJson, "switchable_uid_list", uidList)

            return bizParamJson
        }
    }
}
