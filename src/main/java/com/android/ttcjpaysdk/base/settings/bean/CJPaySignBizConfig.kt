/*
 * Holds the sign-confirm "check again" rule. confirm_need_check_again_config always starts
 * non-null, but its merchant list and texts start null, so a reader must treat a null list as "no
 * merchant" and a null text as "use the fallback".
 */
package com.android.ttcjpaysdk.base.settings.bean

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The withhold-sign setting "cjpay_sign_biz_config". */
class CJPaySignBizConfig : CJPayObject {
    /** Merchants whose sign confirm asks the user once more, and the dialog's texts. */
    var confirm_need_check_again_config = CheckAgainConfig()

    class CheckAgainConfig : CJPayObject {
        var merchant_ids: List<String>? = null
        var alert_contents: AlertContents? = null
    }

    /** The dialog's texts; a missing one falls back to the SDK's own. */
    class AlertContents : CJPayObject {
        var title: String? = null
        var content: String? = null
        var left_btn: String? = null
        var right_btn: String? = null
    }
}
