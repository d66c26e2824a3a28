package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.isNotNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayBusinessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.bytedance.caijing.sdk.infra.base.env.CJEnv

import org.json.JSONArray
import org.json.JSONObject

/**
 * Page wrapper whose data is looked up by globalDataId on each access; a null adapterProxy leaves
 * every adapter-derived field null rather than failing.
 */
class CJUnifyPayHomePageWrapper(
    val globalDataId: Long,
    val adapterProxy: CJUnifyPayAdapterProxy?
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {
    /**
     * Must be assigned before setHomePageVisible or showUIModuleIfNotVerified runs, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var uiModule: CJUnifyPayHomePageUIModule
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    var preVerifyStrategy2: PreVerifyTypeStrategy? = null
    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.CONFIRM_STATE

    var hostInfo: CJPayHostInfo? = null

    val extraParams: HashMap<String, String> = HashMap()

    var hasPendingState = false

    var backPressBlocked = false

    val optionShowInfoStorage: OptionShowInfoStorage = OptionShowInfoStorage()

    fun initEventParams() {
        // If no global data exists for globalDataId, nothing is filled in and notifyStateChanged
        // is never called.
        CJUnifyPayGlobalData.findById(globalDataId)?.businessParams?.apply {
            tradeNo = adapterProxy?.tradeInfo()?.tradeNo
            val processInfo = buildProcessInfo()
            processId = processInfo.optString("process_id", "")
            merchantId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            jhMerchantId = adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id
            cashierMerchantId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            appId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.app_id
            val currentMerchantId = merchantId
            // The extra null check is needed only so Kotlin smart-casts the value to a non-null
            // String for the setter.
            if (currentMerchantId.isNotNullOrEmpty() && currentMerchantId != null) {
                CJPayCallBackCenter.getInstance().setMerchantId(currentMerchantId)
            }
            val currentAppId = appId
            if (currentAppId.isNotNullOrEmpty() && currentAppId != null) {
                CJPayCallBackCenter.getInstance().setAppId(currentAppId)
            }
            zeroFlag = "0"
            isBankcard = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_bankcard")
            isBalAvailable = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_balavailable")
            authStatus = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.auth_status
            // A missing user_info or flag counts as not new, so this is always "1" or "0".
            isNewUser = if (CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.is_new_user == true) "1" else "0"
            userOpenFxhFlag = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("user_open_fxh_flag")
            fillFeMetrics(adapterProxy?.adapterModel?.commonBizModel?.feMetrics)
            val assetListStr = CJUnifyPayBusinessParams.joinAssetInfo(CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list)
            assetInfo = assetListStr
            subAssetInfo = assetListStr
            // Only assets whose isEnable() is false are listed here, while assetInfo lists every
            // asset.
            disabledAssetInfo = CJUnifyPayBusinessParams.joinAssetInfo(CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list?.filter { !it.isEnable() })
            val assetDetailArray = JSONArray()
            CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list?.forEach { item ->
                assetDetailArray.put(JSONObject().apply {
                    put("show_name", item.asset_basic_show_info.title)
                    put("pay_type", item.asset_meta_info.asset_type)
                    put("support", item.isEnable())
                    put("unsupported_reason", item.asset_basic_show_info.sub_title)
                    put("action", item.asset_extension_show_info.jump_info.action)
                    put("bank_code", item.ext_info.bank_code)
                    put("bank_name", item.ext_info.bank_name)
                    put("card_type", item.ext_info.card_type)
                    safePutAll(item.ext_info.track_data.orEmpty().safeCreate())
                    put("sub_title", item.getSubTitle())
                    // A chosen asset reports its choice guide text; otherwise it reports the plain
                    // guide text.
                    put("sub_pay_text", if (item.asset_basic_show_info.choose) item.asset_extension_show_info.select_page_show_info.select_page_guide_choice_text else item.asset_extension_show_info.select_page_show_info.select_page_guide_text)
                    // A null extra text becomes "", so the value put here is never null.
                    safePut("show_asset_extra_text", optionShowInfoStorage.buildExtraText(item.asset_extension_show_info.option_show_info_list) ?: "")
                    safePutAll((item.ext_info.track_data ?: "{}").safeCreate())
                })
            }
            this.assetDetailArray = assetDetailArray
            // Asset types "A" and "B" give "A+B"; a null asset_type becomes empty, so "A" and null
            // give "A+".
            methodNames = currentMethodTuple()?.assetMetaInfoListShow?.joinToString(separator = "+", transform = { it.asset_type.orEmpty() })
            adapterTag = adapterProxy?.adapterTag()
            adapterPosition = if (adapterProxy?.isOuterSource() == true) {
                "outer"
            } else {
                "inner"
            }
            // Evaluated lazily so events report the state at the time they are sent.
            tradeStateProvider = {
                when (homepageState) {
                    UnifyPayHomepageState.EXPAND_STATE -> "expand"
                    UnifyPayHomepageState.CONFIRM_STATE -> "confirm"
                    UnifyPayHomepageState.VERIFY_STATE -> "verify"
                    UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> "front_home_page"
                }
            }
            collectedExt = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.collected_asset_ext_map
            invokeType = hostInfo?.invokeType.orEmpty()
            hostUserId = CJEnv.getHostUserId()
            userId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.uid.orEmpty()
            CJUnifyPayEventUtils.reportEvent(
                "wallet_rd_detect_unused_source",
                JSONObject().apply {
                    put("value", "unify_cashier_old_wrapper")
                }
            )
            // Runs last so listeners see every field above already set.
            notifyStateChanged()
        }
    }

    /**
     * Returns a tuple only in the front homepage state; an explicit tuple in p takes precedence
     * over the UI module's.
     */
    fun getMethodTuple(p: CJUnifyPayProcessParams?): CJUnifyPayMethodTuple? {
        return if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            p?.methodTuple ?: getFrontHomePageUIModule().methodTuple
        } else {
            null
        }
    }

    /**
     * Disabling also clears any recorded error code and message, so stale errors are not reported
     * later.
     */
    fun setMonitorEnabled(enabled: Boolean) {
        hasPendingState = enabled
        if (!enabled) {
            pageMonitor.errorCode = null
            pageMonitor.errorMessage = null
        }
    }

    fun setHomePageVisible(visible: Boolean) {
        // Back press stays blocked exactly while the home page is shown.
        backPressBlocked = visible
        if (visible) {
            uiModule.setVisible()
        } else {
            uiModule.setDisplayState(2)
        }
    }

    companion object {
        @JvmStatic
        fun showUIModuleIfNotVerified(p: CJUnifyPayHomePageWrapper) {
            // The option area is shown only while pre-verification has not finished.
            if (!p.preVerifyManager.isPreVerifyDone()) {
                p.uiModule.setOptionVisible()
            }
        }
    }
}
