/*
 * Supplies fixed answers for the new-card callback: an empty config object, no loading mask, and a
 * showLoading call that does nothing.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.service.ICJPayNewCardCallback

import org.json.JSONObject

class NewCardCallback : ICJPayNewCardCallback {

    override fun getPayNewCardConfigs(): JSONObject {
        return JSONObject()
    }

    override fun isShowLoadingMask(): Boolean {
        return false
    }

    override fun showLoading(show: Boolean, message: String?) {
    }
}
