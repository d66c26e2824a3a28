/*
 * Holds the standard cashier's pay component as parsed fields. Every nested field starts as an
 * empty object or list, so a fresh bean reads as amount "" with no pay types.
 */
package com.android.ttcjpaysdk.integrated.counter.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The standard cashier's pay component: the order, its pay types and how the cashier shows. */
class PayComponentBean : CJPayObject {
    var order_info: OrderInfo? = OrderInfo()
    var pay_type_items: ArrayList<TypeItems>? = arrayListOf()
    var cashdesk_show_conf: CashdeskShowConf? = CashdeskShowConf()

    class OrderInfo : CJPayObject {
        var trade_amount: String = ""
    }

    class CashdeskShowConf : CJPayObject {
        /** "1" when the cashier shows its own result page after paying. */
        var need_result_page: String? = ""
        var jh_result_page_style: String? = ""

        /**
         * Returns the raw field, null included.
         */
        fun needResultPage(): String? = need_result_page
    }
}
