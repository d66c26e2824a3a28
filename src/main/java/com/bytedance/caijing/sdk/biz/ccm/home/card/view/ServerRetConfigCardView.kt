/*
 * Defines an error-status card whose init inflates its layout into itself and caches the title,
 * description and retry button as public fields, for callers to fill and wire. Init ends by
 * calling bindStatusText with a resource id. getCardType and getCardStatus return fixed codes.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager

class ServerRetConfigCardView(ccm: Ccm, cardManager: IHomeCardManager, context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {

    val titleText: TextView
    val descriptionText: TextView
    val retryButton: Button

    override fun getCardType(): Int = 512

    override fun getCardStatus(): Int = 12

    init {
        LayoutInflater.from(context).inflate(1174864402, this)
        titleText = findViewById(1174800735)
        descriptionText = findViewById(1174800734)
        retryButton = findViewById(2131363837)
        bindStatusText(1174800823)
    }

}
