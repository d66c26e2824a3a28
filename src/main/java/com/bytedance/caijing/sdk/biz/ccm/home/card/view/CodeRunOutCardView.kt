/*
 * Shows an error card with a retry button and is built the same way as CertInvalidCardView, but
 * reports status 8. The constructor inflates the layout, finds the button and applies the shared
 * style. The caller then attaches its tap handler through setRetryButtonClickListener.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

class CodeRunOutCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    
    val retryButton: Button
    
    override fun isAloneCard(): Boolean {
        // Since this is a method, its place before the init block does not affect construction
        // order.
        return super<IErrorStatusCardView>.isAloneCard()
    }
    
    init {
        LayoutInflater.from(context).inflate(1174864403, this)
        // This uses the same button id as CertInvalidCardView.
        retryButton = findViewById(2131363837)
        applyStyle(1174800823)
    }
    
    override fun getCardStatus(): Int {
        return 8
    }
    
    override fun getCardHeight(): Int {
        return 512
    }
    
    fun setRetryButtonClickListener(clickListener: OnClickListener) {
        retryButton.setDebouncingOnClickListener {
            clickListener.onClick(it)
        }
    }
    
}
