/*
 * Handles a tap on an agreement link in the confirm dialog. The dialog closes and the tap is
 * recorded for the fragment's source and the traffic. The fragment's agreement URL is then opened
 * in a hybrid page on the given activity.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import androidx.fragment.app.FragmentActivity
import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid

/**
 * 查看协议。
 */
internal class AgreementAcceptListener(
    private val dialog: AgreementConfirmDialog,
    activity: CcmActivateFragment,
    private val trafficId: String,
    useActivity: FragmentActivity
) : Function2<String, String, Unit> {
    /**
     * Kept for its source and its URL builder, both read at tap time.
     */
    private val fragment = activity
    private val context = useActivity
    /**
     * Dismisses the dialog, records the tapped link title as the click behavior, then opens the
     * link in a hybrid page.
     */
    override fun invoke(title: String, url: String) {
        dialog.dismiss()
        CcmEvent.agreementPopClick(
            source = fragment.source,
            trafficId = trafficId,
            behavior = title
        )
        // The page opens the URL returned by buildAgreementUrl for this trafficId, not the raw
        // url.
        val linkUrl = fragment.buildAgreementUrl(url, trafficId)
        CcmLogger.i("CcmActivateFragment", "拼接参数后的协议：$linkUrl")
        // The page's result is only logged, by AgreementHybridCallback.
        CcmHybrid.openPage(context, linkUrl, AgreementHybridCallback())
    }
}
