/*
 * Holds what the card-bin page starts from, grouped into nested serializable CJPayObject parts.
 * Each nested part defaults to an empty instance. When the server leaves a part out, readers get
 * empty strings and false flags instead of null.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import java.io.Serializable

/**
 * What the card-bin page of the native bind-card flow starts from: the member's state from
 * tp.customer.fetch_url ([url_params]), the authorisation info and the password page's texts,
 * plus the flow's choices.
 */
class CJPayCardAddBean : CJPayObject, Serializable {
    class UrlParams : CJPayObject, Serializable {
        /** "1" when the member has a pay password. */
        var is_set_pwd: String = ""
        /** "1" to skip the password check. */
        var skip_pwd: String = ""
        /** "1" when the member passed real-name authentication. */
        var is_authed: String = ""
        var smch_id: String = ""
        var sign_order_no: String = ""
        var mobile_mask: String = ""
        var uid_mobile_mask: String = ""

        /**
         * Only the exact string "1" counts; "", "0" or "true" give false.
         */
        fun isSetPwd(): Boolean = is_set_pwd == "1"

        /**
         * Same exact-"1" rule as isSetPwd.
         */
        fun isAuth(): Boolean = is_authed == "1"
    }

    class BusiAuthorizeInfo : CJPayObject, Serializable {
        var is_authed: Boolean = false
        var is_conflict: Boolean = false
        var is_need_authorize: Boolean = false
        var conflict_action_url: String = ""
    }

    class VerifyPwdCopywritingInfo : CJPayObject, Serializable {
        var title: String = ""
        var sub_title: String = ""
        var display_desc: String = ""
    }

    var url_params: UrlParams = UrlParams()
    var busi_authorize_info: BusiAuthorizeInfo = BusiAuthorizeInfo()
    var verify_pwd_copywriting_info: VerifyPwdCopywritingInfo = VerifyPwdCopywritingInfo()
    var cardBinAutoFocus: Boolean = false
    /**
     * Null when no source was given.
     */
    var sourceType: ICJPayNormalBindCardService.SourceType? = null
    var isNeedCardInfo: Boolean = false
    /** The member sets a password within the flow. */
    var goSetPwd: Boolean = false
}
