/*
 * Handles the two buttons of a dialog tied to a pre-trade-create refresh model. The secondary
 * button resets the wrapper's views with the stored retry code. The primary button marks the same
 * model as a retry, shows a dialog-style loading, and calls refreshPreTradeCreate with it. Both
 * buttons report the same click event, carrying the model's scene name and the button label.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils

import org.json.JSONObject

class TradeCreateRetryDialogListener(
    private val model: CJUnifyRefreshPreTradeCreateModel,
    private val wrapper: CJUnifyPayHomePageWrapperV2,
    private val retryCode: Int,
) : CJPayStdUIDialog.DialogOpListener {
    override fun onSecondaryOpClick() {
        // The views are reset before the click is reported, and the model keeps its original
        // scene, so that scene's name is reported.
        wrapper.resetViews(retryCode, null)

        CJUnifyPayEventUtils.reportEvent(
            "wallet_cashier_client_refresh_request_fail_pop_click",
            JSONObject().apply {
                safePut(
                    "refresh_request_reason",
                    model.scene?.getSceneName() ?: ""
                )
                safePut(
                    "button_name",
                    wrapper.activity.getString(R.string.cj_pay_return_page)
                )
            }
        )
    }

    override fun onPrimaryOpClick() {
        // The flags must be set before the refresh call so the reissued request carries isRetry
        // and the retry scene.
        model.apply {
            isRetry = true
            scene = CJUnifyTradeCreateScene.SCENE_RETRY
        }

        // Loading is shown before the refresh starts, so it covers the whole request.
        wrapper.uiModule.showLoading(
            CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG
        )
        wrapper.refreshPreTradeCreate(model, null)

        CJUnifyPayEventUtils.reportEvent(
            "wallet_cashier_client_refresh_request_fail_pop_click",
            JSONObject().apply {
                // The scene was replaced above, so the reported reason here is always
                // SCENE_RETRY's name.
                safePut(
                    "refresh_request_reason",
                    model.scene?.getSceneName() ?: ""
                )
                safePut(
                    "button_name",
                    wrapper.activity.getString(R.string.cj_pay_try_again_lowercase)
                )
            }
        )
    }

}
