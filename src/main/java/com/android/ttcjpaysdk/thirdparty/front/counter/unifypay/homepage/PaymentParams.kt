/*
 * Supplies asset data to the pre-verify manager for home-page payments. It reads the used asset
 * from a method tuple and the render asset from the render info that the owner provides.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils

class PaymentParams(private val wrapper: CJUnifyPayHomePageWrapperV2, private val owner: CJUnifyPayHomePageWrapperV2PreVerifyGetParams) : CJUnifyPreVerifyManager.IUnifyPreVerifyPaymentParams {
  override fun getUsedAssetInfo(): AssetInfoBean? {
    // Prefer the tuple from the running pay process, else the currently selected one
    return (wrapper.standardPayProcess.dataManager.methodTuple
            ?: wrapper.getMethodTuple())?.getRealAssetInfo()
  }

  override fun getRenderAssetInfo(): AssetInfoBean? {
    // This is null when the owner has no render info or no asset_info, and the conversion is left
    // to CJUnifyPayAssetInfoUtils.
    return CJUnifyPayAssetInfoUtils.convertAssetInfo(owner.getRenderInfo()?.asset_info)
  }

  override fun isFromHomePage(): Boolean {
    // Constant true for this implementation.
    return true
  }

  override fun getAssetInfoList(): ArrayList<AssetInfoBean>? {
    // No asset list is offered, so callers always get null.
    return null
  }
}
