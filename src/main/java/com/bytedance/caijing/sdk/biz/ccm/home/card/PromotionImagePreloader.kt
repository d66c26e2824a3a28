/*
 * Preloads the open and ride promotion images of one traffic service through ImageLoader. Each
 * image is skipped when its promotion info or its URL is null.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.ttcjpaysdk.code.common.image.ImageLoader

class PromotionImagePreloader(
    private val trafficInfo: EntryTrafficInfo
) : Runnable {
    override fun run() {
        val promotionInfo = trafficInfo.promotionInfo
        promotionInfo?.goOpenPromotions?.imageUrl?.let {
            ImageLoader.preload(it)
        }
        promotionInfo?.goRidePromotions?.imageUrl?.let {
            ImageLoader.preload(it)
        }
    }
}
