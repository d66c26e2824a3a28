/*
 * Shows a home card that asks the user to verify their payment password, and reports taps on it.
 * The constructor inflates the card layout into the view itself, then finds the guard image,
 * title, message and button. The button gets no listener here. VerifyPwdClickHandler takes this
 * card and calls reportVerifyClick after it handles a tap.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.AbsCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IErrorStatusCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.IHomeCardManager
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageOptions
import java.util.HashMap

class VerifyPwdCardView(
    ccm: Ccm,
    cardManager: IHomeCardManager,
    context: Context,
    val source: String,
    val pageFrom: String,
    val basicInfo: TrafficBasicInfo
) : AbsCardView(ccm, cardManager, context), IErrorStatusCardView {

    val payGuardImage: ImageViewStub
    val titleView: TextView
    val messageView: TextView
    val verifyButton: Button

    init {
        // Passing this as root attaches the layout to the card, so the findViewById calls below
        // only work after this line.
        LayoutInflater.from(context).inflate(R.layout.ccm_verify_pwd_layout, this)
        payGuardImage = findViewById(R.id.img_dy_pay_guard)
        payGuardImage.loadImage(ImageOptions(placeholderImage = ContextCompat.getDrawable(context, R.drawable.ic_pay_guard)))
        titleView = findViewById(R.id.txt_require_pwd_verify_title)
        messageView = findViewById(R.id.txt_require_pwd_verify_message)
        verifyButton = findViewById(R.id.btn_pwd_verify)
        bindTitle(1174800823)
    }

    override fun getCardType(): Int = 512

    override fun getCardStatus(): Int = 5

    /**
     * Builds the click event from this card's source, pageFrom, traffic id and status, plus the
     * caller's checkType, which is empty when no VerifyPara was available.
     */
    fun reportVerifyClick(checkType: String) {
        val trafficId = basicInfo.trafficId
        val params = HashMap<String, Any?>()
        params["source"] = source

        params["traffic_id"] = trafficId
        params["status"] = getCardStatus()
        params["page_from"] = pageFrom
        params["check_type"] = checkType
        CcmEvent.report("C_ridecode_first_page_idcheck_click", params)
    }
}
