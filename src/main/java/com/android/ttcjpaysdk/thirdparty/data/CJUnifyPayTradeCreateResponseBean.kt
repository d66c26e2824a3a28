package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import java.io.Serializable
import java.util.ArrayList
import org.json.JSONObject

/**
 * Every field except pay_source starts non-null, so a fresh instance needs no null checks.
 */
class CJUnifyPayTradeCreateResponseBean : CJPayObject {
    var code = ""
    var msg = ""
    var trade_info = CJPayTradeInfo()
    var pay_source: String? = null
    var cashdesk_show_conf = CJPayCheckoutCounterResponseBean.CashDeskShowConf()
    var merchant_info = CJPayMerchantInfo()
    var fe_metrics: JSONObject = JSONObject()
    var jh_pass_through = ""
    var divide_button_info = DivideButtonInfo()
    var rawString: String = ""
    var support_asset_standard: String = ""
    var exts = Exts()
    var unify_cashier_render_info = UnifyCashierRenderInfo()

    /**
     * Serializable so that it can travel in an Intent or Bundle. Any new field must also be
     * serializable, as Int, ArrayList, String and Boolean are.
     * String fields and the list start non-null, so reading a field that was never set gives an empty
     * value instead of null.
     */
    class CJUnifyPayFailDisplayInfo : CJPayObject, Serializable {
        var fail_pay_type_index = 0
        var rec_pay_type_index_list: ArrayList<Int> = ArrayList()
        var guide_title: String = ""
        var guide_icon: String = ""
        var pay_card_show_name: String = ""
        var pay_err_desc: String = ""
        var pay_err_detail: String = ""
        var button_tips: String = ""
        var rec_area_guide_title: String = ""
        var top_right_desc: String = ""
        var super_link: String = ""
        var show_combine_style: String = ""
        // Defaults to -1, while fail_pay_type_index defaults to 0: 0 is a valid list index.
        var single_combine_pay_type_index = -1
        var is_combine_pay_again: Boolean = false
        /** "1": [tips] shows as a bubble over the pay button. */
        var show_tips: String = ""
        var tips: String? = ""
    }

    class DivideButtonInfo : CJPayObject {
        /**
         * Starts as "default" rather than empty.
         */
        var style_code = "default"
        var data_map = DataMap()

        class DataMap : CJPayObject {
            var button_action = ""
            var amount_msg = ""
            var button_label = ""
            var background_picture_url = ""
            var sub_pay_type_index = ""
        }
    }

    class Exts : CJPayObject {
        var unify_cashier = ""
    }
}
