/*
 * Supplies the pre-verify manager with the home page's UI settings. The forget-password button,
 * both top-right button infos and the verify description region are each read from the render info
 * that getParams.getRenderInfo resolves on every call, so each of them is null when no render info
 * is found. The double-confirm page info is always null.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayDoubleConfirmPageInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayForgetPwdBtnInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayPayInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager

class CJUnifyPayHomePageWrapperpreVerifyGetParams1uiParams1(
    val getParams: CJUnifyPayHomePageWrapperpreVerifyGetParams1
) : CJUnifyPreVerifyManager.IUnifyPreVerifyUIParams {

    override fun getForgetPwdBtnInfo(): CJPayForgetPwdBtnInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.forget_pwd_btn_info
        }
        return null
    }

    /**
     * The back and regular top-right buttons share a type but are read from separate render info
     * fields.
     */
    override fun getBackTopRightBtnInfo(): CJPayTopRightBtnInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.back_top_right_btn_info
        }
        return null
    }

    override fun getTopRightBtnInfo(): CJPayTopRightBtnInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.top_right_btn_info
        }
        return null
    }

    override fun getVerifyDescRegionInfo(z: Boolean): CJPayPayInfo.VerifyDescRegionInfo? {
        val renderInfo: UnifyCashierRenderInfo? = getParams.getRenderInfo()
        if (renderInfo != null) {
            return renderInfo.verify_desc_region_info
        }
        return null
    }

    override fun getDoubleConfirmPageInfo(): CJPayDoubleConfirmPageInfo? {
        return null
    }
}
