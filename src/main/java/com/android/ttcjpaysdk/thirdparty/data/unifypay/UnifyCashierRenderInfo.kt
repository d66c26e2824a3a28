/*
 * Models the render answer of the unified cashier for one order. Most parts start as empty
 * instances, so the page can read them before or without a parse; the buttons, verify settings,
 * recommended asset, pay-again display and ext_param stay null when absent. Some parts are kept as
 * JSON objects or a JSON string because they are handed on as they are.
 */
package com.android.ttcjpaysdk.thirdparty.data.unifypay

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CJPayForgetPwdBtnInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayPayInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayMerchantInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayPayAndXShowParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayTradeInfo
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean
import org.json.JSONObject
import java.io.Serializable

/**
 * What the unified cashier shows for one order, as the pre-trade create answer gives it: the
 * merchant, the user, the asset tree (asset_info holds the assets in sub_asset_info_list), the
 * process to pass back, and the page's configuration.
 */
class UnifyCashierRenderInfo : CJPayObject {
    var merchant_info = CJPayMerchantInfo()
    var trade_info = CJPayTradeInfo()
    var user_info = UserInfo()
    var asset_info = AssetInfoBean()
    /**
     * Null when the server recommends no asset.
     */
    var recommend_asset: AssetInfoBean? = null
    var process_info = CJPayProcessInfo()
    /**
     * Reuses the checkout counter's show config type, so the same helpers such as
     * isConfirmHomepage apply here.
     */
    var cashdesk_show_conf = CJPayCheckoutCounterResponseBean.CashDeskShowConf()
    var pay_and_x_show_info = CJPayPayAndXShowParams()
    var top_right_btn_info: CJPayTopRightBtnInfo? = null
    /** The top right button of the verify step opened from the home page's back. */
    var back_top_right_btn_info: CJPayTopRightBtnInfo? = null
    var forget_pwd_btn_info: CJPayForgetPwdBtnInfo? = null
    var verify_desc_region_info: CJPayPayInfo.VerifyDescRegionInfo? = null
    var standard_verify_info: StandardVerifyInfo? = null
    /** What the security loading shows while paying, handed to it as JSON. */
    var sdk_show_info: JSONObject = JSONObject()
    /** JSON string of the asset details the page collected, passed back on the trade confirm. */
    var collected_asset_ext_map: String = ""
    var toast_info = ToastInfo()
    var pay_again_display_info: CJUnifyPayTradeCreateResponseBean.CJUnifyPayFailDisplayInfo? = null
    /** "expand", "confirm" ...: the state the home page opens in. */
    var initial_show_style: String = ""
    var ext_info: JSONObject = JSONObject()
    /**
     * Nullable, unlike ext_info, which starts as an empty object; check it before reading.
     */
    var ext_param: JSONObject? = null

    class UserInfo : CJPayObject, Serializable {
        var uid: String = ""
        var auth_status: String = ""
        var is_new_user: Boolean = false
        /** "1" when the user has set a pay password. */
        var pwd_status: String = ""

        /**
         * Only the exact "1" counts; an empty status reads as no password.
         */
        fun hasPass(): Boolean = pwd_status == "1"
    }

    /** The standard verify step's settings for this order. */
    class StandardVerifyInfo : CJPayObject, Serializable

    class ToastInfo : CJPayObject, Serializable {
        var toast_msg: String = ""
    }
}
