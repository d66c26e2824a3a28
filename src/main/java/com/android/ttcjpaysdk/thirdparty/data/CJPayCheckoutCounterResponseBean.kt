/*
 * Models the checkout counter answer: result code and message, the order, the merchant, the method
 * list, the page's show configuration, and some parts kept as raw JSON. The helper methods turn
 * the server's string flags into booleans by exact comparison, so an empty or unexpected value
 * always reads as false.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class CJPayCheckoutCounterResponseBean : CJPayObject {
    var code: String = ""
    var msg: String = ""
    /**
     * Null when the answer carries no order or merchant, so readers must check before use.
     */
    var trade_info: CJPayTradeInfo? = null
    var merchant_info: CJPayMerchantInfo? = null
    /** The outer counter's method list. */
    var paytype_info: CJPayPayTypeInfo = CJPayPayTypeInfo()
    var cashdesk_show_conf: CashDeskShowConf = CashDeskShowConf()
    /** The standard assets of the outer counter (the same pay types by index), read by the retain dialog. */
    var cashier_page_info: com.android.ttcjpaysdk.asset.bean.CashierPageInfoBean? = null
    /** The retain (keep) dialog config shown when the user leaves with vouchers in use. */
    var retain_info_v2: org.json.JSONObject? = null
    /** "1": the page confirms with the default method at once, without waiting for a tap. */
    var direct_do_verify: String = ""

    /**
     * Only the exact string "1" turns direct confirm on; "", "0" or "true" all give false.
     */
    fun isDirectDoVerify(): Boolean = direct_do_verify == "1"
    /** The answer as it came, for the parts read as raw JSON. */
    @Transient
    var rawString: String = ""

    /** How the cashier desk shows itself, as the server configures it for the order. */
    class CashDeskShowConf : CJPayObject, Serializable {
        var pwd_page_title: String = ""
        /** Seconds between two trade queries. */
        var query_result_time_s: Int = 5
        /** "confirm" or "front": the home page starts on the confirm or the front page. */
        var homepage_show_style: String = ""
        var show_dark_bg: String = ""
        var show_homepage_bg_logo: String = ""
        /** Where the page's components show, e.g. pay_and_x "top" or "bottom". */
        var component_show_position_map: ComponentShowPositionMap = ComponentShowPositionMap()
        /** The outer counter home page: title, background image URL, notice row, style (4: a raised panel) and button text. */
        var home_page_title: String = ""
        var home_page_background: String = ""
        var home_page_notice: String = ""
        var home_page_style: Int = 0
        var confirm_btn_desc: String = ""

        /**
         * Both checks compare exactly, so an empty or unknown homepage_show_style makes both false
         * and neither style is picked.
         */
        fun isConfirmHomepage(): Boolean = homepage_show_style == "confirm"

        fun isFrontHomepage(): Boolean = homepage_show_style == "front"

        /**
         * Like the other flags here, only "1" counts as on.
         */
        fun isShowDarkBg(): Boolean = show_dark_bg == "1"

        fun shouldShowHomePageBgLogo(): Boolean = show_homepage_bg_logo == "1"
    }

    /**
     * Wraps the per-component position strings; pay_and_x stays empty when the server names no
     * position.
     */
    class ComponentShowPositionMap : CJPayObject, Serializable {
        var pay_and_x: String = ""
    }
}
