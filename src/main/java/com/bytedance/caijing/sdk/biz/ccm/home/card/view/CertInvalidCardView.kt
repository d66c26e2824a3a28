/*
 * Shows an error card with a retry button. The constructor inflates the layout, finds the button
 * and applies the shared style; setRetryButtonClickListener then lets the caller react to taps. It
 * reports status 6 and height 512, and takes its alone-card rule from IErrorStatusCardView.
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

class CertInvalidCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context): AbsCardView(
        ccm, cardManager, context), IErrorStatusCardView {
    
    val retryButton: Button
    
    init {
        LayoutInflater.from(context).inflate(1174864402, this)
        retryButton = findViewById(2131363837)
        applyStyle(1174800823)
    }
    
    override fun isAloneCard(): Boolean {
        return super<IErrorStatusCardView>.isAloneCard()
    }
    
    override fun getCardStatus(): Int {
        return 6
    }
    
    override fun getCardHeight(): Int {
        return 512
    }
    
    /**
     * Until this is called, no handler is set on the button in this class. The caller's listener
     * receives the button view behind a debouncing wrapper.
     */
    fun setRetryButtonClickListener(clickListener: OnClickListener) {
        retryButton.setDebouncingOnClickListener {
            clickListener.onClick(it)
        }
    }
    
}
