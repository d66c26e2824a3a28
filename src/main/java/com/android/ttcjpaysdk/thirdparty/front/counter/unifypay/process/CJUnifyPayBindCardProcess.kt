package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

import org.json.JSONObject

class CJUnifyPayBindCardProcess(
    val activity: Activity,
    val hostInfo: CJPayHostInfo?,
    val callback: CallBack
) :
    CJUnifyPayBaseProcess() {

    interface CallBack {
        /**
         * token and payParams default to null, so a bare onResult(status) reports neither.
         */
        fun onResult(status: BindCardStatus, token: String? = null, payParams: JSONObject? = null)
    }

    val tag = "UnifyPayNewCardProcess"
    var methodTuple: CJUnifyPayMethodTuple? = null
    var processInfo: CJPayProcessInfo? = null

    /**
     * status holds the lowercase string form of each outcome.
     */
    enum class BindCardStatus(val status: String) {
        SUCCEED("succeed"),
        FAILED("failed"),
        CANCEL("cancel"),
        SUCCEED_BUT_ADD_PWD_FAILED("succeed_but_add_pwd_failed")
    }
}
