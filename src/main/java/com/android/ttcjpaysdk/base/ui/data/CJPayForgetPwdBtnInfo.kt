/*
 * Two text fields filled by the parser, plus one check on the recommend type.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/**
 * The "forget password" button of the password step, as the render info gives it. With
 * recommend_type "face" the locked-password dialog offers face verification (icon_url is its icon).
 */
class CJPayForgetPwdBtnInfo : CJPayObject, Serializable {
    var icon_url: String = ""
    var recommend_type: String = ""

    /**
     * The match is exact: "Face" or "" gives false.
     */
    fun isRecommendFacePay(): Boolean = recommend_type == "face"
}
