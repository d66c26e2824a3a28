/*
 * Connects the bottom area of the front homepage UI module to the homepage wrapper. Method
 * selection and error messages are forwarded to the wrapper. refreshTrackInfo first pushes the
 * wrapper's refresh params into the UI module, then writes the wrapper's track-info params into
 * the hybrid shared storage cache as a JSON string. The reported height comes from the UI module's
 * content view.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayFrontHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import org.json.JSONObject

internal class CJUnifyPayHomePageAreaCallback(private val wrapper: CJUnifyPayHomePageWrapper) :
    CJUnifyPayFrontHomePageUIModule.BottomAreaCallback {
    override fun onMethodSelected(tuple: CJUnifyPayMethodTuple?) {
        // The tuple is passed through as given, including null.
        wrapper.updateMethodTuple(method = tuple, showPage = 5)
    }

    override fun onErrorMsg(msg: String?) {
        wrapper.showErrorMsg(msg, null)
    }

    override fun refreshTrackInfo() {
        wrapper.uiModule.updateTrackInfo(wrapper.getRefreshParams())
        val sharedStorageUtils = CJHybridSharedStorageUtils.getCacheDataMap()
        val json = JSONObject()
        // Each param entry is copied into a JSON object, which CJUnifyPayEventUtils.toTrackInfo
        // then converts.
        for ((k, v) in wrapper.getTrackInfo().getParamMap()) {
            json.safePut(k, v)
        }
        val trackInfoJson = CJUnifyPayEventUtils.toTrackInfo(json)
        // Each call overwrites the value stored under this key, so the cache holds only the latest
        // snapshot.
        sharedStorageUtils["cj_pay_cashier_track_info"] = trackInfoJson.toString()
    }

    override fun getBottomAreaHeight(): Int {
        return (wrapper.uiModule.contentView.height).px()
    }

}
