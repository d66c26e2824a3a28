/*
 * Passes each event name and its params, null included, straight to CJUnifyPayEventUtils.onEvent,
 * and keeps no state of its own.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import org.json.JSONObject

/** Reports the home page's pre-verify steps with the page's common tracking params. */
class PreVerifyEventReporter {
    fun onEvent(event: String, params: JSONObject?) {
        CJUnifyPayEventUtils.onEvent(event, params)
    }
}
