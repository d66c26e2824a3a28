/*
 * Turns the cashier's asset tree into home-page display rows and works out which pay method starts
 * selected. Groups from home_page_group_info_list are split by whether their group_type ends in
 * "_combine". Each group's asset_index_list is matched against sub_asset_info_list by
 * asset_basic_show_info.index. Matched assets beyond the group's display count go into a single
 * fold row placed after the visible ones. The default method is found by getPayMethodTuple, then
 * getCheckedAssetInfo, then buildMethodTuple, then fillChoice. getCheckedAssetInfo can set a
 * choose flag in the render info, and updateCheckedState rewrites checked flags on rows already
 * built.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.utils

import com.android.ttcjpaysdk.base.ktextension.or
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherMsgBean
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherTagBean
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodFoldBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/**
 * 统一收银台 资产构建工具类
 *
 * 核心定位：负责【资产展示列表构建】、【勾选状态更新】、【唯一支付方式选择】、【UI 组装】的纯工具方法集合。
 */
object CJUnifyPayAssetInfoUtils {

    /**
     * 统一资产展示列表构建核心方法
     */
    fun buildAssetList(
        cashierInfo: AssetInfoBean?,
        eventType: AssetInfoBean.VoucherMsgBean.VoucherEventType,
        foldExpandState: HashMap<String, Boolean>? = null
    ): ArrayList<Any> {
        // A null tree gives an empty list. The event type picks both the groups and the event type
        // stamped on every StdAssetItemBean row.
        val safeInfo = cashierInfo ?: return arrayListOf()
        return buildSelectPageItems(
            homePageGroupInfoList = filterGroupsByEventType(safeInfo, eventType),
            subAssetList = safeInfo.sub_asset_info_list,
            eventType = eventType,
            foldExpandState = foldExpandState
        )
    }

    /**
     * 合并支付资产展示列表构建
     */
    fun buildCombineAssetList(
        priorAssetIndex: Int,
        cashierInfo: UnifyCashierRenderInfo,
        foldExpandState: HashMap<String, Boolean>? = null
    ): ArrayList<Any> {
        // Only "_combine" groups are used here. Every row is stamped COMBINE_PAY whatever asset it
        // holds.
        val assetInfo = cashierInfo.asset_info ?: return arrayListOf()
        val combineGroupList = assetInfo.asset_primary_show_info.asset_home_page_group_info.home_page_group_info_list
            .filter {
                it.group_type.endsWith("_combine")
            }
        val resultList = arrayListOf<Any>()

        if (combineGroupList.isEmpty()) {
            return resultList
        }

        for (group in combineGroupList) {
            if (group.group_title.isNotEmpty()) {
                resultList.add(group)
            }
            // No expansion state is passed, so a group with a nonzero display_count is always cut
            // to that many rows, with the rest folded.
            val displayCount = getDisplayCount(group, null)
            // The index list is copied so that moving the prior asset never reorders the group's
            // own asset_index_list.
            val indexList = ArrayList(group.asset_index_list)
            // The prior asset is moved to the front, or added there if absent. For example,
            // [3,5,7] with prior 5 becomes [5,3,7], and with prior 9 it becomes [9,3,5,7]. The 9
            // is then skipped unless some asset has index 9.
            if (priorAssetIndex >= 0) {
                indexList.remove(priorAssetIndex)
                indexList.add(0, priorAssetIndex)
            }
            if (indexList.isNotEmpty()) {
                var foldItem: CJUnifyMethodFoldBean? = null
                // 只统计能匹配到资产的下标
                var index = 0
                for (assetIndex in indexList) {
                    val asset = assetInfo.sub_asset_info_list.find {
                        it.asset_basic_show_info.index == assetIndex
                    } ?: continue
                    // With displayCount 2 and four matched assets, the first two become rows. The
                    // fold bean is created and added once, when the third is reached, and the
                    // third and fourth go inside it.
                    if (index >= displayCount) {
                        if (foldItem == null) {
                            foldItem = CJUnifyMethodFoldBean(group.group_type, group.fold_desc)
                            resultList.add(foldItem)
                        }
                        foldItem.foldItems?.add(
                            StdAssetItemBean(asset, AssetInfoBean.VoucherMsgBean.VoucherEventType.COMBINE_PAY)
                        )
                    } else {
                        resultList.add(
                            StdAssetItemBean(asset, AssetInfoBean.VoucherMsgBean.VoucherEventType.COMBINE_PAY)
                        )
                    }
                    index++
                }
            }
        }
        return resultList
    }

