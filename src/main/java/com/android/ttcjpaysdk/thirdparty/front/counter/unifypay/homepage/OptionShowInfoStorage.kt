/*
 * Keeps one picked option type and resolves every getter against it. Each getter takes a method's
 * option list, finds the option of that type or else the list's first option, and reads one field
 * from it. Because the type is the only state, one storage answers for any method's list. User
 * picks go through setOptionType, which notifies and refreshes only on a real change. Server picks
 * go through saveOptionType, which always notifies init and never refreshes.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherMsgBean
import com.android.ttcjpaysdk.base.ui.data.CJOptionShowInfo
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData

/**
 * The display options the user picked on the home page (e.g. an instalment plan), kept by option
 * type, and looked up in the options a pay method offers. A change of the picked type runs
 * [stateEvent] (the page refreshes what depends on it) and tells [callback].
 */
class OptionShowInfoStorage(
    private val stateEvent: (() -> Unit)? = null,
    private val callback: OptionShowInfoStorageCallback? = null,
) {
    /**
     * Empty means nothing is picked, and lookups then return the first option. Example: a kept
     * type A gives the A option of the list [B, A], and the B option of [B, C].
     */
    private var optionType: String = ""

    /** Picks the options of [type]; null or "" drops the pick. */
    fun setOptionType(type: String?) {
        val newType = type.orEmpty()
        // Picking the same type again, or dropping an already empty pick, does nothing: no
        // callback, no refresh. null and "" count as the same.
        if (newType == optionType) return
        optionType = newType
        // The callback runs before stateEvent: onUnchoose when the type is emptied, else onChoose
        // with the new type.
        if (newType.isEmpty()) callback?.onUnchoose() else callback?.onChoose(newType)
        stateEvent?.invoke()
    }

    /** Keeps the type the server marked as picked, without the page refresh a user pick runs. */
    fun saveOptionType(type: String?) {
        // Unlike setOptionType, this overwrites even an equal type and calls onInit every time,
        // without running stateEvent.
        optionType = type.orEmpty()
        callback?.onInit()
    }

    /** The option of [list] the user picked: the one of the kept type, else the first. */
    fun optionShowInfo(list: List<CJOptionShowInfo>?): CJOptionShowInfo? =
        list?.firstOrNull { optionType.isNotEmpty() && it.option_type == optionType } ?: list?.firstOrNull()

    /** The option of [list] the user picked (as [optionShowInfo]). */
    fun findOptionShowInfo(list: List<CJOptionShowInfo>?): CJOptionShowInfo? = optionShowInfo(list)

    /** The promotion scene of the picked option; "" when there is none. */
    fun promotionScene(list: List<CJOptionShowInfo>?): String = optionShowInfo(list)?.promotion_scene.orEmpty()

    /** The picked option as the server sent it (JSON), for requests; null when there is none. */
    fun getOptionShowInfo(list: List<CJOptionShowInfo>?): String? =
        optionShowInfo(list)?.let { CJPayJsonParser.toJsonObject(it).toString() }

    /** The index of the picked option, sent along with it; null when there is none. */
    fun getOptionShowInfoExtra(list: List<CJOptionShowInfo>?): String? = optionShowInfo(list)?.option_index

    /** The picked option for the pre-pay step. */
    fun buildOptionShowInfo(list: List<CJOptionShowInfo>?): CJOptionShowInfo? = optionShowInfo(list)

    /** The amount line of the picked option (e.g. the instalment amount); null when there is none. */
    fun getAmountText(list: List<CJOptionShowInfo>?): String? = optionShowInfo(list)?.title?.takeIf { it.isNotEmpty() }

    /** The description of the picked option, "" when there is none. */
    fun getShowInfoText(list: List<CJOptionShowInfo>?): String = optionShowInfo(list)?.desc.orEmpty()

    /**
     * Unlike getAmountText, an empty title comes back as "" rather than null; null only when the
     * list has no option.
     */
    fun getOptionShowText(list: List<CJOptionShowInfo>?): String? = optionShowInfo(list)?.title

    /**
     * The nullable counterpart of getShowInfoText; the double-verify sheet takes its description
     * from it.
     */
    fun getDescText(list: List<CJOptionShowInfo>?): String? = optionShowInfo(list)?.desc

    /** The voucher tags the picked option shows; null when there is none. */
    fun restoreDynamicTagFromOptionShowInfoList(list: List<CJOptionShowInfo>?): List<FrontPayTypeData.VoucherMsgInfo>? =
        optionShowInfo(list)?.voucher_msg_info_list

    /**
     * Same result as restoreDynamicTagFromOptionShowInfoList, under another name.
     */
    fun getVoucherShowInfoList(list: List<CJOptionShowInfo>?): List<FrontPayTypeData.VoucherMsgInfo>? =
        restoreDynamicTagFromOptionShowInfoList(list)

    /** The vouchers of the picked option; null when there is none. */
    fun restoreVoucherMsgFromOptionShowInfoList(list: List<CJOptionShowInfo>?): CJVoucherMsgBean? =
        optionShowInfo(list)?.voucher_msg
}
