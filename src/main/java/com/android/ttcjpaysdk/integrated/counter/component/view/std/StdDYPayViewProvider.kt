/*
 * Builds the display text and payment request data for the standard cashier's byte pay entry. It
 * reads the chosen asset from the component bean through a type config that holds a selected index
 * and an optional combine index. The label, amount, promotion and method getters resolve
 * selectedAssetInfo first and, when the config marks a combined payment, the matching combine
 * entry under it. payParams extends the parent's parameters with a serialized ptcode_info object,
 * and getDynamicBizParams adds the chosen sub-pay type and asset meta info. startPay sets the
 * context on the TTCJPayUtilsInner singleton, then hands it the prepared request.
 */
package com.android.ttcjpaysdk.integrated.counter.component.view.std

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.toJson
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.or
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.component.config.std.StdDyPayTypeConfig
import com.android.ttcjpaysdk.integrated.counter.component.invoke.std.StdDYPayInvokeProvider
import com.android.ttcjpaysdk.integrated.counter.component.view.SelectFrom
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.android.ttcjpaysdk.integrated.counter.data.TypeItems
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtilsInner
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import org.json.JSONArray
import org.json.JSONObject

/**
 * The generic parameter ties this view provider to the invoke provider for the same pay type, and
 * the constructor bean is also used to build config.
 */
internal class StdDYPayViewProvider(bean: PayComponentBean) : StdBasePayViewProvider<StdDYPayInvokeProvider>(bean) {

    /**
     * Built once from the constructor bean; because it is a var it can be replaced later, and a
     * null value sends every isCombine branch below to its fallback.
     */
    @JvmField
    var config: StdDyPayTypeConfig? = StdDyPayTypeConfig.create(bean)

    /**
     * Picks the first pay type item whose ptcode matches BYTEPAY; payParams reads
     * promotion_process and ext_param from it.
     */
    override val bytePayTypeItems: TypeItems?
        get() = payComponentBean?.pay_type_items?.find { it.ptcode == PayType.BYTEPAY.ptcode }

    override val tradeConfirmButtonLabel: String
        get() = when (config?.isCombine) {
            true -> selectedCombineAssetInfo?.trade_confirm_button_label
            false -> selectedAssetInfo?.asset_extension_show_info?.trade_confirm_button_label
            else -> "确认支付"
        }.or("确认支付")

    override val standardShowAmount: String
        get() = when (config?.isCombine) {
            true -> selectedCombineAssetInfo?.standard_show_amount
            false -> selectedAssetInfo?.asset_extension_show_info?.standard_show_amount
            else -> ""
        } ?: ""

    override val promotionDesc: Pair<String, String>
        get() {
            // Voucher text takes priority; the more-discount fallback applies only when it is
            // blank, and the icon from voucherTextAndIcon is kept either way.
            val (text, icon) = voucherTextAndIcon
            if (text.isNotBlank()) return Pair(text, icon)

            return if (primaryAssetInfo?.showMoreDiscount() == true) {
                // Uses the home page voucher's own more-discount text when it is present and
                // non-empty, otherwise the fixed fallback string.
                Pair(primaryAssetInfo?.asset_primary_show_info?.home_page_voucher?.more_discount_voucher_text.takeUnless { it.isNullOrEmpty() } ?: "更多优惠", icon)
            } else {
                Pair(text, icon)
            }
        }

    /**
     * The listener exists under exactly the same condition as the more-discount text in
     * promotionDesc, so a clickable state matches what is shown; it forwards MORE_PROMOTION to
     * callback.
     */
    override val morePromotionClickListener: (() -> Unit)?
        get() = if (voucherTextAndIcon.first.isBlank() && primaryAssetInfo?.showMoreDiscount() == true) {
            { callback?.onSelect(SelectFrom.MORE_PROMOTION) }
        } else {
            null
        }

    override val payMethodDesc: Pair<String, String>
        get() = when (config?.isCombine) {
            true -> Pair(selectedCombineAssetInfo?.to_combine_asset_short_desc.orEmpty(), selectedAssetInfo?.asset_basic_show_info?.title.orEmpty())
            false -> Pair(selectedAssetInfo?.asset_basic_show_info?.title.orEmpty(), "")
            else -> Pair("抖音支付", "")
        }

