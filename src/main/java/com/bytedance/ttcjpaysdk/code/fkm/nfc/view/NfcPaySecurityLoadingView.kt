/*
 * A constraint layout that sets its own background as soon as it is built. It then starts the
 * shared loading effect inside itself for the pay security loading scene.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.ui.component.CJLoading

class NfcPaySecurityLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This runs for every new instance, so each one shows the effect with itself as the parent.
     */
    init {
        setBackgroundResource(R.drawable.tp_cj_pay_nfc_secure_loading_background)
        CJLoading.getInstance().showEffectLoading(
            context = context,
            parent = this,
            scene = ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY
        )
    }
}
