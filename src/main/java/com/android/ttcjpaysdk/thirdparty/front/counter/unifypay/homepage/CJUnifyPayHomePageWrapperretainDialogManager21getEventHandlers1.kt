/*
 * Handles a method selection from the retain dialog. It moves an expanded home page to its confirm
 * state, clears the pay wrapper's selected tuple and refreshes the method module with the given
 * tuple.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams

class CJUnifyPayHomePageWrapperretainDialogManager21getEventHandlers1(
    val wrapper: CJUnifyPayHomePageWrapper
) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        // The cast accepts null, but a non-null value of another type throws ClassCastException.
        val params = obj as CJUnifyPayMethodModuleParams?
        if (wrapper.homepageState == UnifyPayHomepageState.EXPAND_STATE) {
            wrapper.homepageState = UnifyPayHomepageState.CONFIRM_STATE
        }
        wrapper.payWrapper.setSelectedTuple(null)
        wrapper.methodModule.refreshTuple(params?.tuple)
        // The setting defaults to false, so the retain voucher is refreshed unless the setting is
        // explicitly on.
        if (!CJPaySettingsManager.getBoolean("cjpay_degrade_settings", "3450_unify_retain_voucher", false)) {
            wrapper.refreshRetainVoucher()
        }
    }
}