    /**
     * Text and icon come from the same filtered tag34 list: default-type tags in non-combine mode,
     * combine-type tags in combine mode, and tags without labels are dropped either way. With a
     * null config neither filter side matches, so both results are empty.
     */
    val voucherTextAndIcon: Pair<String, String>
        get() {
            var voucherIcon = ""

            // Text labels of the matching tags are joined with a full-width comma;
            // the first picture label among them supplies the icon.
            val text = selectedAssetInfo
                ?.asset_extension_show_info
                ?.voucher_msg_map
                ?.tag34
                ?.filter { config?.isCombine == false && it.isDefaultType() && it.label.isNotEmpty() || config?.isCombine == true && it.isCombineType() && it.label.isNotEmpty() }
                ?.fold("") { previousString, tag34 ->
                    tag34.label
                        .filter { it.isTextType() }
                        .fold(previousString) { acc, label ->
                            acc + if (acc.isEmpty()) label.text else "\uFF0C${label.text}"
                        }
                }.orEmpty()

            // A second pass takes the first picture-type label across all matching tags in order;
            // if there is none the icon stays empty.
            selectedAssetInfo
                ?.asset_extension_show_info
                ?.voucher_msg_map
                ?.tag34
                ?.filter { config?.isCombine == false && it.isDefaultType() && it.label.isNotEmpty() || config?.isCombine == true && it.isCombineType() && it.label.isNotEmpty() }
                ?.flatMap { tag34 -> tag34.label }
                ?.find { label -> label.isPictureType() }
                ?.let {
                    // A null icon_url also yields an empty icon.
                    voucherIcon = it.icon_url ?: ""
                }

            return Pair(text, voucherIcon)
        }

    /**
     * Matches each sub pay type by its basic show info index against config.index; with a null
     * config the index is compared to null.
     */
    override val selectedAssetInfo: AssetInfoBean?
        get() = primaryAssetInfo?.subPayTypeInfoList()?.find { it.asset_basic_show_info.index == config?.index }

    override val assetInfoMap: Map<String, Any>
        get() {
            // Read once into a local because each selectedAssetInfo access repeats the lookup.
            val selectedAsset = selectedAssetInfo
            val assetInfo = JSONObject()
            // With no selection the object stays empty and is serialized as an empty JSON object
            // string.
            if (selectedAsset != null) {
                // An exception stops the remaining puts but keeps the fields already written, so
                // the map can carry a partial object.
                try {
                    assetInfo.put("show_name", selectedAsset.asset_basic_show_info.title)
                    assetInfo.put("pay_type", selectedAsset.asset_meta_info.asset_type)
                    assetInfo.put("support", selectedAsset.isEnable())
                    assetInfo.put("unsupported_reason", selectedAsset.asset_basic_show_info.sub_title)
                    assetInfo.put("bank_code", selectedAsset.ext_info.bank_code)
                    assetInfo.put("bank_name", selectedAsset.ext_info.bank_name)
                    assetInfo.put("card_type", selectedAsset.ext_info.card_type)
                    assetInfo.put("status", selectedAsset.ext_info.track_data.status)
                    assetInfo.put("sub_title", selectedAsset.getSubTitle())
                    // A pending re-sign overrides the jump action with bank_resign.
                    assetInfo.put("action", if (selectedAsset.asset_extension_show_info.need_resign) "bank_resign" else selectedAsset.asset_extension_show_info.jump_info.action)
                } catch (_: Exception) {
                }
            }
            // The map holds a single key whose value is JSON text, not a nested object.
            return mapOf(
                "selected_byte_sub_pay" to assetInfo.toString()
            )
        }

    override val payParams: JSONObject
        get() {
            // The parent's parameters object is modified and returned, with ptcode_info added as a
            // string-encoded object.
            val superPayParams = super.payParams
            val ptCodeInfo = JSONObject().apply {
                // promotion_process is converted to a JSON object only when present; otherwise
                // null is handed to safePut.
                val promotionProcess: Any? = bytePayTypeItems?.paytype_item?.promotion_process?.let {
                    CJPayJsonParser.toJsonObject(it)
                }
                safePut("promotion_process", promotionProcess)
                safePut("ext_param", bytePayTypeItems?.paytype_item?.ext_param.orEmpty())
                // Each biometric field parses the biometrics info for the host user; missing keys
                // give empty strings or, for bio_type, optInt's default of 0 as text.
                safePut("is_jailbreak", CJPayBasicUtils.getBiometricsInfo(CJEnv.getHostUserId()).safeCreate().optString("is_jailbreak").orEmpty())
                safePut("bio_type", CJPayBasicUtils.getBiometricsInfo(CJEnv.getHostUserId()).safeCreate().optInt("bio_type").toString())
                safePut("biometric_params", CJPayBasicUtils.getBiometricsInfo(CJEnv.getHostUserId()).safeCreate().optString("biometric_params").orEmpty())

                // Holds at most two entries: the selected asset's meta info, then the combine
                // entry's, each skipped when absent.
                val assetMetaInfoList = JSONArray()
                // Collects the asset meta infos guarded, then logs and reports the outcome
                val runName = "getAssetMetaInfoList"
                // The tag falls back to the class tag or a fixed name only when runName is blank.
                val logTag = if (runName.isBlank()) {
                    (this@StdDYPayViewProvider as? ICJTag)?.CJTag()?.takeIf { it.isNotBlank() } ?: "runCatching"
                } else {
                    runName
                }
                // Two stack snapshots: five frames for the success log and the report, ten for the
                // debug log.
                val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
                val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
                CJLogger.d(logTag, "Debug\n $debugTrace")
                val startTime = System.currentTimeMillis()
                // A failed conversion is caught here so payParams still returns; the list keeps
                // any entry added before the failure.
                val runResult = runCatching {
                    selectedAssetInfo
                        ?.asset_meta_info
                        ?.let { CJPayJsonParser.toJsonObject(it) }
                        ?.let { assetMetaInfoList.put(it) }
                    selectedCombineAssetInfo
                        ?.asset_meta_info
                        ?.let { CJPayJsonParser.toJsonObject(it) }
                        ?.let { assetMetaInfoList.put(it) }
                }
                var isSuccess: Boolean
                val value: JSONArray?
                if (runResult.isSuccess) {
                    CJLogger.i(logTag, "onSuccess\n $trace")
                    value = runResult.getOrNull()
                    isSuccess = true
                } else {
                    isSuccess = false
                    value = null
                }
                // isSuccess ends false whenever an exception was captured.
                val error = runResult.exceptionOrNull()
                if (error != null) {
                    CJLogger.e(logTag, "onFailure", error)
                    isSuccess = false
                }
                // Duration is in milliseconds, measured from just before the guarded block.
                val duration = System.currentTimeMillis() - startTime
                CJLogger.i(logTag, "is_success: $isSuccess, duration: $duration")
                // Reports the outcome under cjpay_run_catch_result, with success encoded as 1 or
                // 0.
                CJReporter.report(
                    CJContext.create(runName, "", "", HashMap()),
                    "cjpay_run_catch_result",
                    mapOf(
                        "tag" to runName,
                        "is_success" to isSuccess.tf("1", "0"),
                        "error_msg" to (error?.message ?: ""),
                        "trace" to trace,
                        "duration" to duration
                    ),
                    null,
                    -1L,
                    true
                )
                CJResult(value, isSuccess, error)
                // The array is added whether or not collection succeeded, so it may be empty or
                // hold only the first entry.
                safePut("asset_meta_info_list", assetMetaInfoList)
            }
            superPayParams.safePut("ptcode_info", ptCodeInfo.toString())
            return superPayParams
        }

