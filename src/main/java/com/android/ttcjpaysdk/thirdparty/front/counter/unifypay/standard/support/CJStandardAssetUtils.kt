package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.support

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

/**
 * Reads of the standard cashier's asset beans.
 */
object CJStandardAssetUtils {
    /** Where the asset's pre-pay step leads (bind card, set password, activation ...); null without an asset. */
    @JvmStatic
    fun getJumpInfo(assetInfo: AssetInfoBean?) = assetInfo?.asset_extension_show_info?.jump_info
}
