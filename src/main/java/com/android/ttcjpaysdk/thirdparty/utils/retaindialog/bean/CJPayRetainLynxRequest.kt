/*
 * Nested holder types for the Lynx retain dialog's request. ApiData wraps the decision JSON with
 * its contact fields as strings, and ExtraData carries an id, asset meta info and common params.
 * All fields are read-only.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import org.json.JSONObject

/** What the Lynx retain dialog is given: the decision's api data and the cashier's extra data. */
class CJPayRetainLynxRequest(val apiData: ApiData, val extraData: ExtraData) {
    class ResponseData(val apiDataJson: JSONObject)

    class ContactInfo(val process: String, val function: String, val behavior: String, val userState: String)

    class ApiData(
        val responseData: ResponseData,
        val contactInfo: ContactInfo,
        val exts: Map<String, String>,
        val responseCommonParams: Map<String, String>,
    )

    class ExtraData(val id: String, val assetMetaInfo: JSONObject?, val commonParams: Map<String, String>)
}
