/*
 * Carries everything needed to show a retain dialog in one value. That includes the host activity,
 * trade number, contact info, selected asset data, scene and pay-mode flags, tracking params,
 * process info, verify type and an optional Boolean finish callback. As a data class, its
 * equality, hashing and copy cover all fourteen properties.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import android.app.Activity
import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import org.json.JSONObject

data class CJPayRetainShowParams(
    val context: Activity,
    val tradeNo: String,
    val contactInfo: CJPayRetainContactInfo,
    val selectAssert: JSONObject?,
    val fromScene: String,
    val isCombinePay: Boolean,
    val isBioDegrade: Boolean,
    val isSupportBio: Boolean,
    val commonTrackParams: Map<String, String>?,
    val processInfo: JSONObject,
    val selectMetaInfos: ArrayList<AssetInfoBean.AssetMetaInfoBean>?,
    val primaryCategory: String?,
    val currentVerifyType: String?,
    val finishTask: ((Boolean) -> Unit)?
) : CJPayObject {

    /**
     * This replaces the generated toString and prints every property except finishTask. tradeNo
     * and fromScene are wrapped in single quotes, and null values print as "null".
     */
    override fun toString(): String {
        return "CJPayRetainShowParams(context=" + context + ", tradeNo='" + tradeNo + "', contactInfo=" + contactInfo +
            ", selectAssert=" + selectAssert + ", fromScene='" + fromScene + "', isCombinePay=" + isCombinePay +
            ", isBioDegrade=" + isBioDegrade + ", isSupportBio=" + isSupportBio + ", commonTrackParams=" +
            commonTrackParams + ", processInfo=" + processInfo + ", selectMetaInfos=" + selectMetaInfos +
            ", primaryCategory=" + primaryCategory + ", currentVerifyType=" + currentVerifyType + ")"
    }
}
