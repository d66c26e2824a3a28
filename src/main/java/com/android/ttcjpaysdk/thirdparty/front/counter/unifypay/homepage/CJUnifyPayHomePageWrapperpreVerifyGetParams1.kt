/*
 * Gathers the pre-verify parameters for the unified pay home page and hands them to the pre-verify
 * manager through five getters. Each group (payment, trade, user, UI and config) is built once
 * when this object is created, and every call returns that same instance. The trade and UI groups
 * call back into getRenderInfo here, so the values they report follow whichever render info source
 * is present at the moment they are asked, not when they were built.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager

class CJUnifyPayHomePageWrapperpreVerifyGetParams1(
    val wrapper: CJUnifyPayHomePageWrapper
) : CJUnifyPreVerifyManager.IUnifyPreVerifyGetParams {
    /**
     * Only the payment and trade groups are given the wrapper directly; the user, UI and config
     * groups are given just this object.
     */
    val paymentParams = CJUnifyPayHomePageWrapperpreVerifyGetParams1paymentParams1(wrapper, this)
    val tradeParams = CJUnifyPayHomePageWrapperpreVerifyGetParams1tradeParams1(wrapper, this)
    val userParams = CJUnifyPayHomePageWrapperpreVerifyGetParams1userParams1(this)
    val uiParams = CJUnifyPayHomePageWrapperpreVerifyGetParams1uiParams1(this)
    val configParams = CJUnifyPayHomePageWrapperpreVerifyGetParams1configParams1(this)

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

    // Prefers the render info of the running process, else the one kept in the global data.
    fun getRenderInfo(): UnifyCashierRenderInfo? {
        // processParams may be null, in which case the safe call yields null and the lookup falls
        // through to the global data.
        val renderInfo: UnifyCashierRenderInfo? = wrapper.payWrapper.processParams?.cashierRenderInfo
        if (renderInfo != null) {
            return renderInfo
        }
        // The result is null only when the process params carry no render info and no global data
        // is registered under the wrapper's id.
        val globalData: CJUnifyPayGlobalData = CJUnifyPayGlobalData.getGlobalData(wrapper.globalDataId) ?: return null
        return globalData.cashierRenderInfo
    }
}
