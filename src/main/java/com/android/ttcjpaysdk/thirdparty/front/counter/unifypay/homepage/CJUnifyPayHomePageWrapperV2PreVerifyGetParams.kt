/*
 * Adapts the home page wrapper to the pre-verify manager's parameter interface by handing out five
 * grouped parameter objects. Each group is created once, when this adapter is built, and every
 * getter returns that same instance. The user and UI groups read from getRenderInfo on each access
 * instead of keeping copies, so they reflect whichever render info is current at call time. Render
 * info comes from the wrapper's running pay process response, or from the global data under the
 * wrapper's key when the response has none.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayDoubleConfirmPageInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayForgetPwdBtnInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayPayInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager

class CJUnifyPayHomePageWrapperV2PreVerifyGetParams(private val wrapper: CJUnifyPayHomePageWrapperV2) : CJUnifyPreVerifyManager.IUnifyPreVerifyGetParams {

    /**
     * TradeParams and PaymentParams receive the wrapper as well as this adapter, while UserParams
     * and ConfigParams receive only the adapter.
     */
    private val tradeParams = TradeParams(wrapper, this)

    private val userParams = UserParams(this)

    private val paymentParams = PaymentParams(wrapper, this)

    private val configParams = ConfigParams(this)

    /**
     * Anonymous UI group whose getters all go through getRenderInfo, so each returns null when
     * neither source has render info.
     */
    private val uiParams = object : CJUnifyPreVerifyManager.IUnifyPreVerifyUIParams {

        fun getForgetPwdBtnInfo(): CJPayForgetPwdBtnInfo? {
            return getRenderInfo()?.forget_pwd_btn_info
        }

        override fun getBackTopRightBtnInfo(): CJPayTopRightBtnInfo? {
            return getRenderInfo()?.back_top_right_btn_info
        }

        override fun getTopRightBtnInfo(): CJPayTopRightBtnInfo? {
            return getRenderInfo()?.top_right_btn_info
        }

        fun getVerifyDescRegionInfo(isWithholding: Boolean): CJPayPayInfo.VerifyDescRegionInfo? {
            return getRenderInfo()?.verify_desc_region_info
        }

        fun getDoubleConfirmPageInfo(): CJPayDoubleConfirmPageInfo? {
            return null
        }

    }

    override fun getTradeParams(): CJUnifyPreVerifyManager.IUnifyPreVerifyTradeParams {
        return tradeParams
    }

    override fun getUserParams(): CJUnifyPreVerifyManager.IUnifyPreVerifyUserParams {
        return userParams
    }

    override fun getPaymentParams(): CJUnifyPreVerifyManager.IUnifyPreVerifyPaymentParams {
        return paymentParams
    }

    override fun getConfigParams(): CJUnifyPreVerifyManager.IUnifyPreVerifyConfigParams {
        return configParams
    }

    override fun getUiParams(): CJUnifyPreVerifyManager.IUnifyPreVerifyUIParams {
        return uiParams
    }

    // Render info of the running process, falling back to the global data
    fun getRenderInfo(): UnifyCashierRenderInfo? {
        // The process response wins whenever it carries render info. The global lookup runs only
        // when the response params, the response data or its render info is null, and null results
        // when both sources lack it.
        return this.wrapper.standardPayProcess.processParams?.responseData?.unify_cashier_render_info ?: CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo
    }

}

/** The user as the render info gives it. */
class UserParams(private val owner: CJUnifyPayHomePageWrapperV2PreVerifyGetParams) : CJUnifyPreVerifyManager.IUnifyPreVerifyUserParams {
    /**
     * Null when render info or its user_info is absent.
     */
    override fun getPwdStatus(): String? = owner.getRenderInfo()?.user_info?.pwd_status

    override fun getUid(): String? = owner.getRenderInfo()?.user_info?.uid
}

/** The home page sets nothing for the verify steps. */
class ConfigParams(@Suppress("unused") private val owner: CJUnifyPayHomePageWrapperV2PreVerifyGetParams) : CJUnifyPreVerifyManager.IUnifyPreVerifyConfigParams
