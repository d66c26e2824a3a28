/*
 * Answers the pre-verify manager's trade questions for the home page. Merchant, standard verify
 * and process info are read from the render info that getParams resolves. Option show texts come
 * from the wrapper's selected method tuple. Host info prefers the process params and falls back to
 * global data. Trade numbers come only from the global data found by the wrapper's globalDataId.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ui.data.CJCommonRecommendInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayMerchantInfo
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import org.json.JSONObject

class CJUnifyPayHomePageWrapperpreVerifyGetParams1tradeParams1(
    val wrapper: CJUnifyPayHomePageWrapper,
    val getParams: CJUnifyPayHomePageWrapperpreVerifyGetParams1
) : CJUnifyPreVerifyManager.IUnifyPreVerifyTradeParams {

    /**
     * A pending state on the wrapper marks this payment as a pay-again attempt.
     */
    override fun getIsPayAgainScene(): Boolean {
        return wrapper.hasPendingState
    }

    /**
     * Like the next two getters, this returns null whenever getRenderInfo finds neither process
     * nor global render info.
     */
    override fun getMerchantInfo(): CJPayMerchantInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.merchant_info
        }
        return null
    }

    override fun getStandardVerifyInfo(): UnifyCashierRenderInfo.StandardVerifyInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.standard_verify_info
        }
        return null
    }

    override fun getProcessInfo(): JSONObject? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.process_info
        }
        return null
    }

    override fun getOptionShowTitle(): String? {
        val storage: OptionShowInfoStorage = wrapper.optionShowInfoStorage
        val tuple = wrapper.getSelectedMethodTuple()
        // When no method tuple is selected, the storage receives a null option list instead of the
        // call being skipped.
        return storage.getOptionShowTitle(tuple?.optionShowInfoList)
    }

    override fun getOptionShowDesc(): String? {
        val storage: OptionShowInfoStorage = wrapper.optionShowInfoStorage
        val tuple = wrapper.getSelectedMethodTuple()
        return storage.getOptionShowDesc(tuple?.optionShowInfoList)
    }

    override fun getRecommendInfo(): CJCommonRecommendInfo? {
        return null
    }

    override fun getRecommendText(): String? {
        return null
    }

    // Prefers the host info of the running process, else the one kept in the global data.
    override fun getHostInfo(): CJPayHostInfo? {
        val hostInfo: CJPayHostInfo? = wrapper.payWrapper.processParams?.hostInfo
        if (hostInfo != null) {
            return hostInfo
        }
        // Unlike the trade number getters, this reaches global data only after the process params
        // fail to supply host info.
        val globalData: CJUnifyPayGlobalData = CJUnifyPayGlobalData.getGlobalData(wrapper.globalDataId) ?: return null
        return globalData.hostInfo
    }

    override fun getOutTradeNo(): String? {
        // Global data is looked up again on every call, and the result is null if the data, its
        // adapter proxy or its trade info is missing.
        val globalData: CJUnifyPayGlobalData? = CJUnifyPayGlobalData.getGlobalData(wrapper.globalDataId)
        return globalData?.adapterProxy?.getTradeInfo()?.outTradeNo
    }

    override fun getTradeNo(): String? {
        // Uses the same lookup chain as getOutTradeNo but reads the other number from the trade
        // info.
        val globalData: CJUnifyPayGlobalData? = CJUnifyPayGlobalData.getGlobalData(wrapper.globalDataId)
        return globalData?.adapterProxy?.getTradeInfo()?.tradeNo
    }

    override fun getConfigId(): Long {
        return 0L
    }
}