    /**
     * 资产选中状态更新核心方法
     */
    fun updateCheckedState(
        displayList: List<Any>,
        targetIndex: Int
    ) {
        // Each pass through the loop resets every row's checked flag. Afterwards exactly this row
        // and this child get ticked, and either may be null.
        var targetAsset: StdAssetItemBean? = null
        var firstChildAsset: StdAssetItemBean? = null
        for ((position, item) in displayList.filterIsInstance<StdAssetItemBean>().withIndex()) {
            val childList = item.subAssetItems()
            // This check runs before anything is unchecked. If the first row is a group with no
            // ticked child, its first child is remembered as the child to tick.
            if (position == 0 && childList.isNotEmpty() && !childList.any { it.checked }) {
                firstChildAsset = childList.firstOrNull()
            }
            when {
                // The first row is the fallback, so if targetIndex matches nothing, the first row
                // ends up checked.
                position == 0 -> targetAsset = item
            }
            item.updateChecked(false)

            if (item.assetIndex() == targetIndex) {
                targetAsset = item
            }
            // Children are reset only in the row that owns the target child. That row becomes the
            // target, and the matching child replaces any remembered default child.
            if (childList.isNotEmpty() && childList.any { it.assetIndex() == targetIndex }) {
                for (child in childList) {
                    child.updateChecked(false)
                    if (child.assetIndex() == targetIndex) {
                        targetAsset = item
                        firstChildAsset = child
                    }
                }
            }
        }
        targetAsset?.updateChecked(true)
        firstChildAsset?.updateChecked(true)
    }

    /**
     * 根据收银台info里的默认勾选资产构建支付方式组合
     */
    fun getPayMethodTuple(
        cashierInfo: UnifyCashierRenderInfo
    ): CJUnifyPayMethodTuple? {
        return buildMethodTuple(cashierInfo, getCheckedAssetInfo(cashierInfo))
    }

    // 获取收银台info里的默认勾选资产
    fun getCheckedAssetInfo(
        cashierInfo: UnifyCashierRenderInfo?
    ): AssetInfoBean? {
        val assetInfo = cashierInfo?.asset_info ?: return null
        val subAssets = assetInfo.sub_asset_info_list ?: return null
        // The first asset marked choose wins, otherwise the first asset is used. The result is
        // null only when the list is empty.
        val checkedAsset = subAssets.find { it.asset_basic_show_info.choose } ?: subAssets.getOrNull(0) ?: return null
        if (checkedAsset.sub_asset_info_list.isNotEmpty() &&
            checkedAsset.sub_asset_info_list.none { it.asset_basic_show_info.choose }
        ) {
            // This writes into the render info. When a group has no chosen sub asset, its first
            // sub asset gets choose = true, so later calls to getSelectedSubAsset and
            // convertAssetInfo return that sub asset.
            checkedAsset.sub_asset_info_list.getOrNull(0)?.asset_basic_show_info?.choose = true
        }
        return checkedAsset
    }

    /**
     * 获取选中的低层级资产信息
     */
    fun getSelectedSubAsset(
        asset: AssetInfoBean
    ): AssetInfoBean {
        if (asset.sub_asset_info_list.isEmpty()) {
            return asset
        }
        // Indexing [0] is safe because the empty case returned above.
        return asset.sub_asset_info_list.find { it.asset_basic_show_info.choose }
            ?: asset.sub_asset_info_list[0]
    }

    /**
     * The method the home page opens with: the render info's chosen asset (the first one when none
     * is chosen), combined with its ticked partner, and inside a group the chosen sub asset.
     */
    fun getDefaultTuple(renderInfo: UnifyCashierRenderInfo?): CJUnifyPayMethodTuple? {
        renderInfo ?: return null
        // The tuple is built from the checked asset first, and then fillChoice resolves which
        // asset inside a group actually pays.
        return getPayMethodTuple(renderInfo)?.let { fillChoice(it) }
    }

    /** The method the (refreshed) render info marks chosen; null when it marks none. */
    fun getSelectedMethodTuple(renderInfo: UnifyCashierRenderInfo?): CJUnifyPayMethodTuple? {
        val subAssets = renderInfo?.asset_info?.sub_asset_info_list ?: return null
        // Only top-level choose flags are checked here. If the render info marks none, this
        // returns null instead of falling back to the first asset the way getDefaultTuple does.
        if (subAssets.none { it.asset_basic_show_info.choose }) return null
        return getDefaultTuple(renderInfo)
    }

