/*
 * Flattens an asset's meta info and extra info into the flat keys the tracking events use.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import org.json.JSONObject

/** The tracking form of a pay asset. */
object AssetLogUtils {
    /** The asset's type, code, institution and card in the events' keys; empty for no asset. */
    @JvmStatic
    fun parseAssetInfo(asset: AssetInfoBean?): JSONObject = JSONObject().apply {
        if (asset == null) return@apply
        // Each key is put even when its field is missing, as an empty string, so the event always
        // carries all six keys once an asset is given.
        put("pay_type", asset.asset_meta_info?.asset_type.orEmpty())
        put("asset_type_code", asset.asset_meta_info?.asset_type_code.orEmpty())
        put("instid", asset.asset_meta_info?.instid.orEmpty())
        put("bank_code", asset.ext_info?.bank_code.orEmpty())
        put("bank_name", asset.ext_info?.bank_name.orEmpty())
        put("card_type", asset.ext_info?.card_type.orEmpty())
    }
}
