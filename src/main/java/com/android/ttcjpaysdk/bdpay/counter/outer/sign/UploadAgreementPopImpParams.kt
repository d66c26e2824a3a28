/*
 * Adds no params for the agreement popup impression report, so invoke leaves the object as it was.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import org.json.JSONObject

class UploadAgreementPopImpParams : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {

    }
}
