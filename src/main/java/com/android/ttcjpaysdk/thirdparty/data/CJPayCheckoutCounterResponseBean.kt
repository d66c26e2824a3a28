package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class CJPayCheckoutCounterResponseBean : CJPayObject {
    var code: String = ""
    var msg: String = ""
    var trade_info: CJPayTradeInfo? = null
    var merchant_info: CJPayMerchantInfo? = null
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

        fun isConfirmHomepage(): Boolean = homepage_show_style == "confirm"

        fun isFrontHomepage(): Boolean = homepage_show_style == "front"

        fun isShowDarkBg(): Boolean = show_dark_bg == "1"

        fun shouldShowHomePageBgLogo(): Boolean = show_homepage_bg_logo == "1"
    }

    class ComponentShowPositionMap : CJPayObject, Serializable {
        var pay_and_x: String = ""
    }
}
