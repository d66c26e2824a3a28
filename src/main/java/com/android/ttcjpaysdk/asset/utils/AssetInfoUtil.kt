/*
 * Searches the cashier's nested asset lists for one asset, recursing into each asset's sub list
 * and passing the enclosing asset down, so the caller gets both the match and what it is listed
 * under.
 */
package com.android.ttcjpaysdk.asset.utils

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

/** Lookups in the cashier's asset tree (assets and their sub assets). */
object AssetInfoUtil {
    /**
     * The asset whose unique symbol is [uniqueId] and the asset it is listed under (null for a top
     * one), searched depth first in [list]; (null, null) when none matches.
     */
    @JvmStatic
    fun findAssetInfoByUniqueId(uniqueId: String?, list: List<AssetInfoBean>?, parent: AssetInfoBean? = null): Pair<AssetInfoBean?, AssetInfoBean?> {
        // A null or empty id matches nothing at all.
        if (uniqueId.isNullOrEmpty()) return null to null
        list?.forEach { asset ->
            if (asset.asset_meta_info?.getUniqueSymbol() == uniqueId) return asset to parent
            val inner = findAssetInfoByUniqueId(uniqueId, asset.sub_asset_info_list, asset)
            // The first match in list order wins, and an asset is checked before its own sub
            // assets.
            if (inner.first != null) return inner
        }
        return null to null
    }
}