    /** The asset that pays for [asset]: itself, or inside a group its chosen sub asset. */
    fun normalizeAssetInfo(asset: AssetInfoBean): AssetInfoBean = getSelectedSubAsset(asset)

    /** Same as [normalizeAssetInfo]: the chosen sub asset of [asset], or [asset] itself. */
    fun getSelectedAssetInfo(asset: AssetInfoBean): AssetInfoBean = getSelectedSubAsset(asset)

    /** The asset that names the method's category: [asset] itself, or its chosen sub asset when it names none. */
    fun getMainAssetInfo(asset: AssetInfoBean): AssetInfoBean? =
        if (asset.asset_basic_show_info.primary_category.isNotEmpty()) asset else getSelectedSubAsset(asset)

    /** The paying asset that the render info's asset tree ([assetInfo]) marks chosen, whatever the user picked since. */
    fun convertAssetInfo(assetInfo: AssetInfoBean?): AssetInfoBean? {
        val subAssets = assetInfo?.sub_asset_info_list ?: return null
        // If nothing is marked choose, the first asset is used. An empty list gives null.
        val checked = subAssets.find { it.asset_basic_show_info.choose } ?: subAssets.firstOrNull() ?: return null
        return getSelectedSubAsset(checked)
    }

    /** How the home page offers the folded assets. */
    fun getFoldStyleDisplayInfo(renderInfo: UnifyCashierRenderInfo?): AssetInfoBean.FoldStyleDisplayInfo? =
        renderInfo?.asset_info?.asset_primary_show_info?.asset_home_page_group_info?.fold_style_display_info

    /** All voucher tags of a voucher message. */
    fun getTagList(voucherMsgBean: CJVoucherMsgBean?): List<CJVoucherTagBean>? = voucherMsgBean?.tag56

    /** The tags of the asset alone (event type "default", or none given) that carry labels. */
    fun assembleVoucherArray(voucherMsgBean: CJVoucherMsgBean?): List<CJVoucherTagBean>? =
        voucherMsgBean?.tag56?.filter {
            (it.event_type.isEmpty() || it.event_type == AssetInfoBean.VoucherMsgBean.VoucherEventType.DEFAULT.value) &&
                it.label.isNotEmpty()
        }

    /** The marketing tags (voucher_show_type "market") that carry labels, whatever their event type. */
    fun assembleAllMarketVoucher(voucherMsgBean: CJVoucherMsgBean?): List<CJVoucherTagBean>? =
        voucherMsgBean?.tag56?.filter { it.voucher_show_type == "market" && it.label.isNotEmpty() }

    // Inside a group the chosen sub asset pays; the group stays as the super asset. The paying
    // asset's options go with the tuple.
    private fun fillChoice(tuple: CJUnifyPayMethodTuple): CJUnifyPayMethodTuple {
        val asset = tuple.assetInfo ?: return tuple
        // A single asset leaves superAssetInfo and choiceAssetInfo as the tuple was built. A group
        // is kept as the super asset and its chosen or first sub asset becomes the choice.
        if (asset.sub_asset_info_list.isNotEmpty()) {
            tuple.superAssetInfo = asset
            tuple.choiceAssetInfo = getSelectedSubAsset(asset)
        }
        // Copying the options into a new ArrayList keeps later edits to the tuple's list out of
        // the render info.
        tuple.optionShowInfoList = ArrayList(tuple.realAssetInfo.asset_extension_show_info.option_show_info_list)
        return tuple
    }

    private fun getDisplayCount(
        group: AssetInfoBean.AssetSelectPageGroupInfoBean,
        foldExpandState: HashMap<String, Boolean>?
    ): Int {
        // The result is the group size, capped by display_count. With 5 indices: display_count 3
        // gives 3, 0 gives 5 because 0 means no cap, and 8 gives 5. A group marked true in
        // foldExpandState under its group_type always gives 5.
        var displayCount = group.asset_index_list.size
        if (foldExpandState?.get(group.group_type) == true) {
            return displayCount
        }
        if (group.display_count != 0 && displayCount > group.display_count) {
            displayCount = group.display_count
        }
        return displayCount
    }

