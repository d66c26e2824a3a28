/*
 * Resolves the display values for one payment method: fold voucher info, shown amount, crossed
 * price and voucher label. Each resolver walks its sources in a fixed priority. These are
 * standardized-asset data from StdAssetInfoOHelper (the default combine entry when combining is
 * needed, otherwise asset_extension_show_info), the add-on item when isUseAddiVoucher is set, the
 * credit-pay wrapper from CJPayOuterPayMethodUtils, and finally the method's top-level fields.
 * getFoldVoucherInfo checks the add-on item before standardized assets, while the other three
 * check standardized assets first. Scene-keyed maps are read with a key from getPromotionSceneKey,
 * which folds the retain flag into the key.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.std.StdAssetInfoOHelper
import com.android.ttcjpaysdk.thirdparty.data.CJPayAddiParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo

/**
 * 支付方式价格、券标签等展示字段的统一解析入口。
 *
 * - 标准化资产（isAssetStandard）：从 combine 信息或 asset_extension_show_info 的按场景 Map 中取值；
 * - 加购：取 addi_item_info 中的字段；
 * - 信用支付：CreditPayMethod 封装层优先、payMethodInfo 顶层兜底；
 * - 其余：payMethodInfo 顶层字段。
 */
object CJPayOuterPriceUtils {
    /**
     * 标准外显 Map 字段（standard_show_amount_map / standard_rec_desc_map / crossed_price_map）使用的场景 key。
     */
    enum class StandardMapKey(val key: String) {
        /**
         * Used when the scene is blank outside a retain case, and by getValueOrDefault when the
         * looked-up value is missing or blank.
         */
        DEFAULT("default"),
        PAY_AND_X("pay_and_x"),
        CHOOSE("choose"),
        /**
         * Chosen for a blank scene in a retain case.
         */
        COLLECTED_RETAIN("collected_retain"),
        /**
         * Produced by getPromotionSceneKey only for the pay_and_x scene when isRetainRec is true.
         */
        PAY_AND_X_RETAIN("pay_and_x_retain"),
        RETAIN("retain")
    }

    /** Map 取值兜底：key 不存在或 value 为空白时回落到 default。 */
    private fun getValueOrDefault(map: HashMap<String, String>, key: String): String? {
        // Example: with {"default": "A", "choose": " "}, key "choose" gives "A" because its value
        // is blank; if "default" is absent too, the result is null.
        val target = map[key]
        return if (target.isNullOrBlank()) map[StandardMapKey.DEFAULT.key] else target
    }

    /** 按 promotionScene + 是否为挽留场景选出 Map key。 */
    fun getPromotionSceneKey(promotionScene: String?, isRetainRec: Boolean): String {
        // A null scene yields an empty key, which callers still use for the map lookup.
        if (promotionScene == null) return ""
        // Any non-blank scene other than pay_and_x is returned unchanged and ignores isRetainRec,
        // so "choose" stays "choose" even in a retain case.
        val pPromotionScene = when (promotionScene) {
            StandardMapKey.PAY_AND_X.key -> {
                if (isRetainRec) {
                    StandardMapKey.PAY_AND_X_RETAIN.key
                } else {
                    StandardMapKey.PAY_AND_X.key
                }
            }

            else -> {
                // Blank covers both empty and whitespace-only scenes.
                if (promotionScene.isBlank()) {
                    if (isRetainRec) {
                        StandardMapKey.COLLECTED_RETAIN.key
                    } else {
                        StandardMapKey.DEFAULT.key
                    }
                } else {
                    promotionScene
                }
            }
        }
        return pPromotionScene
    }

    /**
     * 取折叠券信息。
     *
     * - 加购场景：addi_item_info.fold_voucher_info；
     * - 标准化资产：combine 信息或 asset_extension_show_info 中的 fold_voucher_info；
     * - 其余：info.fold_voucher_info；信用支付优先从 CreditPayMethod 封装层取。
     */
    fun getFoldVoucherInfo(
        payMethodInfo: CJPayPaymentMethodInfo?,
        payAddiInfo: CJPayAddiParams
    ): FrontPayTypeData.HomePageFoldVoucherInfo? {
        payMethodInfo ?: return null

        // 加购场景：addi_item_info.fold_voucher_info
        if (payAddiInfo.isUseAddiVoucher) {
            // Here the add-on item wins even over standardized-asset data; a missing addiItemInfo
            // gives null rather than falling through to later sources.
            return payAddiInfo.addiItemInfo?.fold_voucher_info
        }

        // 标准化资产：combine 信息或 asset_extension_show_info
        if (payMethodInfo.isAssetStandard()) {
            val resultPaymentMethodInfo = StdAssetInfoOHelper.extractAssetInfo(payMethodInfo)
            // A missing extracted info, combine entry or extension info gives null.
            return if (resultPaymentMethodInfo?.isNeedCombine == true) {
                resultPaymentMethodInfo?.findDefaultCombineInfo()?.fold_voucher_info
            } else {
                resultPaymentMethodInfo?.asset_extension_show_info?.fold_voucher_info
            }
        }

        // 兜底：信用支付封装层 > payMethodInfo 顶层解构字段
        if (payMethodInfo.paymentType == "creditpay") {
            // The wrapper's value is returned only when it is non-null; otherwise the top-level
            // field is used.
            CJPayOuterPayMethodUtils.getCreditPayMethods(payMethodInfo)?.fold_voucher_info?.let { return it }
        }

        return payMethodInfo.fold_voucher_info
    }

