package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.R
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

/** The card shown when the home page's entry query failed, with a retry. */
class SystemErrorCardView(ccm: Ccm, cardManager: IHomeCardManager, context: Context) :
    AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    val retryButton: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.ccm_card_system_error, this)
        retryButton = findViewById(R.id.ccm_system_error_retry)
    }

    override fun getCardType(): Int = 512

    override fun getCardStatus(): Int = 10

    fun setRetryClickListener(listener: OnClickListener) {
        retryButton.setDebouncingOnClickListener { listener.onClick(it) }
    }
}
