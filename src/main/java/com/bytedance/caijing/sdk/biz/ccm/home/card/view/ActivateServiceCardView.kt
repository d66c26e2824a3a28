package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.R
import com.bytedance.caijing.sdk.biz.ccm.TrafficNameProcessor
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IAloneCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub

/** The card of a traffic whose ride code is not opened yet: its name, city and cover, and the activate button. */
class ActivateServiceCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context,
    val source: String,
    val pageFrom: String,
    val cityName: String?,
    val launchInfo: LaunchParam.LaunchInfo
) : AbsCardView(ccm, cardManager, context), IAloneCardView {
    val titleText: TextView
    val cityText: TextView
    val coverImage: ImageViewStub
    val activateButton: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.ccm_card_activate_service, this)
        titleText = findViewById(R.id.ccm_activate_title)
        cityText = findViewById(R.id.ccm_activate_city)
        coverImage = findViewById(R.id.ccm_activate_cover)
        activateButton = findViewById(R.id.ccm_activate_button)
    }

    override fun getCardStatus(): Int = 0

    fun bindData(cityCode: String, cityName: String?, trafficInfo: EntryTrafficInfo, activateClickListener: OnClickListener) {
        titleText.text = TrafficNameProcessor.process(trafficInfo.trafficName)
        cityText.text = cityName
        trafficInfo.cardCoverImage?.takeIf { it.isNotEmpty() }?.let { coverImage.load(it) }
        activateButton.setDebouncingOnClickListener { activateClickListener.onClick(it) }
    }
}
