/*
 * Click handler for a ride promotion that opens the promotion's jumpUrl through CcmHybrid with a
 * logging callback.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import kotlin.jvm.internal.Lambda

class CcmHomeGoRidePromotionClick(val fragment: CcmHomeFragment, val promotions: GoRidePromotions) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(view: View) {
        val activity = fragment.activity
        if (activity != null) {
            // An empty jumpUrl, or a fragment with no activity attached, makes the click do
            // nothing.
            if (promotions.jumpUrl.length > 0) {
                CcmHybrid.open(activity, promotions.jumpUrl, CcmHomeGoRidePromotionCallback())
            }
        }
    }
}
