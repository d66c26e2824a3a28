package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.R
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

/** The card shown when the city has no ride-code service. */
class NoServiceCardView(ccm: Ccm, cardManager: IHomeCardManager, context: Context) :
    AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    init {
        LayoutInflater.from(context).inflate(R.layout.ccm_card_no_service, this)
    }

    override fun getCardType(): Int = 512

    override fun getCardStatus(): Int = 2
}