    /**
     * 计算支付方式金额外显字段。
     *
     * 取值优先级：
     * 1. 标准化资产（含 combine）：standard_show_amount_map[promotionScene]
     * 2. 加购：addi_item_info.standard_show_amount
     * 3. 信用支付：CreditPayMethod.standard_show_amount（非空时）
     * 4. 兜底：payMethodInfo.standardShowAmount
     */
    fun getStandardShowAmount(
        payMethodInfo: CJPayPaymentMethodInfo?,
        payAddiInfo: CJPayAddiParams,
        isRetainRec: Boolean
    ): String? {
        // A null method gives an empty string, while missing combine or extension data below gives
        // null, so callers see both.
        payMethodInfo ?: return ""

        // 标准化资产：standard_show_amount_map[promotionScene]
        if (payMethodInfo.isAssetStandard()) {
            val resultPaymentMethodInfo = StdAssetInfoOHelper.extractAssetInfo(payMethodInfo)
            val showAmountMap: HashMap<String, String>?
            if (resultPaymentMethodInfo?.isNeedCombine == true) {
                val combineInfo =
                    resultPaymentMethodInfo?.findDefaultCombineInfo() ?: return null
                showAmountMap = combineInfo.standard_show_amount_map
            } else {
                val assetExtensionShowInfo =
                    resultPaymentMethodInfo?.asset_extension_show_info ?: return null
                showAmountMap = assetExtensionShowInfo.standard_show_amount_map
            }
            // A null map gives null. Example: scene "pay_and_x" with isRetainRec true reads
            // "pay_and_x_retain", then "default" if that value is missing or blank.
            return showAmountMap?.let {
                getValueOrDefault(
                    it,
                    getPromotionSceneKey(payMethodInfo.promotionScene, isRetainRec)
                )
            }
        }

        // 加购：走 addi_item_info.standard_show_amount
        if (payAddiInfo.isUseAddiVoucher) {
            // Returned even when null or empty; the credit and top-level sources are not
            // consulted.
            return payAddiInfo.addiItemInfo?.standard_show_amount
        }

        // 信用支付：CreditPayMethod.standard_show_amount 覆盖
        if (payMethodInfo.paymentType == "creditpay") {
            val creditPayMethods = CJPayOuterPayMethodUtils.getCreditPayMethods(payMethodInfo)
            val showAmount = creditPayMethods?.standard_show_amount
            // A null or empty wrapper amount falls through to the top-level standardShowAmount.
            if (!showAmount.isNullOrEmpty()) {
                return showAmount
            }
        }

        // 兜底：payMethodInfo 顶层字段
        return payMethodInfo.standardShowAmount
    }

    /**
     * 计算支付方式划线价。
     *
     * 取值优先级：
     * 1. 标准化资产（含 combine）：crossed_price_map[promotionScene]
     * 2. 加购：addi_item_info.crossed_price
     * 3. 信用支付：CreditPayMethod.crossed_price（非空时）
     * 4. 兜底：payMethodInfo.crossed_price
     */
    fun getCrossedPrice(
        payMethodInfo: CJPayPaymentMethodInfo?,
        payAddiInfo: CJPayAddiParams,
        isRetainRec: Boolean
    ): String {
        // This resolver never returns null: every missing source becomes an empty string.
        payMethodInfo ?: return ""

        // 标准化资产：crossed_price_map[promotionScene]
        if (payMethodInfo.isAssetStandard()) {
            val resultPaymentMethodInfo = StdAssetInfoOHelper.extractAssetInfo(payMethodInfo)
            val crossedPriceMap: HashMap<String, String>?
            if (resultPaymentMethodInfo?.isNeedCombine == true) {
                val combineInfo =
                    resultPaymentMethodInfo?.findDefaultCombineInfo() ?: return ""
                crossedPriceMap = combineInfo.crossed_price_map
            } else {
                val assetExtensionShowInfo =
                    resultPaymentMethodInfo?.asset_extension_show_info ?: return ""
                crossedPriceMap = assetExtensionShowInfo.crossed_price_map
            }
            // The scene key is read directly, without the default fallback the other map readers
            // use, so a blank entry is returned as is and a missing one becomes an empty string.
            return crossedPriceMap?.get(
                getPromotionSceneKey(payMethodInfo.promotionScene, isRetainRec)
            ) ?: ""
        }

        // 加购：走 addi_item_info.crossed_price
        if (payAddiInfo.isUseAddiVoucher) {
            // A missing add-on item or price gives an empty string, and no later source is tried.
            return payAddiInfo.addiItemInfo?.crossed_price ?: ""
        }

        // 信用支付：CreditPayMethod.crossed_price 覆盖
        var crossedPrice: String = payMethodInfo.crossed_price
        // The top-level crossed_price is kept unless the credit wrapper has a non-empty one.
        if (payMethodInfo.paymentType == "creditpay") {
            val creditPayMethods = CJPayOuterPayMethodUtils.getCreditPayMethods(payMethodInfo)
            val creditCrossedPrice = creditPayMethods?.crossed_price
            if (!creditCrossedPrice.isNullOrEmpty()) {
                crossedPrice = creditCrossedPrice
            }
        }
        return crossedPrice
    }

