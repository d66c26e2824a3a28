/*
 * Turns a growth-decision JSON reply into a CJPayQueryGrowthDecisionResponse, and finds an entry
 * in it by contact info. Code and msg are always kept. The view list, exts and common params are
 * filled only when code is CD000000 and status is SUCCESS; otherwise they come back null and
 * empty.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import com.android.ttcjpaysdk.base.ktextension.safeCreateJsonArray
import org.json.JSONArray
import org.json.JSONObject

fun parseQueryGrowthDecisionResponse(jsonObject: JSONObject): CJPayQueryGrowthDecisionResponse {
    val code = jsonObject.optString("code")
    val msg = jsonObject.optString("msg")

    val status = jsonObject.optString("status")
    // growth_model_views is read as text holding a JSON array. A missing key gives an empty
    // string.
    val growthModelViewListJsonArrayStr = jsonObject.optString("growth_model_views")

    if (code == "CD000000" && status == "SUCCESS") {
        var growthModelViewList: ArrayList<CJPayGrowthModelView>? = null

        // The list stays null, not empty, when this string is empty or the parsed array has no
        // items.
        if (growthModelViewListJsonArrayStr.isNotEmpty()) {
            val growthModelViewListJsonArray: JSONArray = safeCreateJsonArray(growthModelViewListJsonArrayStr)

            if (growthModelViewListJsonArray.length() > 0) {
                growthModelViewList = arrayListOf()

                for (i in 0 until growthModelViewListJsonArray.length()) {
                    // getJSONObject throws if an element is not an object, and nothing in this
                    // function catches it.
                    val growthModelViewJsonObject: JSONObject = growthModelViewListJsonArray.getJSONObject(i)

                    val growthType: String = growthModelViewJsonObject.optString("growth_type")

                    val contactInfoJsonObject = growthModelViewJsonObject.optJSONObject("contact_info")

                    // Missing fields fall back through each fromValue: an absent process gives
                    // Unknown and an absent function gives Default. A missing contact_info object
                    // builds the info with only process set to Unknown.
                    val contactInfo: CJPayRetainContactInfo = if (contactInfoJsonObject != null) {
                        CJPayRetainContactInfo(
                            CJPayProcess.fromValue(contactInfoJsonObject.optString("process")),
                            CJPayFunction.fromValue(contactInfoJsonObject.optString("function")),
                            CJPayBehavior.fromValue(contactInfoJsonObject.optString("behavior")),
                            CJPayUserState.fromValue(contactInfoJsonObject.optString("userState"))
                        )
                    } else {
                        CJPayRetainContactInfo(
                            process = CJPayProcess.Unknown
                        )
                    }

                    // A missing view_model_list becomes an empty array, so the view never holds
                    // null here.
                    val viewModelList: JSONArray = growthModelViewJsonObject.optJSONArray("view_model_list") ?: JSONArray()

                    growthModelViewList.add(
                        CJPayGrowthModelView(
                            growthType,
                            contactInfo,
                            viewModelList
                        )
                    )
                }
            }
        }

        val extsJsonObject = jsonObject.optJSONObject("exts")
        // Values are read with getString, so non-string values become text. LinkedHashMap keeps
        // the order that keys() yields.
        val exts: Map<String, String> = if (extsJsonObject != null) {
            val extsMap = LinkedHashMap<String, String>()
            for (key in extsJsonObject.keys()) {
                extsMap[key] = extsJsonObject.getString(key)
            }
            extsMap
        } else {
            emptyMap()
        }

        val commonParamsJsonObject = jsonObject.optJSONObject("common_params")
        val commonParams: Map<String, String> = if (commonParamsJsonObject != null) {
            val commonParamsMap = LinkedHashMap<String, String>()
            for (key in commonParamsJsonObject.keys()) {
                commonParamsMap[key] = commonParamsJsonObject.getString(key)
            }
            commonParamsMap
        } else {
            emptyMap()
        }

        return CJPayQueryGrowthDecisionResponse(
            code,
            msg,
            growthModelViewList,
            exts,
            commonParams
        )
    } else {
        return CJPayQueryGrowthDecisionResponse(
            code,
            msg,
            null,
            emptyMap(),
            emptyMap()
        )
    }
}

fun CJPayQueryGrowthDecisionResponse.findGrowthModelView(contactInfo: CJPayRetainContactInfo): CJPayGrowthModelView? {
    // Matching uses == on the contact info, so it depends on how that type defines equality. The
    // first match wins, and a null list gives null.
    return this.growthModelViewList?.find { it.contactInfo == contactInfo }
}
