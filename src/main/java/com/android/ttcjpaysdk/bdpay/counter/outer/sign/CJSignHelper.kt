/*
 * Provides stateless helpers for the sign flow. They pick and mark the chosen asset in a sign-info
 * query response, build request and report parameter maps, and turn a sign-confirm response into a
 * result page bean. The selection helpers share state only through the chosen flags on the
 * response's asset list. markChosenAsset rewrites those flags in place, so later
 * findChosenAssetInfo or findMatchingAssetInfo calls on the same response see the new choice.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.os.Build
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.ktextension.LIZ
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignResultPageBean
import com.bytedance.caijing.sdk.infra.base.env.CJEnv

object CJSignHelper {
    /**
     * 返回签约信息中第一个默认选中的签约方式，没有则返回 null。
     * */
    fun findChosenAssetInfo(signInfoBean: CJPaySignInfoQueryResponse): AssetInfo? {
        // If several entries are flagged chosen, the earliest in list order wins; an empty list
        // gives null.
        return signInfoBean.sign_information.specified_sort_asset_infos.firstOrNull { it.asset_show_info.chosen }
    }

    /**
     * 如果是仅信用签约，返回 payscore_apply_token 及其值；
     * 否则返回 pre_entrustweb_id 及其值。参数缺失时值为空串。
     * */
    fun getSignParamPair(outerBean: CJOuterPayBean?): Pair<String, String> {
        // A null bean makes this comparison false, so it falls through to the pre_entrustweb_id
        // pair with an empty value.
        if (outerBean?.isCreditSignOnly() == true) {
            val applyToken = outerBean.getExtraParam("payscore_apply_token") ?: ""
            return Pair("payscore_apply_token", applyToken)
        }
        val preEntrustWebId = outerBean?.getExtraParam("pre_entrustweb_id") ?: ""
        return Pair("pre_entrustweb_id", preEntrustWebId)
    }

    /**
     * 构建一个封装好参数的Map
     * */
    fun buildSignParams(signInfoQueryResponse: CJPaySignInfoQueryResponse): HashMap<String, Any> {
        val signParams = hashMapOf<String, Any>(
            "app_id" to signInfoQueryResponse.merchant_info.app_id,
            "merchant_id" to signInfoQueryResponse.merchant_info.merchant_id,
            "payscore_apply_token" to signInfoQueryResponse.payscore_apply_token,
        )
        // These entries are put after the three fixed keys, so a trace key such as "app_id"
        // replaces the merchant value.
        signParams.putAll(signInfoQueryResponse.trace_params.LIZ())
        return signParams
    }

    /**
     * 将签约请求接口返回的响应构建成页面可用的 bean
     * */
    fun toSignResultPageBean(info: CJPaySignConfirmResponse): CJSignResultPageBean {
        // Only these seven fields are copied over; any other field of the page bean keeps its
        // default.
        return CJSignResultPageBean().also {
            it.sign_status = info.sign_status
            it.sign_status_desc = info.sign_status_desc
            it.sign_result_desc = info.sign_result_desc
            it.button_text = info.button_text
            it.icon = info.icon
            it.background_url = info.background_url
            it.trace_params = info.trace_params
        }
    }

    /**
     * 构建一个通用的请求参数Map
     * */
    fun buildCommonParams(outerBean: CJOuterPayBean? = null): HashMap<String, Any> {
        // A null bean gives an empty pay_source. os_name has no separator, so release "13" yields
        // "Android13".
        return hashMapOf(
            "aid" to CJEnv.getHostAid(),
            "os_name" to "Android" + Build.VERSION.RELEASE,
            "app_platform" to "native",
            "cjpay_sdk_version" to CJEnv.getSdkVersion(),
            "pay_source" to (outerBean?.getPaySource() ?: ""),
            "params_for_special" to "tppp"
        )
    }

    /**
     * 设置签约接口返回里面的哪个方式为选中的方式
     * */
    fun markChosenAsset(assetInfo: AssetInfo?, signInfoQueryResponse: CJPaySignInfoQueryResponse?) {
        signInfoQueryResponse?.sign_information?.specified_sort_asset_infos?.forEach {
            // Every entry's flag is reassigned, not only the match. A null assetInfo compares each
            // id with null, which leaves no entry chosen unless its own id is null.
            it.asset_show_info.chosen = it.asset_meta_info.asset_id == assetInfo?.asset_meta_info?.asset_id
        }
    }

    /**
     * 根据外部传入的参数查找是否是可用签约方式
     * */
    fun findMatchingAssetInfo(signAssetInfo: AssetInfo?, signInfoQueryResponse: CJPaySignInfoQueryResponse): AssetInfo? {
        // With no requested asset, this returns the currently chosen entry and leaves all flags as
        // they are.
        if (signAssetInfo == null) {
            return signInfoQueryResponse.sign_information?.specified_sort_asset_infos?.firstOrNull {
                it.asset_show_info.chosen
            }
        }
        val matchingAssetInfo = signInfoQueryResponse.sign_information?.specified_sort_asset_infos?.firstOrNull { assetInfo ->
            assetInfo.asset_meta_info.asset_id == signAssetInfo.asset_meta_info.asset_id
        }
        val result = if (matchingAssetInfo != null) {
            // Flags change only when the requested id is in the list. For example, with A chosen
            // and B not: requesting B sets A false and B true and returns B, while requesting C
            // changes nothing and returns A.
            markChosenAsset(signAssetInfo, signInfoQueryResponse)
            // 如果找到了匹配的 assetInfo，就返回它
            matchingAssetInfo
        } else {
            // 如果没有找到匹配的 assetInfo，则返回 chosen == true 的 assetInfo
            signInfoQueryResponse.sign_information?.specified_sort_asset_infos?.firstOrNull {
                it.asset_show_info.chosen
            }
        }
        return result
    }

    /**
     * The fields of the sign entry that its page reports carry: the sign token pair and the pay
     * source.
     */
    fun toBaseMap(outerBean: CJOuterPayBean?): Map<String, String> {
        // The key depends on the bean: payscore_apply_token for credit-sign-only entries,
        // otherwise pre_entrustweb_id.
        val (signKey, signValue) = getSignParamPair(outerBean)
        return mapOf(signKey to signValue, "pay_source" to (outerBean?.getPaySource() ?: ""))
    }

    /** The fields of the sign-info answer that the page reports carry. */
    fun toSignInfoMap(signInfoQueryResponse: CJPaySignInfoQueryResponse): Map<String, String> = mapOf(
        "merchant_id" to signInfoQueryResponse.merchant_info.merchant_id,
        "app_id" to signInfoQueryResponse.merchant_info.app_id,
        "template_id" to signInfoQueryResponse.sign_information.template_id,
        "withhold_project" to signInfoQueryResponse.sign_information.service_name,
    )
}