    private fun filterGroupsByEventType(
        cashierInfo: AssetInfoBean,
        eventType: AssetInfoBean.VoucherMsgBean.VoucherEventType
    ): List<AssetInfoBean.AssetSelectPageGroupInfoBean> {
        return cashierInfo.asset_primary_show_info.asset_home_page_group_info.home_page_group_info_list
            .filter {
                // COMBINE_PAY keeps only "_combine" groups and every other event type keeps the
                // rest, so each group lands in exactly one of the two lists.
                when (eventType) {
                    AssetInfoBean.VoucherMsgBean.VoucherEventType.COMBINE_PAY -> it.group_type.endsWith("_combine")
                    else -> !it.group_type.endsWith("_combine")
                }
            }
    }

    /**
     * 营销标签获取封装方法: 根据指定的营销标签场景取营销信息
     */
    fun getVoucherTag56WithEventType(voucherMsgBean: AssetInfoBean.VoucherMsgBean, eventType: String = "default"): List<String> {
        // Tags whose event_type equals eventType.or("default") are kept. Their labels are
        // flattened in order, and only "text" labels with non-empty text are returned as plain
        // strings.
        return voucherMsgBean.tag56.asSequence()
            .filter { tag56 ->
                tag56.event_type == eventType.or("default")
            }
            .flatMap { tag56 -> tag56.label }
            .filter { label -> label.type == "text" && label.text.isNotEmpty() }
            .map { label -> label.text }
            .toList()
    }

    private fun buildSelectPageItems(
        homePageGroupInfoList: List<AssetInfoBean.AssetSelectPageGroupInfoBean>,
        subAssetList: ArrayList<AssetInfoBean>,
        eventType: AssetInfoBean.VoucherMsgBean.VoucherEventType,
        foldExpandState: HashMap<String, Boolean>?
    ): ArrayList<Any> {
        val result = arrayListOf<Any>()
        // No groups gives an empty list, even if sub_asset_info_list has assets.
        if (homePageGroupInfoList.isEmpty()) {
            return result
        }
        for (group in homePageGroupInfoList) {
            // A titled group adds its header row before its assets are checked. A titled group
            // whose indices are empty or all unmatched therefore still shows its header.
            if (group.group_title.isNotEmpty()) {
                result.add(group)
            }
            val displayCount = getDisplayCount(group, foldExpandState)
            // Unlike the combine builder, the group's own index list is only read, never
            // reordered.
            val indexList = group.asset_index_list
            if (indexList.isEmpty()) continue
            var foldItem: CJUnifyMethodFoldBean? = null
            // 只统计能匹配到资产的下标
            var displayIdx = 0
            for (assetIndex in indexList) {
                val asset = subAssetList.find { it.asset_basic_show_info.index == assetIndex }
                    ?: continue
                if (displayIdx >= displayCount) {
                    if (foldItem == null) {
                        foldItem = CJUnifyMethodFoldBean(group.group_type, group.fold_desc)
                        result.add(foldItem)
                    }
                    // Folded rows get the same eventType as visible rows. Only their placement
                    // inside the fold bean differs.
                    foldItem.foldItems?.add(StdAssetItemBean(asset, eventType))
                } else {
                    result.add(StdAssetItemBean(asset, eventType))
                }
                displayIdx++
            }
        }
        return result
    }

    private fun buildMethodTuple(
        cashierInfo: UnifyCashierRenderInfo?,
        checkedAsset: AssetInfoBean?
    ): CJUnifyPayMethodTuple? {
        // With no checked asset there is no tuple.
        checkedAsset ?: return null
        val combineInfo = checkedAsset.asset_combine_pay_info
        // The partner is the first combine entry whose button is checked. It is looked up among
        // the top-level sub assets by uniqueSymbol, so a partner missing there gives a
        // single-asset tuple.
        val selectedCombine = combineInfo.asset_to_combine_asset_info_list.find { it.btn_is_checked }
        val subAssets = cashierInfo?.asset_info?.sub_asset_info_list
        if (selectedCombine != null && subAssets != null) {
            val secondary = subAssets.find {
                it.asset_meta_info.uniqueSymbol == selectedCombine.asset_meta_info.uniqueSymbol
            }
            if (secondary != null) {
                // 根据额度限制决定两个资产在组合中的先后顺序
                return if (combineInfo.isLimit()) {
                    CJUnifyPayMethodTuple(checkedAsset, secondary)
                } else {
                    CJUnifyPayMethodTuple(secondary, checkedAsset)
                }
            }
        }
        // This single-asset tuple covers three cases: no ticked combine entry, no render info
        // assets, or no matching partner.
        return CJUnifyPayMethodTuple(checkedAsset)
    }
}
