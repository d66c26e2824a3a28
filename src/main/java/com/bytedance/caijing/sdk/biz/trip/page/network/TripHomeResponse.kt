/*
 * Holds the trip home page reply: status fields, the service tabs, the bottom tabs and taxi data,
 * all with non-null defaults.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class TripHomeResponse : CJPayObject, Serializable {
    var title: String = ""
    var ret_code: String = ""
    var ret_status: String = ""
    var ret_msg: String = ""

    var sec_service_tabs: ArrayList<ShowElement> = arrayListOf()
    var bottom_tabs: ArrayList<ShowElement> = arrayListOf()

    var taxi_service_data : TaxiServiceData = TaxiServiceData()

    /**
     * An exact string match, so the empty default never counts as success.
     */
    fun isSuccess(): Boolean = this.ret_code == "T00000"
}
