/*
 * Models one withhold asset as parsed JSON, with helpers the sign page uses to spot the new-card
 * entry, to tell whether an asset can be picked, and to match two assets.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/**
 * One asset a withhold agreement can deduct from (a bound card, balance, credit, or the "add a new
 * card" entry): what it is (asset_meta_info) and how the sign page shows it (asset_show_info).
 */
class AssetInfo : CJPayObject, Serializable {
    var asset_meta_info = AssetMetaInfo()
    var asset_show_info = AssetShowInfo()

    class AssetMetaInfo : CJPayObject, Serializable {
        var asset_id: String = ""
        var asset_type: String = ""
    }

    class AssetShowInfo : CJPayObject, Serializable {
        var title: String = ""
        var sub_title: String = ""
        var icon_url: String = ""
        /** Why the asset can't be chosen; empty for an asset that can. */
        var not_support_msg: String = ""
        /**
         * Whether this asset is the selected one; false by default.
         */
        var chosen: Boolean = false
    }

    /** The entry that binds a new card instead of naming an asset. */
    fun isNewCard(): Boolean = asset_meta_info.asset_type == NEW_CARD

    /**
     * Any non-empty message, even a single space, makes the asset unselectable.
     */
    fun isEnable(): Boolean = asset_show_info.not_support_msg.isEmpty()

    /**
     * Matches on type and id only, ignoring the show info, and a null other never matches. For
     * example, two new-card entries with empty ids match.
     */
    fun isSameItem(other: AssetInfo?): Boolean =
        other != null && other.asset_meta_info.asset_type == asset_meta_info.asset_type &&
            other.asset_meta_info.asset_id == asset_meta_info.asset_id

    companion object {
        const val NEW_CARD = "new_bank_card"
    }
}
