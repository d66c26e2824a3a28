/*
 * Builds a hint card showing a trip count, a server message, a complete button and an optional
 * later-complete link. The init block inflates the layout into this view and caches the four child
 * views once. bindData then fills those views and routes taps on the button and the link to the
 * caller's listeners through debouncing click handlers. Only regInfo.status decides whether the
 * later link is shown.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.RegTrafficInfo

class RegHintCardView(ccm: Ccm, cardManager: IHomeCardManager, context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    private val titleCount: TextView
    private val messageText: TextView
    private val completeButton: Button
    private val laterCompleteText: TextView

    override fun getCardType(): Int = 649
    override fun getCardStatus(): Int = 3

    init {
        LayoutInflater.from(context).inflate(1174864409, this)
        titleCount = findViewById(1174800766)
        messageText = findViewById(1174800749)
        completeButton = findViewById(1174798418)
        laterCompleteText = findViewById(1174800748)
    }

    fun bindData(trafficCount: Long, regInfo: RegTrafficInfo, completeClick: OnClickListener, laterCompleteClick: OnClickListener) {
        // Example: a trafficCount of 3 gives the title "3个行程".
        val titleText = buildString {
            append(trafficCount)
            append("个行程")
        }
        titleCount.text = titleText
        messageText.text = regInfo.message
        completeButton.setDebouncingOnClickListener { completeClick.onClick(it) }
        // Only the exact status "suspended_closeable" shows the link. Any other value hides it
        // with GONE, so it takes no space. A hidden link keeps any listener from an earlier bind,
        // but a GONE view receives no taps.
        if (regInfo.status == "suspended_closeable") {
            laterCompleteText.visibility = View.VISIBLE
            laterCompleteText.setDebouncingOnClickListener { laterCompleteClick.onClick(it) }
        } else {
            laterCompleteText.visibility = View.GONE
        }
    }

}
