/*
 * Shows a fixed error card. It only inflates its layout and applies the shared card style, with no
 * views looked up and no listeners. It reports status 7 and height 512, and takes its alone-card
 * rule from IErrorStatusCardView.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

class BlackListCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    
    
    init {
        LayoutInflater.from(context).inflate(1174864401, this)
        applyStyle(1174800823)
    }
    
    override fun isAloneCard(): Boolean {
        return super<IErrorStatusCardView>.isAloneCard()
    }
    
    override fun getCardStatus(): Int {
        return 7
    }
    
    override fun getCardHeight(): Int {
        return 512
    }
    
}
