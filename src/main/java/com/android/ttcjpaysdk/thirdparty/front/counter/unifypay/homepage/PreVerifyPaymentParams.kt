/*
 * Supplies home-page asset data to the unify pre-verify manager. Rendered assets come from the
 * render info of the wrapped PreVerifyGetParams, and the asset in use is rebuilt from a method
 * tuple.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils

class PreVerifyPaymentParams(
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val outer: PreVerifyGetParams,
) : CJUnifyPreVerifyManager.IUnifyPreVerifyPaymentParams {

    /**
     * When the render info is null, formatAssetInfo receives null.
     */
    override fun getRenderAssetInfo(): AssetInfoBean {
        val info: UnifyCashierRenderInfo? = outer.getRenderInfo()
        return CJUnifyPayAssetInfoUtils.formatAssetInfo(info?.asset_info)
    }

    override fun isFromHomePage(): Boolean {
        return true
    }

    /**
     * Returns null only when both the process params' tuple and currentMethodTuple are null.
     */
    override fun getAssetInfo(): AssetInfoBean? {
        // prefer the tuple from the process params, fall back to the wrapper's current one
        val tuple = wrapper.payWrapper.processParams?.methodTuple
            ?: wrapper.currentMethodTuple()
            ?: return null
        return tuple.buildUsedAssetInfo()
    }

    /**
     * This always returns null, so no multi-asset list comes from this path.
     */
    override fun getMultiAssetInfoList(): ArrayList<AssetInfoBean>? {
        return null
    }
}
