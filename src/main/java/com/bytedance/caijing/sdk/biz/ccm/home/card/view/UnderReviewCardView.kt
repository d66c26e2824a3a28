/*
 * Shows an error-status card with a message and a revoke button. It returns the same card type as
 * the server-config card but a different status code. Init inflates the layout, caches the views
 * and calls bindStatusText. bindData later sets the message text and the revoke click handler.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

class UnderReviewCardView(ccm: Ccm, cardManager: IHomeCardManager, context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {

    private val messageText: TextView
    private val revokeButton: Button

    override fun getCardType(): Int = 512
    override fun getCardStatus(): Int = 9

    init {
        LayoutInflater.from(context).inflate(1174864412, this)
        messageText = findViewById(1174800772)
        revokeButton = findViewById(1174798429)
        bindStatusText(1174800823)
    }

    fun bindData(message: String?, clickListener: OnClickListener) {
        // A null message leaves the current text unchanged, whether it comes from the layout or an
        // earlier bind.
        message?.let { messageText.text = it }
        revokeButton.setDebouncingOnClickListener { clickListener.onClick(it) }
    }

}
