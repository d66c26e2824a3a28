/*
 * Turns cashier page asset data into home page list rows, combine-pay tuples, payment method info
 * and voucher tags, holding no state between calls. buildHomePageGroups filters groups by scene,
 * then buildGroupedAssetList flattens each group into an optional header, its visible
 * StdAssetItemBean rows and a fold bean holding the overflow. findAssetJsonByIndex and
 * findStdAssetItemByIndex search two levels of sub assets for one index, one in the raw response
 * JSON and the other in beans. buildPayMethodTuple pairs a selected asset with its combine
 * partner, and tupleToPayMethodInfo turns that pair into CJPayPaymentMethodInfo through
 * createPaymentMethodInfo.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.std

import com.android.ttcjpaysdk.asset.bean.CashierPageInfoBean
import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.toJson
import com.android.ttcjpaysdk.base.ktextension.or
import com.android.ttcjpaysdk.base.ui.component.tag.CJEventType
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherTagBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean.AssetSelectPageGroupInfoBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean.VoucherMsgBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean.VoucherMsgBean.VoucherEventType
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.OHomePageMethodFoldBean
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra.OPayMethodTuple
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import org.json.JSONArray
import org.json.JSONObject

object StdAssetInfoOHelper {


    /**
     * build home page group ui definition
     * @param cashierInfo the cashier page info
     * @param eventType 组合支付时只保留以 _combine 结尾的分组，否则排除这些分组
     * @param collapsedMap 收起信息控制
     * @return assets info list
     */
    fun buildHomePageGroups(
        cashierInfo: CashierPageInfoBean,
        eventType: VoucherMsgBean.VoucherEventType = VoucherMsgBean.VoucherEventType.DEFAULT,
        collapsedMap: HashMap<String, Boolean>?
    ): ArrayList<Any> {
        // Groups keep the server's order, and each one refers to its assets by index into
        // subAssetInfoList.
        val groupInfoList = cashierInfo.asset_info.asset_primary_show_info.asset_home_page_group_info.home_page_group_info_list
        val subAssetInfoList = cashierInfo.asset_info.sub_asset_info_list
        // COMBINE_PAY keeps only groups whose type ends in "_combine", for example "bank_combine";
        // every other event type, DEFAULT included, keeps all the remaining groups instead.
        val filteredGroups = groupInfoList.filter { item ->
            when (eventType) {
                VoucherMsgBean.VoucherEventType.COMBINE_PAY -> {
                    item.group_type.endsWith("_combine")
                }
                else -> {
                    !item.group_type.endsWith("_combine")
                }
            }
        }
        return buildGroupedAssetList(filteredGroups, subAssetInfoList = subAssetInfoList, eventType, collapsedMap)
    }

    private fun buildGroupedAssetList(
        groupInfoList: List<AssetSelectPageGroupInfoBean>,
        subAssetInfoList: ArrayList<AssetInfoBean>,
        eventType: VoucherEventType,
        collapsedMap: HashMap<String, Boolean>?
    ): ArrayList<Any> {
        val newAssets = ArrayList<Any>()
        // With no groups there are no rows to build, so an empty list is returned.
        if (groupInfoList.isEmpty()) {
            return newAssets
        }
        groupInfoList.forEach { groupInfo ->
            if (groupInfo.group_title.isNotEmpty()) {
                newAssets.add(groupInfo)
            }

            val assetIndexList = groupInfo.asset_index_list
            val collapseCountFrom = groupInfo.display_count
            // A group counts as expanded only when collapsedMap holds true for its group_type; a
            // null map, a missing key or false leaves it collapsed.
            val isExpanded = collapsedMap?.get(groupInfo.group_type) != null && collapsedMap[groupInfo.group_type] == true
            // Example: 5 indices with display_count 2 and not expanded gives 2 visible rows, and
            // the other 3 go to the fold bean. A display_count of 0, or one at least the list
            // size, shows all of them.
            var finalDisplayCount = assetIndexList.size
            if (!isExpanded) {
                if (assetIndexList.isNotEmpty()) {
                    // 当预期折叠
                    if (collapseCountFrom != 0) {
                        if (assetIndexList.size > collapseCountFrom) {
                            finalDisplayCount = collapseCountFrom
                        }
                    }
                }
            }
            var collapseModuleData: OHomePageMethodFoldBean? = null
            if (assetIndexList.isNotEmpty()) {
                var startIndex = 0
                // startIndex counts only indices that resolve to an asset. With indices [3, 7, 9],
                // no asset at 7 and display_count 1, asset 3 is shown and asset 9 is folded.
                assetIndexList.forEach { itemIndex ->
                    val assetInfo = subAssetInfoList.find { it.asset_basic_show_info.index == itemIndex }
                    if (assetInfo != null) {
                        if (startIndex >= finalDisplayCount) {
                            // The fold bean is created on the first overflow asset and added at
                            // that point, so it sits after the group's visible rows; later
                            // overflow assets go only into its collapseList.
                            if (collapseModuleData == null) {
                                // 创建一个全新的折叠数据对象
                                collapseModuleData = OHomePageMethodFoldBean(type = groupInfo.group_type, desc = groupInfo.fold_desc)
                                newAssets.add(collapseModuleData!!)
                            }
                            collapseModuleData?.collapseList?.add(StdAssetItemBean(assetInfo, eventType))
                        } else {
                            // 展示在原列表中
                            newAssets.add(StdAssetItemBean(assetInfo, eventType))
                        }
                        startIndex += 1
                    }
                }
            }

        }
        return newAssets
    }

    /**
     * 找到这个json对象，
     * @param result 订单接口返回的对象
     * @param index 已知index，查找对应的json对象，如果找不到就返回null
     */
    fun findAssetJsonByIndex(result: CJPayCheckoutCounterResponseBean?, index: Int?): JSONObject? {
        // Null inputs return null before any JSON parsing.
        if (result == null || index == null) {
            return null
        }
        try {
            // Reads the raw response string, so the returned object carries every field the server
            // sent.
            val cashier_page_info = JSONObject(result.rawString).optJSONObject("cashier_page_info")
            val assetInfoJson = cashier_page_info?.optJSONObject("asset_info")
            val subAssetInfoListJson: JSONArray? = assetInfoJson?.optJSONArray("sub_asset_info_list")

            val findIndexJson = subAssetInfoListJson?.let { listJson ->
                for (i in 0 until listJson.length()) {
                    // Entries that are not JSON objects become null and are passed over.
                    val subJson: JSONObject? = listJson.get(i) as? JSONObject
                    val subShowInfoJson = subJson?.optJSONObject("asset_basic_show_info")

                    // optInt yields 0 when "index" is absent or not numeric.
                    val oldIndex = subShowInfoJson?.optInt("index")
                    if (oldIndex == index) {
                        return@let subJson
                    }

                    // Searches one nested level. A parent is checked before its children, so a
                    // parent match wins.
                    if (subJson != null) {
                        val subJsonSubArray = subJson.optJSONArray("sub_asset_info_list")
                        if (subJsonSubArray != null) {
                            for (subIndex in 0 until subJsonSubArray.length()) {
                                val subJsonSubJson = subJsonSubArray.get(subIndex) as? JSONObject
                                val subJsonSubShowInfoJson = subJsonSubJson?.optJSONObject("asset_basic_show_info")
                                val subJsonSubOldIndex = subJsonSubShowInfoJson?.optInt("index")
                                if (subJsonSubOldIndex == index) {
                                    return@let subJsonSubJson
                                }
                            }
                        }
                    }
                }
                null
            }
            return findIndexJson
        } catch (e: Exception) {
            // Any parsing error is reported under "json_parser_exception", and the method then
            // returns null.
            CJReporter.reportException(
                CJOuterHostInfo.cJContext,
                "json_parser_exception",
                1,
                e
            )
        }
        return null
    }

    // 包含组合支付
    fun buildPayMethodTuple(
        homePageInfo: CashierPageInfoBean?,
        selectItemBean: StdAssetItemBean,
        bestCombineIndex: Int?
    ): OPayMethodTuple? {
        // An asset with no combine entries cannot form a pair, so there is no tuple.
        val combineItemList = selectItemBean.assetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list
        if (combineItemList.isEmpty()) {
            return null
        }
        // With entries pointing to [4, 6], a bestCombineIndex of 6 picks 6. A value of -1, null or
        // 9 falls back to the first entry, 4.
        val combineItem = (if (bestCombineIndex != null && bestCombineIndex >= 0) {
            combineItemList.find { it.to_combine_asset_index == bestCombineIndex }
        } else null)
        ?: combineItemList[0]
        if (combineItem == null) {
            return null
        }
        // The partner is looked up only in the top-level sub_asset_info_list, and a missing
        // partner gives no tuple.
        val combinedAssetInfo = homePageInfo?.asset_info?.sub_asset_info_list.orEmpty().find { it.asset_basic_show_info.index == combineItem.to_combine_asset_index }
        if (combinedAssetInfo == null) {
            return null
        }
        return OPayMethodTuple(assetInfo = selectItemBean.assetInfo, choiceAssetInfo = combinedAssetInfo)
    }

    /**
     * 把最终选中的支付方式转换为支付方式信息；如果是组合支付，只保留与选中资产对应的组合信息。
     *
     * @param tuple 最终的支付方式，如果是组合的，包含组合信息；
     * @return 返回一个新的CJPayPaymentMethodInfo
     */
    fun tupleToPayMethodInfo(tuple: OPayMethodTuple?): CJPayPaymentMethodInfo? {
        if (tuple == null) {
            return null
        }
        if (tuple.isCombinePay()) {
            // The edits below are made on the result of cp(), not on tuple.assetInfo itself.
            val targetAssetInfo = tuple.assetInfo.cp()
            val toCombineList = targetAssetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list
            val bestShowInfo = tuple.choiceAssetInfo?.asset_basic_show_info
            // Keeps only the combine entries that point at the chosen partner's index; a null
            // choiceAssetInfo leaves the list empty.
            val bestToCombineList = toCombineList.filter { item ->
                bestShowInfo != null && item.to_combine_asset_index == bestShowInfo.index
            }
            targetAssetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list = ArrayList(bestToCombineList)
            // The partner's jump_info replaces the selected asset's jump_info only when it is
            // present.
            val jumpInfo = tuple.choiceAssetInfo?.asset_extension_show_info?.jump_info
            if (jumpInfo != null) {
                targetAssetInfo.asset_extension_show_info.jump_info = jumpInfo
            }
            targetAssetInfo.toPaymentMethodInfo()?.let { return it }
        }
        // Non-combine path: converts the asset returned by getSelectedAsset, after clearing the
        // combine list on its cp() result.
        val targetAssetInfo : AssetInfoBean = tuple.assetInfo ?: return null
        val chooseAssetInfo : AssetInfoBean =
            targetAssetInfo.getSelectedAsset() ?: return null
        val copiedAssetInfo = chooseAssetInfo.cp() ?: return null
        copiedAssetInfo.clearCombineList()
        return copiedAssetInfo.toPaymentMethodInfo()
    }

    private fun AssetInfoBean.toPaymentMethodInfo(): CJPayPaymentMethodInfo? {
        return createPaymentMethodInfo(this)
    }

    /**
     * Non-standard methods yield null. Methods with sub assets yield the chosen sub asset;
     * otherwise the method's own asset_info is returned.
     */
    fun extractAssetInfo(info: CJPayPaymentMethodInfo): AssetInfoBean? = with(info) {
        if (!isAssetStandard()) return null
        return if (!hasSubAsset()) asset_info else getSubChooseAssetInfo()
    }
    /**
     * Copies the basic show fields and bank code into a new CJPayPaymentMethodInfo and marks it as
     * a standard asset.
     */
    fun createPaymentMethodInfo(asset_info: AssetInfoBean): CJPayPaymentMethodInfo {
        val payMethodInfo = CJPayPaymentMethodInfo()
        payMethodInfo.index = asset_info.asset_basic_show_info.index
        payMethodInfo.icon_url = asset_info.asset_basic_show_info.icon_url
        payMethodInfo.status = asset_info.asset_basic_show_info.status
        payMethodInfo.title = asset_info.asset_basic_show_info.title
        payMethodInfo.sub_title = asset_info.asset_basic_show_info.sub_title

        val defaultCombineInfo = asset_info.findDefaultCombineInfo()
        // The default combine label is used only when that info exists, the asset needs combining
        // and the label is non-null and not blank; otherwise the extension show info's label is
        // used.
        val confirmBtnLabel = if (defaultCombineInfo != null && defaultCombineInfo.trade_confirm_button_label != null && asset_info.isNeedCombine() && defaultCombineInfo.trade_confirm_button_label.isNotBlank()) {
            defaultCombineInfo.trade_confirm_button_label
        } else {
            asset_info.asset_extension_show_info.trade_confirm_button_label
        }

        payMethodInfo.trade_confirm_button_label = confirmBtnLabel
        payMethodInfo.isAssetStandard = true

        payMethodInfo.front_bank_code = asset_info.ext_info.bank_code
        // Stores the same bean that was passed in, so later changes to that bean show through this
        // field.
        payMethodInfo.asset_info = asset_info
        return payMethodInfo
    }
    /**
     * Same two-level search as findAssetJsonByIndex, but over beans: the first match in list order
     * wins, and a parent is checked before its children.
     */
    fun findStdAssetItemByIndex(
        bestIndex: Int?,
        homePageInfo: CashierPageInfoBean?,
        eventType: VoucherEventType = VoucherEventType.DEFAULT
    ): StdAssetItemBean? {
        if (bestIndex == null || homePageInfo == null) return null
        homePageInfo.asset_info?.sub_asset_info_list?.forEach { rootItem ->
            if (rootItem.asset_basic_show_info.index == bestIndex) {
                return StdAssetItemBean(assetInfo = rootItem, scene = eventType)
            }
            if (rootItem.sub_asset_info_list.isNotEmpty()) {
                rootItem.sub_asset_info_list.forEach { subItem ->
                    if (subItem.asset_basic_show_info.index == bestIndex) {
                        return StdAssetItemBean(assetInfo = subItem, scene = eventType)
                    }
                }
            }
        }
        return null
    }

    fun buildVoucherTags(
        voucherMsgMap: VoucherMsgBean,
        promotion: String,
        tagType: CJTagType = CJTagType.STROKE): List<CJVoucherTagBean> {
        // Keeps the tag56 entries whose event_type matches promotion.or("default"); the result
        // list is presized to the full tag56 count.
        return voucherMsgMap.tag56.filter {
            it.event_type == promotion.or("default")
        }.mapTo(ArrayList(voucherMsgMap.tag56.size)) {
            // Each kept entry is converted to CJVoucherTagBean by a JSON round trip.
            val voucherTag = CJPayJsonParser.fromJson(
                it.toJson().toString(),
                CJVoucherTagBean::class.java
            )
            // A missing or blank style falls back to CJEventType.DEFAULT's typeStr.
            if (voucherTag.style_type.isNullOrBlank()) {
                voucherTag.style_type = CJEventType.DEFAULT.typeStr
            }
            // Every tag gets the same tagType, which is STROKE unless the caller passes another.
            voucherTag.tag_type = tagType.type
            voucherTag
        }
    }

    /**
     * Each constant's type is the string form of its name, and that string is written into the
     * voucher tag's tag_type field.
     */
    enum class CJTagType(private val _type: String) {
        FILL_LIGHT("FILL_LIGHT"),
        STROKE("STROKE");

        val type: String
            get() = _type
    }

}
