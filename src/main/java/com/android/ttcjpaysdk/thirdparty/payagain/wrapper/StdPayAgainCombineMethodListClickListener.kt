/*
 * Forwards asset list clicks to the pay-again panel. Each selected item is passed unchanged to the
 * wrapper's actionListener. The listener is read when the click happens, so a selection made while
 * it is null does nothing.
 */
package com.android.ttcjpaysdk.thirdparty.payagain.wrapper

import com.android.ttcjpaysdk.std.asset.bean.StdAssetGroupBean
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.std.asset.view.StdAssetGroupView
import com.android.ttcjpaysdk.std.asset.view.StdAssetListView
import com.android.ttcjpaysdk.std.asset.view.base.IAssetItemView

class StdPayAgainCombineMethodListClickListener(
    private val wrapper: StdPayAgainMainPanelWrapper
) : StdAssetListView.ClickListener {

    override fun onAssetItemSelected(
        groupData: StdAssetGroupBean,
        itemData: StdAssetItemBean,
        groupView: StdAssetGroupView,
        itemView: IAssetItemView
    ) {
        wrapper.actionListener?.onAssetItemSelected(groupData, itemData, groupView, itemView)
    }

    /**
     * Item state changes stop here and reach neither the wrapper nor its listener; only selections
     * are forwarded.
     */
    override fun onAssetItemStateChanged(
        groupData: StdAssetGroupBean,
        itemData: StdAssetItemBean,
        groupView: StdAssetGroupView,
        itemView: IAssetItemView,
        state: Boolean
    ) {}
}
