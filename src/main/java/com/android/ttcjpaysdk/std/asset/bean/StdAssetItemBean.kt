/*
 * Wraps an AssetInfoBean as a list row without copying it. checked reads the asset's own
 * asset_basic_show_info.choose, and updateChecked writes it. A change made through one row
 * therefore shows in every other holder of the same bean.
 */
package com.android.ttcjpaysdk.std.asset.bean

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

/**
 * One row of a standard asset list: the asset and the scene ([scene]: alone or in a combined
 * payment) it is listed for. Its checked state is the asset's asset_basic_show_info.choose.
 */
class StdAssetItemBean(
    val assetInfo: AssetInfoBean,
    val scene: AssetInfoBean.VoucherMsgBean.VoucherEventType = AssetInfoBean.VoucherMsgBean.VoucherEventType.DEFAULT,
) {
    /**
     * The same value as scene, under another name.
     */
    val voucherEventType: AssetInfoBean.VoucherMsgBean.VoucherEventType get() = scene

    val checked: Boolean get() = assetInfo.asset_basic_show_info.choose

    /** The asset's index in the render info's sub asset list (asset_basic_show_info.index). */
    fun assetIndex(): Int = assetInfo.asset_basic_show_info.index

    /** The asset's own sub assets (e.g. the cards of the card group), each as a row of the same scene. */
    fun subAssetItems(): List<StdAssetItemBean> = assetInfo.sub_asset_info_list.map { StdAssetItemBean(it, scene) }

    fun updateChecked(checked: Boolean) {
        assetInfo.asset_basic_show_info.choose = checked
    }
}
