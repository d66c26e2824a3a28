/*
 * Shows a loading card that matches InitLoadingCardView in every override but uses a different
 * layout. It only inflates that layout, reports status 11 and height 0, and marks itself as an
 * alone card that skips the priority check.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IAloneCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

class LoadingCardView (
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context) : AbsCardView(ccm, cardManager, context), IAloneCardView {
    
    // 加载进行中卡单独一种
    init {
        LayoutInflater.from(context).inflate(1174864406, this)
    }
    
    override fun getCardStatus(): Int {
        return 11
    }
    
    override fun isAloneCard(): Boolean {
        return true
    }

    // A loading card always takes the place of the card shown, an error card included.
    override fun skipPriorityCheck(): Boolean = true
    
    override fun getCardHeight(): Int {
        // This reports 0 where the error cards in these files report 512 or 648.
        return 0
    }
    
}
