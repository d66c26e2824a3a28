/*
 * Shows the card for outstanding arrears. The constructor inflates the layout, finds each view and
 * sets a medium typeface on the prefix and amount texts. bindData later fills the views from an
 * ArrearsShowInfo and picks one of two layouts by its count. A count of exactly one shows the
 * amount group and hides the risk icon; any other count does the reverse. Taps on the go-pay
 * button reach the caller's listener through a debouncing wrapper.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ui.Utils.CJPayFontUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.ArrearsShowInfo
import com.bytedance.memoryx.StringBuilderCache

class ArrearsCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {
    
    val amountPrefix: TextView
    val amount: TextView
    val arrearsMessage: TextView
    val riskAttentionIcon: ImageView
    val arrearsTitleCount: TextView
    val goPayButton: Button
    val amountGroup: Group
    
    init {
        LayoutInflater.from(context).inflate(1174864400, this)
        amountPrefix = findViewById(1174800729)
        CJPayFontUtils.setDouYinMediumTypeface(context, amountPrefix)
        amount = findViewById(1174800726)
        CJPayFontUtils.setDouYinMediumTypeface(context, amount)
        arrearsMessage = findViewById(1174800730)
        riskAttentionIcon = findViewById(1174799892)
        arrearsTitleCount = findViewById(1174800731)
        goPayButton = findViewById(1174798420)
        // The bind methods change only the group's visibility, so both amount views follow it once
        // their ids are referenced below.
        amountGroup = findViewById(1174799836)
        // The group holds the amount prefix and the amount text
        amountGroup.setReferencedIds(
            intArrayOf(
                1174800729,
                1174800726
            )
        )
        applyStyle(1174800823)
    }
    
    override fun isAloneCard(): Boolean {
        // Uses the IErrorStatusCardView implementation, the same one the other error cards in
        // these files use.
        return super<IErrorStatusCardView>.isAloneCard()
    }
    
    override fun getCardStatus(): Int {
        // This is a fixed status code for this card; only this class returns 4.
        return 4
    }
    
    override fun getCardHeight(): Int {
        return 648
    }
    
    /**
     * Builds the title from a cached StringBuilder: the count, then one fixed suffix character, so
     * 3 gives "3" plus that character. release returns the built string, and get and release stay
     * paired within this one call.
     */
    private fun formatCount(count: Int): String {
        val result = StringBuilderCache.get()
        .append(count)
        .append('\u7b14')
        return StringBuilderCache.release(result)
    }
    
    private fun bindAmountLayout(info: ArrearsShowInfo) {
        riskAttentionIcon.visibility = View.GONE
        amountGroup.visibility = View.VISIBLE
        // Only this layout writes the amount. In the count layout the group is hidden, so an
        // amount from an earlier bind stays set but unseen.
        amount.text = CJPayBasicUtils.getValueStr(info.amount)
        arrearsTitleCount.text = formatCount(info.count)
        arrearsMessage.text = info.message
    }
    
    private fun bindCountLayout(info: ArrearsShowInfo) {
        riskAttentionIcon.visibility = View.VISIBLE
        amountGroup.visibility = View.GONE
        arrearsTitleCount.text = formatCount(info.count)
        arrearsMessage.text = info.message
    }
    
    fun bindData(showInfo: ArrearsShowInfo, clickListener: OnClickListener) {
        // Only a count of exactly 1 gets the amount layout; 0, 2, more or a negative count all
        // fall to the count layout.
        if (showInfo.count == 1) {
            bindAmountLayout(showInfo)
        } else {
            bindCountLayout(showInfo)
        }
        
        // The button view itself is passed on to clickListener. Each bindData call binds the
        // button again.
        goPayButton.setDebouncingOnClickListener {
            clickListener.onClick(it)
        }
    }
    
}