    /**
     * Searches the selected asset's combine list for the entry whose to_combine_asset_index equals
     * config.combineIndex; null when nothing is selected or nothing matches.
     */
    val selectedCombineAssetInfo: AssetInfoBean.AssetToCombineAssetInfoBean?
        get() = selectedAssetInfo?.asset_combine_pay_info?.asset_to_combine_asset_info_list?.find { it.to_combine_asset_index == config?.combineIndex }

    override fun getDynamicBizParams(): JSONObject {
        return super.getDynamicBizParams().apply {
            // sub_pay_type is read from the meta info's ext text parsed into an object, defaulting
            // to an empty string.
            safePut("selected_sub_pay_type", selectedAssetInfo?.asset_meta_info?.ext.safeCreate().optString("sub_pay_type", ""))
            // Falls back to an empty object when no asset is selected.
            safePut("asset_meta_info", selectedAssetInfo?.asset_meta_info?.toJson() ?: JSONObject())
        }
    }

    override fun startPay(activity: Activity?, params: JSONObject?, onReady: (String) -> Unit) {
        // Returns without calling onReady when the host context, params, bean or selection is
        // missing, so callers cannot rely on the callback always firing.
        if (hostContext == null) return
        val componentBean = payComponentBean
        val selectedAsset = selectedAssetInfo
        if (params == null || componentBean == null || selectedAsset == null) return

        // The activity is set on the singleton before pay is called.
        TTCJPayUtilsInner.getInstance().setContext(activity)

        TTCJPayUtilsInner.getInstance()
            .pay(
                JSONObject().apply {
                    // The first argument wraps the data and unify_cashier_info strings from
                    // params; missing keys become empty strings through optString.
                    safePut("way", "0")
                    safePut("zg_info", params.optString("data"))
                    safePut("unify_cashier_info", params.optString("unify_cashier_info"))
                }.toString(),
                10,
                null,
                null,
                JSONObject().apply {
                    safePut("cashier_scene", "standard")
                    safePut("cashier_page_mode", "fullpage")
                    // Result page flags come from the bean's show config; lynxResultPage is true
                    // only when jh_result_page_style equals 1.
                    safePut("need_result_page", componentBean.cashdesk_show_conf?.needResultPage().orEmpty())
                    safePut("closeWebview", false)
                    safePut("lynxResultPage", componentBean.cashdesk_show_conf?.jh_result_page_style == "1")
                    // bind_card_info is added, parsed into an object, only when it is non-blank.
                    selectedAsset.asset_extension_show_info.jump_info.param.bind_card_info?.takeIf { it.isNotBlank() }?.let {
                        safePut("bind_card_info", it.safeCreate())
                    }
                    // Track info from the callback center is passed as text, empty when absent.
                    safePut("track_info", CJPayCallBackCenter.getInstance().trackInfo?.toString().orEmpty())
                }.toString(),
                "from_native",
                null,
                onReady
            )
    }
}
