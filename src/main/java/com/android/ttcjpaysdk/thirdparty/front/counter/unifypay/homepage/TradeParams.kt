/*
 * Answers the pre-verify manager's trade questions for the home page from three sources. The
 * owner's render info gives merchant, process and standard verify data. The wrapper gives option
 * show info and the pay-again flag. The global data entry under the wrapper's key gives the trade
 * numbers and the fallback host info. Each getter reads live state at call time, so the results
 * follow the wrapper's current tuple and data.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ui.data.CJCommonRecommendInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayMerchantInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import org.json.JSONObject

class TradeParams(private val wrapper: CJUnifyPayHomePageWrapperV2, private val owner: CJUnifyPayHomePageWrapperV2PreVerifyGetParams) : CJUnifyPreVerifyManager.IUnifyPreVerifyTradeParams {
  override fun getIsPayAgainScene(): Boolean {
    // The pay-again scene is taken to be whether the wrapper forces the expanded state.
    return wrapper.forceExpand
  }

  override fun getMerchantInfo(): CJPayMerchantInfo? {
    return owner.getRenderInfo()?.merchant_info
  }

  /**
   * This getter has no override, so it is not part of the interface.
   */
  fun getStandardVerifyInfo(): UnifyCashierRenderInfo.StandardVerifyInfo? {
    return owner.getRenderInfo()?.standard_verify_info
  }

  override fun getProcessInfo(): CJPayProcessInfo? {
    return owner.getRenderInfo()?.process_info
  }

  override fun getOptionShowInfo(): String? {
    // The lookup uses the current tuple's option list, which is passed as null when no tuple is
    // selected.
    return wrapper.optionShowInfoStorage.getOptionShowInfo(wrapper.getMethodTuple()?.optionShowInfoList)
  }

  override fun getOptionShowInfoExtra(): String? {
    return wrapper.optionShowInfoStorage.getOptionShowInfoExtra(wrapper.getMethodTuple()?.optionShowInfoList)
  }

  override fun getHostInfo(): CJPayHostInfo? {
    // Host info from the running pay process wins, and the global data entry is the fallback.
    return wrapper.standardPayProcess.dataManager.hostInfo
            ?: CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.hostInfo
  }

  override fun getOutTradeNo(): String? {
    return CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.adapterProxy?.getTradeInfo()?.getOutTradeNo()
  }

  override fun getTradeNo(): String? {
    return CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.adapterProxy?.getTradeInfo()?.getTradeNo()
  }

  override fun getConfigId(): Long {
    // Constant 0; the recommend info and text below are likewise always null.
    return 0
  }

  override fun getRecommendInfo(): CJCommonRecommendInfo? {
    return null
  }

  override fun getRecommendText(): String? {
    return null
  }
}