    /** isRetainRec 且 retainRec 非空时取 retainRec，否则取 rec。 */
    private fun selectVoucherLabel(
        isRetainRec: Boolean,
        retainRec: String?,
        rec: String?
    ): String? {
        // Example: isRetainRec true with retainRec "" returns rec; isRetainRec false always
        // returns rec, even when it is null.
        return if (!retainRec.isNullOrEmpty() && isRetainRec) retainRec else rec
    }

    /**
     * 计算标准券标签（按 isRetainRec 在挽留标签与普通标签间二选一）。
     *
     * 取值优先级：
     * 1. 标准化资产：standard_rec_desc_map[promotionScene]
     * 2. 加购：addi.standard_retain_voucher_label / standard_voucher_label
     * 3. 信用支付：CreditPayMethod.standard_*_voucher_label 优先、兜底 payMethodInfo 顶层
     * 4. 兜底：payMethodInfo 顶层
     */
    fun getVoucherLabel(
        payMethodInfo: CJPayPaymentMethodInfo?,
        payAddiInfo: CJPayAddiParams,
        isRetainRec: Boolean
    ): String? {
        payMethodInfo ?: return ""

        // 标准化资产：standard_rec_desc_map
        if (payMethodInfo.isAssetStandard()) {
            val resultPaymentMethodInfo = StdAssetInfoOHelper.extractAssetInfo(payMethodInfo)
            val recDescMap: HashMap<String, String>?
            if (resultPaymentMethodInfo?.isNeedCombine == true) {
                val combineInfo =
                    resultPaymentMethodInfo?.findDefaultCombineInfo() ?: return null
                recDescMap = combineInfo.standard_rec_desc_map
            } else {
                val assetExtensionShowInfo =
                    resultPaymentMethodInfo?.asset_extension_show_info ?: return null
                recDescMap = assetExtensionShowInfo.standard_rec_desc_map
            }
            // Same default fallback as the shown amount: a missing or blank scene value reads
            // "default".
            return recDescMap?.let {
                getValueOrDefault(
                    it,
                    getPromotionSceneKey(payMethodInfo.promotionScene, isRetainRec)
                )
            }
        }

        // 加购：直接返回加购标准券标签
        if (payAddiInfo.isUseAddiVoucher) {
            val payAddiVoucher = payAddiInfo.addiItemInfo
            val retainRec = payAddiVoucher?.standard_retain_voucher_label
            val rec = payAddiVoucher?.standard_voucher_label
            // The add-on labels are used even if both are null; no later source is tried.
            return selectVoucherLabel(isRetainRec, retainRec, rec)
        }

        // 信用支付：CreditPayMethod 封装层 > payMethodInfo 顶层
        if (payMethodInfo.paymentType == "creditpay") {
            val creditPayMethods = CJPayOuterPayMethodUtils.getCreditPayMethods(payMethodInfo)
            var retainRec: String? = creditPayMethods?.standard_retain_voucher_label
            // Only a null wrapper or a null wrapper retain label switches to the top-level retain
            // label; an empty wrapper label is kept and then makes selectVoucherLabel pick rec.
            if (creditPayMethods == null || retainRec == null) {
                retainRec = payMethodInfo.standard_retain_voucher_label
                // Without a wrapper, both labels come from the top level.
                if (creditPayMethods == null) {
                    return selectVoucherLabel(
                        isRetainRec,
                        retainRec,
                        payMethodInfo.standard_voucher_label
                    )
                }
            }

            // With a wrapper, each label falls back to the top level on its own: a wrapper retain
            // label "R1" with a null wrapper rec keeps "R1" and takes rec from
            // payMethodInfo.standard_voucher_label.
            var rec: String? =
                creditPayMethods?.standard_voucher_label ?: payMethodInfo.standard_voucher_label

            return selectVoucherLabel(isRetainRec, retainRec, rec)
        }

        return selectVoucherLabel(
            isRetainRec,
            payMethodInfo.standard_retain_voucher_label,
            payMethodInfo.standard_voucher_label
        )
    }
}
