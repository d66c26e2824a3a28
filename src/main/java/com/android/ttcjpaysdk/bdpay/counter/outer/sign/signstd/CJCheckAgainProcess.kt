/*
 * Places an optional confirmation dialog in front of a sign step. realShow runs the continuation
 * right away unless the page's merchant id is in the merchant list from settings. If it is,
 * realShow shows a two-button dialog whose texts come from settings or from string resources, and
 * only the primary button continues. The check is switched off after the first call either way.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity

import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.CJPaySignOnlyLogger

class CJCheckAgainProcess(val activity: Activity, val config: CheckAgainCnf) {
    class CheckAgainCnf(val state: CJSignPageState?, val logger: CJPaySignOnlyLogger)
    
    /**
     * Starts true and is cleared by the first realShow call, whether that call skips or shows the
     * dialog; later calls continue directly.
     */
    var needCheck = true
    
    fun realShow(onContinue: () -> Unit) {
        if (!needCheck) {
            onContinue()
            return
        }
        
        val checkAgainConfig = CJPaySettingsManager.getInstance().getsSignBizConfig().confirm_need_check_again_config
        // A missing merchant list becomes empty, so the dialog is skipped.
        val merchantIds = checkAgainConfig.merchant_ids ?: emptyList()
        // Only merchants listed in the settings get the confirmation dialog
        if (!merchantIds.contains(config.state?.signInfoBean?.merchant_info?.merchant_id ?: "")) {
            needCheck = false
            onContinue()
            return
        }
        
        val alertContents = checkAgainConfig.alert_contents
        
        CJPayStdUIDialog.Builder(activity).apply {
            setTitle(alertContents?.title ?: activity.getString(1174930375))
            dialog.titleTextBold = true
            setContent(alertContents?.content ?: activity.getString(1174930372))
            dialog.contentCenterHorizontal = true
            
            val rightBtn: String
            val leftBtn: String
            // Without settings texts both labels come from resources; with them, each missing
            // label falls back on its own.
            if (alertContents == null) {
                rightBtn = activity.getString(1174930374)
                leftBtn = activity.getString(1174930373)
            } else {
                rightBtn = alertContents.right_btn ?: activity.getString(1174930374)
                leftBtn = alertContents.left_btn ?: activity.getString(1174930373)
            }
            
            setOp(
                rightBtn,
                leftBtn,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryOpClick() {
                        onContinue()
                        config.logger.uploadCheckAgainPopClick("1")
                    }
                    
                    // This button only logs "0" and never calls onContinue, so the flow stops
                    // here.
                    override fun onSecondaryOpClick() {
                        config.logger.uploadCheckAgainPopClick("0")
                    }
                }
            )
            dialog.primaryOpTextBold = true
            dialog.secondaryOpTextBold = false
            dialog.boldEnableToAttrs = true
        }.build().showSafely(activity)
        
        // Cleared once the dialog is shown, not on a button click, so a repeated call continues
        // without a second dialog.
        needCheck = false
        config.logger.uploadCheckAgainPop()
    }

    companion object
}
