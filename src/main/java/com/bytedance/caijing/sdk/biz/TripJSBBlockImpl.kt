/*
 * Decides whether a JS bridge call from one specific host should be held back while its page is
 * not on screen. A page counts as off screen when there is no provider or the provider lacks
 * IPageOnScreen. The method "openConfig" is always exempt. isBlock reports this decision with a
 * reason, while shouldBlock also requires the TRIP_JSB_BLOCK experiment.
 */
package com.bytedance.caijing.sdk.biz

import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.ktextension.host
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IPageOnScreen
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.openplatform.ICJBidJSBBlock

class TripJSBBlockImpl : ICJBidJSBBlock {

    override fun isBlock(methodName: String, url: String, provider: ICJContextProvider?): ICJBidJSBBlock.BlockJsbInvokeResult {
        // For example, a "close" call from this host with a provider lacking IPageOnScreen is
        // blocked, but "openConfig" under the same conditions is not.
        if (url.host() == "dache.amap.com" &&
            (provider == null || provider.getCtx(IPageOnScreen::class.java) == null) &&
            methodName != "openConfig"
        ) {
            return ICJBidJSBBlock.BlockJsbInvokeResult(true, "page is not on screen")
        }
        return ICJBidJSBBlock.BlockJsbInvokeResult(false, "")
    }

    override fun shouldBlock(methodName: String, url: String, provider: ICJContextProvider?): Boolean {
        return if (url.host() == "dache.amap.com" &&
            (provider == null || provider.getCtx(IPageOnScreen::class.java) == null) &&
            methodName != "openConfig"
        ) {
            // Even when the conditions match, blocking happens only if the experiment value equals
            // "1".
            CJPayABExperimentKeys.TRIP_JSB_BLOCK.value(false) == "1"
        } else {
            false
        }
    }
}
