/*
 * Connects the front homepage's bottom-area callbacks to the shared homepage wrapper. The area
 * height is read from the panel layout. Track info is refreshed and then cached as JSON for hybrid
 * storage. Messages become toasts, and a selected method is confirmed at once through the wrapper.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayFrontHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import org.json.JSONObject

class CJFrontHomePageAreaCallback(
    private val wrapper: CJUnifyPayHomePageWrapperV2
): CJUnifyPayFrontHomePageUIModule.BottomAreaCallback {
    override fun getAreaHeight(): Int {
        return wrapper.uiModule.panelLayout.height.px()
    }

    override fun cacheTrackInfo() {
        // The track info is updated from the current method tuple before the loop reads it back
        // from the front homepage module.
        wrapper.uiModule.updateTrackInfo(wrapper.getMethodTuple())
        val cacheDataMap = CJHybridSharedStorageUtils.cacheDataMap
        val cashierTrackInfo = JSONObject()
        for (info in wrapper.getFrontHomePageUIModule().getTrackInfo()) {
            cashierTrackInfo.safePut(info.key, info.value)
        }
        // The entry is stored as a string under a fixed key, so each call replaces the previous
        // one.
        cacheDataMap["cj_pay_cashier_track_info"] =
            CJUnifyPayEventUtils.fillCashierStorageBaseInfo(cashierTrackInfo).toString()
    }

    override fun onMessage(msg: String?) {
        wrapper.showToast(msg, null)
    }

    override fun onMethodSelected(tuple: CJUnifyPayMethodTuple) {
        // No extra data goes with the tuple, and the literal 5 is passed to onConfirm unchanged.
        wrapper.onConfirm(tuple, null, 5)
    }
}
