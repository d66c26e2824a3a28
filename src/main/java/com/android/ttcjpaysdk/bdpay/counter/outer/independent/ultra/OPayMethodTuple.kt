/*
 * Bundles what the page pays with: the main asset, an optional paired asset and payment method,
 * and the texts the header shows under the price rules.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo

/**
 * What the page pays with: the asset ([assetInfo]), in a combined payment the asset it pairs with
 * ([choiceAssetInfo]), and what the header shows for it under the price rules — the amount, the
 * crossed price and the vouchers it uses.
 */
class OPayMethodTuple(
    val assetInfo: AssetInfoBean,
    val choiceAssetInfo: AssetInfoBean? = null,
    val payMethodInfo: CJPayPaymentMethodInfo? = null,
    val usedStandardShowAmount: String? = null,
    val usedCrossedPrice: String? = null,
    val usedVoucherMsgInfoMap: List<AssetInfoBean.VoucherMsgInfo>? = null,
) {
    /**
     * True only when a paired asset is present; the combined-pay case is decided by that field
     * alone.
     */
    fun isCombinePay(): Boolean = choiceAssetInfo != null
}
