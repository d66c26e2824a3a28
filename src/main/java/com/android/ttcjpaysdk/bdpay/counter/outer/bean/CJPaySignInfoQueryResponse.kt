/*
 * Maps the sign-info query answer onto fields whose names match its JSON keys, with a nested class
 * for each sub-object. Required parts default to empty objects, so readers can go straight to
 * sign_information, merchant_info and user_info; optional parts are nullable and must be checked.
 * Only two kinds of decision live here: isResponseOK on the code and the button_action checks on
 * SignInformation. Everything else is data the sign page reads.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import org.json.JSONObject
import java.io.Serializable

/**
 * Answer of the sign-info query: the agreement to sign (sign_information), the merchant, the user and a
 * recommended other account, vouchers, retain texts, the risk verify to run before confirming, and the
 * raw JSON text of a few sub-objects (the *_raw_string fields, filled by the credit callback).
 */
class CJPaySignInfoQueryResponse : CJPayObject, Serializable {
    var code: String = ""
    var msg: String = ""

    /**
     * Never null after construction: an answer without these keys leaves default objects with
     * empty strings.
     */
    var sign_information = SignInformation()
    var merchant_info = MerchantInfo()
    var user_info = UserInfo()
    /**
     * Null when the answer carries none; the page must check each one before use.
     */
    var recommend_user_info: RecommendUserInfo? = null
    var recommend_popup: RecommendPopup? = null
    var promotion_voucher_info: PromotionVoucherInfo? = null
    var retain_info_v2: RetainInfoV2? = null
    var risk_verify_info: RiskVerifyInfo? = null
    /** Tip dialog the page shows on load, when button_status is "1". */
    var button_info: CJPayButtonInfo? = null
    /** Small tip dialog shown without blocking the page. */
    var non_blocking_popup: CJPayButtonInfo? = null
    /**
     * Kept as raw JSON objects rather than mapped to beans.
     */
    var trace_params: JSONObject? = null
    var exts: JSONObject? = null
    var sdk_show_info: JSONObject? = null

    /**
     * String fields default to empty, never null.
     */
    var confirm_sign_button: String = ""
    var pre_entrustweb_id: String = ""
    var payscore_apply_token: String = ""
    var protocol_guide_desc: String = ""
    /** Agreement name -> group name shown on its check box. */
    var protocol_group_names: HashMap<String, String> = HashMap()
    /**
     * Elements are typed Any, so a reader must check each one's type.
     */
    var protocol_info: ArrayList<Any> = ArrayList()

    /**
     * Null unless set, so readers must tell null apart from an empty string.
     */
    var retain_info_v2_raw_string: String? = null
    var promotion_voucher_info_raw_string: String? = null
    var protocol_info_raw_string: String? = null
    var protocol_group_names_raw_string: String? = null

    /**
     * An exact match only; the fetch_url bean checks a different code, "MP000000".
     */
    fun isResponseOK(): Boolean = code == "CD000000"

    class SignInformation : CJPayObject, Serializable {
        var merchant_name: String = ""
        var service_name: String = ""
        var service_short_desc: String = ""
        var service_describe_title: String = ""
        var service_describe: String = ""
        var sign_page_desc_img: String = ""
        var template_id: String = ""
        /** "1": the agreement check box starts ticked. */
        var active_tick: String = ""
        /** What the bottom button does first: "bind_card", "set_pwd", or "sign". */
        var button_action: String = ""
        /**
         * May hold several pay types; first_pay_type_info is a separate field and may be null.
         */
        var pay_type_list: ArrayList<PayTypeItem> = ArrayList()
        var first_pay_type_info: PayTypeItem? = null
        /**
         * Kept in list order; nothing here sorts or deduplicates it.
         */
        var specified_sort_asset_infos: ArrayList<AssetInfo> = ArrayList()
        var first_asset_info: AssetInfo? = null

        /**
         * Any value other than "bind_card" and "set_pwd", an empty one included, makes both checks
         * false.
         */
        fun isBindCard(): Boolean = button_action == "bind_card"

        fun isSetPwd(): Boolean = button_action == "set_pwd"
    }

    class MerchantInfo : CJPayObject, Serializable {
        var app_id: String = ""
        var merchant_id: String = ""
        var merchant_name: String = ""
    }

    class AppUserInfo : CJPayObject, Serializable {
        var nick_name: String = ""
        var avatar_url: String = ""
    }

    class UserInfo : CJPayObject, Serializable {
        var uid: String = ""
        var mobile: String = ""
        var account_mobile_mask: String = ""
        var pwd_status: String = ""
        /**
         * A real boolean, unlike the "1"-style string flags elsewhere in this bean.
         */
        var is_new_user: Boolean = false
        var bind_url: String = ""
        var add_pwd_url: String = ""
        var real_name_auth_url: String = ""
        var app_user_info: AppUserInfo? = null
    }

    class RecommendUserInfo : CJPayObject, Serializable {
        /** "login": log in; anything else switches to the recommended account. */
        var button_action: String = ""
        var app_user_info: AppUserInfo? = null
        var promotion_voucher_info: PromotionVoucherInfo? = null
    }

    class RecommendPopup : CJPayObject, Serializable {
        var title: String = ""
        var button_action: String = ""
    }

    class PromotionVoucherInfo : CJPayObject, Serializable {
        var promotion_prefix: String = ""
        var promotion_desc: String = ""
        var promotion_style: String = ""
        var promotion_schema: String = ""
        var is_show_voucher_page: Boolean = false
        /** The voucher card the page shows; none when null. */
        var voucher_info: com.android.ttcjpaysdk.bdpay.counter.outer.sign.VoucherInfo? = null
        var promotion_activitys: ArrayList<Any> = ArrayList()

        /** The voucher is shown as a Lynx card: it names the card's schema. */
        val isLynxVoucher: Boolean get() = promotion_schema.isNotEmpty()
    }

    class RiskVerifyInfo : CJPayObject, Serializable {
        var verify_id: String = ""
        var verify_token: String = ""
    }

    class RetainInfoV2 : CJPayObject, Serializable {
        /**
         * Either or both may be null.
         */
        var unput_pwd_retain_info: UnputPwdRetainInfo? = null
        var lynx_retain_info: LynxRetainInfo? = null
    }

    class UnputPwdRetainInfo : CJPayObject, Serializable {
        var type: String = ""
        var voucher_retain_info: VoucherRetainInfo? = null
        var default_retain_info: DefaultRetainText? = null
    }

    class VoucherRetainInfo : CJPayObject, Serializable {
        var top_retain_button_text: String = ""
        var bottom_retain_button_text: String = ""
        var retain_msg_list: ArrayList<RetainMsgItem> = ArrayList()
    }

    class RetainMsgItem : CJPayObject, Serializable {
        var left_msg: String = ""
        var right_msg: String = ""
        /**
         * An Int that stays 0 when the key is absent.
         */
        var left_msg_type: Int = 0
    }

    class DefaultRetainText : CJPayObject, Serializable {
        var title: String = ""
        var top_retain_button_text: String = ""
        var bottom_retain_button_text: String = ""
    }

    class LynxRetainInfo : CJPayObject, Serializable {
        var lynx_schema: String = ""
    }
}
