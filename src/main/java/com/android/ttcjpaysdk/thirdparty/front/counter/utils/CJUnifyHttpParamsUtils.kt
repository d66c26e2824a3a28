/*
 * Assembles the request parameters for the unified pay trade-confirm and trade-query calls, either
 * as flat string maps, as JSON, or as bean objects serialized later. Every builder starts from
 * fixed protocol fields (format JSON, charset utf-8, version 1.0) plus method, app and merchant
 * ids. Trade-confirm content comes from a CJUnifyPayProcessParams in a set order: base trade and
 * asset fields, then verification inputs from its verifyParams, then exts and sign_no, then the
 * method. The integrated path wraps pay-type code info and the cashier JSON instead. The only
 * shared value is the constant encryptScene, used for every encryption check.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.utils

import android.content.Context
import android.text.TextUtils

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.encrypt.CJPaySecureRequestParams
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.data.createRiskControlInfo
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean
import com.android.ttcjpaysdk.integrated.counter.data.PromotionProcessInfo
import com.android.ttcjpaysdk.thirdparty.counter.utils.CJPayCheckoutCounterParamsBuildUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyParam
import com.android.ttcjpaysdk.thirdparty.data.CJPayOneTimePwd
import com.android.ttcjpaysdk.thirdparty.data.CJPayRiskInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayPTCodeInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentIntegratedParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmIntegratedReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeQueryBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryReqParams
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

object CJUnifyHttpParamsUtils {

    /**
     * Passed to every encryptData and isEncryptEnabled call below, so one scene governs whether
     * cert and face data are encrypted.
     */
    val encryptScene = CJEncryptScene.UNKNOWN

    /**
     * The caller's map is added after the common fields, so any key it repeats, such as "method"
     * or "version", replaces the common value.
     */
    fun buildTradeConfirmMap(
        method: String,
        appId: String,
        merchantId: String,
        tradeConfirmReqMap: Map<String, String>
    ): Map<String, String> {
        val params = HashMap<String, String>()
        val commonReq = buildCommonParams(method, appId, merchantId)
        params.putAll(commonReq)

        params.putAll(tradeConfirmReqMap)
        return params
    }

    /**
     * biz_content and process are added only when non-empty, so an empty string drops the key
     * instead of sending an empty value.
     */
    fun buildTradeConfirmMapWithContent(
        method: String,
        bizContent: String,
        appId: String,
        merchantId: String,
        processInfo: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        val commonReq = buildCommonParams(method, appId, merchantId)
        params.putAll(commonReq)

        if (bizContent.isNotEmpty()) {
            params["biz_content"] = bizContent
        }

        if (processInfo.isNotEmpty()) {
            params["process"] = processInfo
        }
        return params
    }

    /**
     * format, charset and version are always present; the other three are added only when
     * non-empty. For example, ("m", "", "x") gives five keys with no app_id.
     */
    private fun buildCommonParams(
        method: String,
        appId: String,
        merchantId: String
    ): Map<String, String> {
        val commonReq = HashMap<String, String>()
        commonReq["format"] = "JSON"
        commonReq["charset"] = "utf-8"
        commonReq["version"] = "1.0"

        if (method.isNotEmpty()) {
            commonReq["method"] = method
        }

        if (appId.isNotEmpty()) {
            commonReq["app_id"] = appId
        }

        if (merchantId.isNotEmpty()) {
            commonReq["merchant_id"] = merchantId
        }
        return commonReq
    }

    /**
     * identity_token is always the empty string; the risk map is null when hostInfo is null, and
     * otherwise it is whatever getRiskInfoParams returns.
     */
    private fun buildRiskInfo(hostInfo: CJPayHostInfo?): CJPayRiskInfo {

        return CJPayRiskInfo().apply {
            identity_token = ""
            risk_str = CJPayRiskInfo.RiskStrInfo().apply {
                riskInfoParamsMap = hostInfo?.getRiskInfoParams()
            }
        }
    }

    /**
     * WX gets the APP and MINIAPP scenes only when hasHostFlag is true; Alipay always gets
     * "APP,H5"; any other code, null included, gives "".
     */
    private fun getSupportScene(ptCode: String?): String {
        if (ptCode == PayType.WX.ptcode) {
            return if (hasHostFlag()) {
                "APP,MINIAPP,H5,MINIH5"
            } else {
                "H5,MINIH5"
            }
        } else if (ptCode == PayType.ALIPAY.ptcode) {
            return "APP,H5"
        }
        return ""
    }

    /**
     * True when any one of the three host checks holds.
     */
    private fun hasHostFlag(): Boolean {
        return CJPayHostInfo.isTTHost() || CJPayHostInfo.isHuoshanHost() || CJPayHostInfo.isFromAwemeHost()
    }

    @JvmStatic
    fun getRequestUrl(buildUrl: Boolean, path: String): String {
        val commonUrl = StringBuilder().append(CJPayParamsUtils.getIntegratedServerDomain()).append(path)

        if (TextUtils.isEmpty(CJPaySettingsManager.getInstance().getHostDomain())) {
            return commonUrl.toString()
        }

        val hostRealDomainUrl =
            StringBuilder().append("https://").append(CJPaySettingsManager.getInstance().getHostDomain()).append(path)

        return hostRealDomainUrl.toString()
    }

    /**
     * The trace id goes both into the top-level request and into biz_content. The request bean is
     * flattened with toMap after process is logged.
     */
    fun buildTradeConfirmRequestMap(
        cjUnifyPayProcessParams: CJUnifyPayProcessParams,
        unifyCashierJson: JSONObject,
        hostInfo: CJPayHostInfo
    ): Map<String, String> {

        val bizContentParams = buildIntegratedParams(cjUnifyPayProcessParams, unifyCashierJson)

        val request = CJUnifyPayTradeConfirmIntegratedReq().apply {
            channel_support_scene = getSupportScene(cjUnifyPayProcessParams.tuple?.ptCode)
            trace_id = getTraceId(cjUnifyPayProcessParams.responseData)
            biz_content = bizContentParams
            risk_info = buildRiskInfo(hostInfo)
            process = cjUnifyPayProcessParams.process
            CJLogger.i("tradeConfirmReq", StringBuilder().append("process: ").append(process).toString())
        }
        return request.toMap()
    }

    /**
     * Unlike buildCommonParams, every key is written here: null ids become "", a null reqParams
     * gives an empty biz_content, and method is written even when empty.
     */
    fun buildTradeConfirmJson(
        method: String,
        reqParams: CJUnifyPayTradeConfirmBizContentParams?,
        merchantId: String?,
        appId: String?
    ): JSONObject {
        return JSONObject().apply {
            safePut(this, "format", "JSON")
            safePut(this, "charset", "utf-8")
            safePut(this, "version", "1.0")
            safePut(this, "method", method)
            safePut(this, "merchant_id", merchantId ?: "")
            safePut(this, "app_id", appId ?: "")
            safePut(this, "biz_content", reqParams?.toJsonString() ?: "")
        }
    }

    /**
     * Copies verification results from verifyParams into reqParams, and records in
     * secure_request_params which fields were encrypted.
     */
    private fun applyTradeConfirmExtras(
        reqParams: CJUnifyPayTradeConfirmBizContentParams,
        cjUnifyPayProcessParams: CJUnifyPayProcessParams
    ) {
        val params = cjUnifyPayProcessParams.verifyParams

        //添加风控数据
        reqParams.risk_info?.risk_str?.let { riskStr ->
            riskStr.riskInfoParamsMap?.let { riskInfoParamsMap ->
                CJPaySettingsManager.getInstance()?.fetchSecurityRiskControl()?.let { securityRiskControl->
                    if (securityRiskControl.risk_control_parameter_upload_enabled == true) {
                        // finance_risk is added only when reqParams already has a risk_str map and
                        // the settings flag is exactly true; the risk info is stored as a JSON
                        // string.
                        val financeRisk = createRiskControlInfo("cj_verify", "tradeconfirm", null)
                        riskInfoParamsMap["finance_risk"] = CJPayJsonParser.toJsonObject(financeRisk).toString()
                    }
                }

            }
        }

        // 添加验密或者晚加密逻辑
        var secureRequestParams: CJPaySecureRequestParams? = null
        // A CJPaySecureRequestParams supplied by the caller is reused as is. Otherwise a new one
        // with check = 1 is made. Either way, the cert and face steps below append their field
        // names to its fields list.
        if (params.opt("secure_request_params") is CJPaySecureRequestParams) {
            secureRequestParams = params.opt("secure_request_params") as CJPaySecureRequestParams
            reqParams.secure_request_params = secureRequestParams
        } else {
            secureRequestParams = CJPaySecureRequestParams()
            reqParams.secure_request_params = secureRequestParams
            secureRequestParams.check = 1
        }

        // Any exception, such as a double_check_req that is not valid JSON, ends all later steps
        // here, and reqParams keeps only what was set before the failure.
        try {
            // 支持传输one_time_pwd，或者传输pwd
            if (!params.has("one_time_pwd") && params.optString("pwd").isNotEmpty()) {
                // A plain pwd is sent, with pwd_type "2", only when no one_time_pwd key exists, so
                // the two are never sent together.
                reqParams.pwd = params.optString("pwd")
                reqParams.pwd_type = "2"
            }
            //传输风控需要的double_check_req
            if (params.optString("double_check_req").isNotEmpty()) {
                val doubleCheckReq = CJUnifyPayTradeConfirmBizContentParams.DoubleCheckReq().apply {

                    params.optString("double_check_req").let {
                        // double_check_req must be a JSON string; a missing verifyId or
                        // verifyToken becomes "".
                        val doubleCheckReqJson = JSONObject(it)
                        verifyId = doubleCheckReqJson.optString("verifyId")
                        verifyToken = doubleCheckReqJson.optString("verifyToken")
                    }
                }

                reqParams.double_check_req = doubleCheckReq
            }

            // 传输cert_code
            if (params.has("cert_code")) {
                // The cert code is encrypted with the process id regardless of isEncryptEnabled.
                // It is set, and listed as a secure field, only when the result is non-empty.
                val certCode: String? = CJPayEncryptHelper.encryptData(
                    encryptScene,
                    params.optString("cert_code"),
                    cjUnifyPayProcessParams.getProcessInfo()?.process_id,
                    "trade—confirm验证件",
                    "cert_code"
                )
                if (!TextUtils.isEmpty(certCode)) {
                    secureRequestParams?.fields?.add("cert_code")
                    reqParams.cert_code = certCode
                }
            }

            // 传输cert_type
            if (params.optString("cert_type").isNotEmpty()) {
                reqParams.cert_type = params.optString("cert_type")
            }

            // 传输验证码
            if (params.optString("sms").isNotEmpty()) {
                reqParams.sms = params.optString("sms")
            }
            if (params.has("one_time_pwd")) {
                // getJSONObject throws if one_time_pwd is not a JSON object, which skips every
                // later step through the catch.
                val oneTimePwd = CJPayJsonParser.fromJson(
                    params.getJSONObject("one_time_pwd"),
                    CJPayOneTimePwd::class.java
                )
                reqParams.one_time_pwd = oneTimePwd
            }

            // This first value is what the 7/9/11 check further down compares; reqType is later
            // reassigned to req_type_real.
            var reqType = params.optString("req_type")
            if (reqType.isNotEmpty()) {
                reqParams.req_type = reqType
            }
            val nonBlockAntiLaunderingCanceled = params.optString("nonblock_anti_laundering_canceled")
            // Only the exact string "1" sets the flag; any other value leaves it untouched.
            if (nonBlockAntiLaunderingCanceled == "1") {
                reqParams.setNonblock_anti_laundering_canceled(true)
            }

            // 人脸数据
            if (params.has("face_sdk_data")) {
                val data = CJPayFaceVerifyParam()
                data.face_app_id = params.optString("face_app_id")

                // Non-empty face data is encrypted when the scene allows it and passed raw
                // otherwise; empty data stays "".
                var faceSdkData = ""
                params.optString("face_sdk_data").run {
                    faceSdkData = if (length > 0) {
                        if (CJPayEncryptHelper.isEncryptEnabled(encryptScene)) {
                            CJPayEncryptHelper.encryptData(
                                encryptScene,
                                this,
                                cjUnifyPayProcessParams.getProcessInfo()?.process_id,
                                "trade—confirm验人脸",
                                "face_sdk_data"
                            )
                        } else {
                            this
                        }
                    } else {
                        ""
                    }
                }
                data.face_sdk_data = faceSdkData

                data.face_veri_ticket = params.optString("face_veri_ticket")
                data.face_scene = params.optString("face_scene")
                data.scene = params.optString("scene")
                data.face_order_no = params.optString("face_order_no")
                reqParams.face_verify_params = data
                // 带人脸数据时req_type为5
                reqParams.req_type = "5"

                if (CJPayEncryptHelper.isEncryptEnabled(encryptScene)) {
                    // The field path is listed only when the data was actually encrypted and is
                    // non-empty.
                    if ((data.face_sdk_data as String).isNotEmpty()) {
                        secureRequestParams?.fields?.add("face_verify_params.face_sdk_data")
                    }
                }
            }

            // For example, req_type "7" with face data is set to "5" above and back to "7" here,
            // and only then are token and face_pay_scene copied.
            if (reqType == "7" || reqType == "9" || reqType == "11") {
                reqParams.req_type = reqType
                if (params.optString("token").isNotEmpty()) {
                    reqParams.token = params.optString("token")
                }
                val facePayScene = params.optString("face_pay_scene")
                if (facePayScene.isNotEmpty()) {
                    reqParams.face_pay_scene = facePayScene
                }
            }

            // has() is used so that an explicit false is still sent, while an absent key leaves
            // the field unset.
            if (params.has("selected_open_nopwd")) {
                reqParams.selected_open_nopwd = params.optBoolean("selected_open_nopwd")
            }
            if (params.optString("no_pwd_confirm_hide_period").isNotEmpty()) {
                reqParams.no_pwd_confirm_hide_period = params.optString("no_pwd_confirm_hide_period")
            }
            if (params.optString("is_click_open_bio_guide").isNotEmpty()) {
                reqParams.is_click_open_bio_guide = params.optString("is_click_open_bio_guide")
            }
            if (params.optString("verify_id").isNotEmpty()) {
                reqParams.verify_id = params.optString("verify_id")
            }
            // A non-empty req_type_real overrides every earlier req_type choice.
            reqType = params.optString("req_type_real")
            if (reqType.isNotEmpty()) {
                reqParams.req_type = reqType
            }
            if (params.optString("button_info_ext").isNotEmpty()) {
                // This entry survives because applyExtsAndSignNo merges reqParams.exts into the
                // exts it builds.
                reqParams.exts.put("button_info_ext", params.optString("button_info_ext"))
            }
            // Presence of the key alone, whatever its value, forces "15", the final req_type.
            if (params.has("button_info_action_11")) {
                reqParams.req_type = "15"
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * With no responseData, an empty bean is returned, and the caller still applies extras and the
     * method to it. pay_amount always equals trade_amount. The risk_info set here is where
     * applyTradeConfirmExtras later looks for risk_str.
     */
    private fun buildBizContentParams(
        context: Context?,
        hostInfo: CJPayHostInfo?,
        cjUnifyPayProcessParams: CJUnifyPayProcessParams
    ): CJUnifyPayTradeConfirmBizContentParams {
        val tradeConfirmParams = CJUnifyPayTradeConfirmBizContentParams()
        val unifyTradeInfo = cjUnifyPayProcessParams.responseData ?: return tradeConfirmParams
        val naPayMethodInfo = cjUnifyPayProcessParams.tuple
        val tradeInfo = unifyTradeInfo.trade_info
        var payType: String? = null

        tradeConfirmParams.apply {
            trade_no = cjUnifyPayProcessParams.getTradeNo()
            trade_amount = tradeInfo.trade_amount
            pay_amount = tradeInfo.trade_amount
            merchant_id = cjUnifyPayProcessParams.getMerchantId()
            out_trade_no = tradeInfo.out_trade_no
            extension = tradeInfo.extension

            payType = naPayMethodInfo?.realAssetInfo?.assetType
            // pay_type keeps its default unless the real asset type is non-empty.
            if (payType != null && payType?.isNotEmpty() == true) {
                pay_type = payType
            }
            process_info = cjUnifyPayProcessParams.getProcessInfo()

            val realAssetInfo = naPayMethodInfo?.realAssetInfo
            if (naPayMethodInfo != null && realAssetInfo != null) {
                // For combined payment the index comes from the combine asset instead of the real
                // asset; the asset meta list is copied in both cases.
                if (naPayMethodInfo.isCombinePay()) {
                    val combineAssetInfo = naPayMethodInfo.combineAssetInfo
                    fund_bill_index = combineAssetInfo!!.asset_meta_info.fund_bill_index
                } else {
                    fund_bill_index = realAssetInfo.asset_meta_info.fund_bill_index
                }

                asset_meta_info_list = naPayMethodInfo.assetMetaInfoList
            }
            risk_info =
                CJPayCheckoutCounterParamsBuildUtils.createRiskInfo(context, false, hostInfo)
        }
        return tradeConfirmParams
    }

    /**
     * Gives "" when the response or fe_metrics is null, or when trace_id is absent.
     */
    private fun getTraceId(unifyPayChannelResponse: CJUnifyPayTradeCreateResponseBean?): String {
        return unifyPayChannelResponse?.fe_metrics?.optString("trace_id") ?: ""
    }

    /**
     * Fills the integrated biz content: pay type code, trace id, trade number, pt code info as a
     * JSON string, the whole cashier JSON serialized to a string, and the process pass-through
     * value.
     */
    private fun buildIntegratedParams(
        params: CJUnifyPayProcessParams,
        unifyCashierJson: JSONObject
    ): CJUnifyPayTradeConfirmBizContentIntegratedParams {
        val bizContentParams = CJUnifyPayTradeConfirmBizContentIntegratedParams()
        val currentTuple = params.tuple

        bizContentParams.apply {
            ptcode = currentTuple?.ptCode
            trace_id = getTraceId(params.responseData)
            trade_no = params.getTradeNo()
            ptcode_info = buildPtCodeInfo(params)
            unify_cashier_param = unifyCashierJson.toString()
            process_pass_through = params.processPassThrough
        }

        return bizContentParams
    }

    private fun applyExtsAndSignNo(
        reqParams: CJUnifyPayTradeConfirmBizContentParams,
        cjUnifyPayProcessParams: CJUnifyPayProcessParams
    ) {
        // When tradeConfirmParams is null, exts and sign_no stay as applyTradeConfirmExtras left
        // them.
        val unifyTradeConfirmParams = cjUnifyPayProcessParams.tradeConfirmParams
            ?: return

        // optJSONObject returns the stored object, so bind_card_ext and the exts already on
        // reqParams (such as button_info_ext) are also written into the exts held by
        // tradeConfirmParams. When bind_card_ext is absent, optString gives "" and the key is still
        // written.
        val exts = (unifyTradeConfirmParams.optJSONObject("exts") ?: JSONObject()).apply {
            safePut(this, "bind_card_ext", unifyTradeConfirmParams.optString("bind_card_ext"))
            safePutAll(reqParams.exts)
        }

        reqParams.exts = exts
        val signNo = unifyTradeConfirmParams.optString("sign_no")
        // An empty sign_no becomes null instead of an empty string.
        reqParams.sign_no = if (signNo.isNotEmpty()) signNo else null
    }

    /**
     * Builds the complete trade-confirm biz content; method is set last and is the only field
     * taken directly from the arguments.
     */
    fun createTradeConfirmParams(
        context: Context?,
        hostInfo: CJPayHostInfo?,
        method: String,
        cjUnifyPayProcessParams: CJUnifyPayProcessParams
    ): CJUnifyPayTradeConfirmBizContentParams {
        val reqParams = buildBizContentParams(context, hostInfo, cjUnifyPayProcessParams)
        applyTradeConfirmExtras(reqParams, cjUnifyPayProcessParams)
        // This runs after applyTradeConfirmExtras, and it replaces reqParams.exts whenever
        // tradeConfirmParams is set, carrying over what applyTradeConfirmExtras put into exts,
        // such as button_info_ext.
        applyExtsAndSignNo(reqParams, cjUnifyPayProcessParams)
        reqParams.method = method
        return reqParams
    }

    /**
     * Returns a JSON string holding the trade number, with the process info nested under
     * byte_pay_param.
     */
    fun buildTradeQueryBizContent(
        request: CJUnifyTradeQueryReqParams
    ): String {
        val bizTradeQueryParams = CJUnifyPayTradeQueryBizContentParams().apply {
            trade_no = request.getTradeNo()
        }

        val bytePayParams = CJUnifyPayTradeQueryBizContentParams.BytePayParams().apply {
            process_info = request.getProcessInfo()
        }

        bizTradeQueryParams.byte_pay_param = bytePayParams

        return bizTradeQueryParams.toJsonString()
    }

    /**
     * Produces the pt code info JSON: the asset list (empty without a tuple), the promotion
     * process copied from the process info (create_time 0 when absent), and ext_param.
     */
    private fun buildPtCodeInfo(cjUnifyPayProcessParams: CJUnifyPayProcessParams):String {
        val naPayMethodInfo = cjUnifyPayProcessParams.tuple
        val ptCodeInfo = CJUnifyPayPTCodeInfo().apply {
            asset_meta_info_list = naPayMethodInfo?.assetMetaInfoList ?: ArrayList()
        }
        // This array is built only for the log line; the serialized output comes from ptCodeInfo
        // itself.
        val assetMetaListArray = JSONArray()
        for ( item in ptCodeInfo.asset_meta_info_list) {
            assetMetaListArray.put(CJPayJsonParser.toJsonObject(item))
        }

        CJLogger.i("ptcode", assetMetaListArray.toString())
        val promotionProcessInfo = PromotionProcessInfo().apply {
            process_id = cjUnifyPayProcessParams.getProcessInfo()?.process_id
            process_info = cjUnifyPayProcessParams.getProcessInfo()?.process_info
            create_time = cjUnifyPayProcessParams.getProcessInfo()?.create_time ?: 0
        }
        ptCodeInfo.apply {
            promotion_process = promotionProcessInfo
            // Kotlin's toString on a null ext_param yields the string "null", not an empty value.
            ext_param = cjUnifyPayProcessParams.responseData?.unify_cashier_render_info?.ext_param.toString()
        }
        return CJPayJsonParser.toJsonObject(ptCodeInfo).toString()
    }

}
