/*
 * Handles the trade verify response for the password view model. It hides the loading indicator
 * first in both callbacks. Then, if the parse succeeds and pwd_check_way is "5", it finds the
 * VerifyNothingVM among the verify manager's view models and creates its fragment.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.text.TextUtils

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.thirdparty.data.CJPayTradeVerifyResponse
import com.android.ttcjpaysdk.thirdparty.verify.base.VerifyBaseFragment

import org.json.JSONObject

class TradeVerifyCallback(val vm: VerifyPasswordVM): ICJPayCallback {
    override fun onFailure(jsonObject: JSONObject?) {
        (vm.fragment as VerifyBaseFragment).hideLoading()
    }

    override fun onResponse(jsonObject: JSONObject?) {
        (vm.fragment as VerifyBaseFragment).hideLoading()
        // If any check fails, the method ends quietly after loading is hidden. This covers a
        // missing key, a non-object value, a null parse, an unsuccessful result and an absent
        // trade_verify_info.
        if (jsonObject!!.has("response")) {
            val response = jsonObject.optJSONObject("response")
            if (response != null) {
                val mVerifyResponse = CJPayJsonParser.fromJson(response.toString(), CJPayTradeVerifyResponse::class.java)
                if (mVerifyResponse != null && mVerifyResponse.isSuccess()) {
                    if (mVerifyResponse.trade_verify_info != null) {
                        // TextUtils.equals lets a null pwd_check_way simply fail the match.
                        if (TextUtils.equals("5", mVerifyResponse.trade_verify_info!!.pwd_check_way)) {
                            // find the registered VerifyNothingVM; any lookup error leaves it null
                            var nothingVM: VerifyNothingVM? = null
                            try {
                                // The first VerifyNothingVM in list order is used, and any later
                                // ones are ignored.
                                for (baseVM in vm.vmContext.verifyManager.verifyVMs) {
                                    if (baseVM is VerifyNothingVM) {
                                        nothingVM = baseVM
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            nothingVM!!.createFragment()
                        }
                    }
                }
            }
        }
    }
}
