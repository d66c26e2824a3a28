package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.isNotEmptyString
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
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool

import org.json.JSONArray
import org.json.JSONObject

/**
 * Wrapper for the unified pay homepage. It fills the business event params from the render info
 * and the adapter, and handles the retain dialog on close.
 */
class CJUnifyPayHomePageWrapperV2(
    private val globalDataKey: Long,
    private val adapterProxy: CJUnifyPayAdapterProxy?,
    private val hostInfo: CJPayHostInfo?,
): BaseWrapper(), ICJUnifyPayHomePageWrapper {

    // 主屏持有的预校验管理器
    lateinit var preVerifyManager: CJUnifyPreVerifyManager

    lateinit var homepageState: UnifyPayHomepageState

    private var forceExpand = false

    private var isExitingAnim = false

    lateinit var uiModule: CJUnifyPayHomePageUIModule

    var pageType: Int = -1

    private val optionShowInfoStorage = OptionShowInfoStorage()

    private var preVerifyStrategy: PreVerifyTypeStrategy? = null

    private var savedPreVerifyStrategy: PreVerifyTypeStrategy? = null

    companion object {
        // 未处于预校验时刷新主屏
        @JvmStatic
        fun refreshPageIfNotPreVerifying(wrapper: CJUnifyPayHomePageWrapperV2) {
            // A refresh during pre-verify is skipped rather than deferred. The caller must refresh
            // again once pre-verify ends.
            if (!wrapper.preVerifyManager.isPreVerifying()) {
                wrapper.uiModule.refreshPage()
            }
        }
    }

    fun initEventParams() {
        // Without global data for this key, no event field is set and afterEventParamsInit is not
        // called.
        val data = CJUnifyPayGlobalData.getData(globalDataKey) ?: return
        data.businessParams?.let { params ->
            // 主单号
            params.tradeNo = adapterProxy?.getTradeInfo()?.tradeNo

            // A missing process_id becomes an empty string.
            params.processId = getProcessInfo().optString("process_id", "")

            params.merchantId = data.renderInfo?.merchant_info?.merchant_id

            // 聚合商户号
            params.jhMerchantId =
                adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id

            params.cashierMerchantId = data.renderInfo?.merchant_info?.merchant_id

            params.appId = data.renderInfo?.merchant_info?.app_id

            // Null or empty ids are not pushed, so the callback center keeps whatever it held
            // before.
            params.merchantId?.let {
                if (it.isNotEmptyString()) {
                    CJPayCallBackCenter.getInstance()
                        .setMerchantId(it)
                }
            }

            params.appId?.let {
                if (it.isNotEmptyString()) {
                    CJPayCallBackCenter.getInstance()
                        .setAppId(it)
                }
            }

            params.unifyPayFlag = "1"
            params.isBankcard = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_bankcard")
            params.isBalAvailable = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_balavailable")
            params.authStatus = data.renderInfo?.user_info?.auth_status
            // A null or false flag reports "0".
            params.isNewUser =
                if (data.renderInfo?.user_info?.is_new_user == true) "1" else "0"
            params.userOpenFxhFlag =
                adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("user_open_fxh_flag")

            params.updateFeMetrics(
                adapterProxy?.adapterModel?.commonBizModel?.feMetrics
            )

            // 收银台展示的资产
            val showPaymentSubAssetStr =
                CJUnifyPayBusinessParams.joinAssetNames(data.renderInfo?.asset_info?.sub_asset_info_list)

            // Both fields get the full list, disabled assets included. The disabled ones are
            // listed again below.
            params.showPaymentSubAsset = showPaymentSubAssetStr
            params.supportPaymentSubAsset = showPaymentSubAssetStr
            // 不可用的支付工具
            val notSupportPaymentSubAsset =
                data.renderInfo?.asset_info?.sub_asset_info_list?.filter { !it.isEnable }
            params.notSupportPaymentSubAsset =
                CJUnifyPayBusinessParams.joinAssetNames(
                    notSupportPaymentSubAsset
                )

            // 资产信息 各个支付方式状态
            val subAssetInfoArray = JSONArray()
            data.renderInfo?.asset_info?.sub_asset_info_list?.let {
                for (subAssetInfoBean in it) {
                    val subAssetInfo = JSONObject()
                    subAssetInfo.put("show_name", subAssetInfoBean.asset_basic_show_info.title)
                    subAssetInfo.put("pay_type", subAssetInfoBean.asset_meta_info.asset_type)
                    subAssetInfo.put("support", subAssetInfoBean.isEnable)
                    subAssetInfo.put("unsupported_reason", subAssetInfoBean.asset_basic_show_info.sub_title)
                    subAssetInfo.put("action", subAssetInfoBean.asset_extension_show_info.jump_info.action)
                    subAssetInfo.put("bank_code", subAssetInfoBean.ext_info.bank_code)
                    subAssetInfo.put("bank_name", subAssetInfoBean.ext_info.bank_name)
                    subAssetInfo.put("card_type", subAssetInfoBean.ext_info.card_type)
                    subAssetInfo.safePutAll(safeCreate(subAssetInfoBean.ext_info.track_data ?: ""))
                    subAssetInfo.put("sub_title", subAssetInfoBean.subTitle)
                    subAssetInfo.put(
                        "sub_pay_text",
                        if (subAssetInfoBean.asset_basic_show_info.choose) {
                            subAssetInfoBean.asset_extension_show_info.select_page_show_info.select_page_guide_choice_text
                        } else {
                            subAssetInfoBean.asset_extension_show_info.select_page_show_info.select_page_guide_text
                        }
                    )
                    // A null option text is stored as an empty string, so every entry carries this
                    // key.
                    subAssetInfo.safePut(
                        "show_asset_extra_text",
                        optionShowInfoStorage.getOptionShowText(
                            subAssetInfoBean.asset_extension_show_info.option_show_info_list
                        ) ?: ""
                    )
                    // Merged a second time after the fixed fields are written, so a key in
                    // track_data with the same name replaces the value written above.
                    subAssetInfo.safePutAll(safeCreate(subAssetInfoBean.ext_info.track_data ?: "{}"))
                    subAssetInfoArray.put(subAssetInfo)
                }
            }
            params.subAssetInfoArray = subAssetInfoArray

            // 支付工具排序和选中展示的结果
            params.methodShowOrder = getSelectedMethodTuple()?.assetMetaInfoListShow
                ?.joinToString("+") { it?.asset_meta_info_key.toString() }

            params.methodPageType = adapterProxy?.getMethodPageType()
            // inner:收银台内部 outer：外露
            params.exposeType =
                if (adapterProxy?.isOuterExposed() == true) "outer" else "inner"

            //主屏状态 expand：展开,verify:垫层页, confirm:二级页
            params.homepageStateProvider = {
                when (homepageState) {
                    UnifyPayHomepageState.EXPAND_STATE -> {
                        "expand"
                    }

                    UnifyPayHomepageState.CONFIRM_STATE -> {
                        "confirm"
                    }

                    UnifyPayHomepageState.VERIFY_STATE -> {
                        "verify"
                    }

                    UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                        "front_home_page"
                    }
                }
            }

            //自采信息json串
            params.collectedAssetExtMap = data.renderInfo?.collected_asset_ext_map

            //收银台来源
            params.invokeType = hostInfo?.invokeType ?: ""
            //宿主用户id
            params.hostUserId = CJEnv.getHostUserId()
            params.uid = data.renderInfo?.user_info?.uid ?: ""
            // Runs only after every field above has been set.
            afterEventParamsInit()
        }
    }

    fun getMethodTuple(params: CJUnifyPayProcessParams?): CJUnifyPayMethodTuple? {
        // A tuple comes back only on the front homepage, and the one passed in wins over the UI
        // module's. Every other state gives null.
        return if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            val methodTuple = params?.methodTuple ?: frontHomePageUIModule.methodTuple
            methodTuple
        } else {
            null
        }
    }

    fun setMonitorEnabled(enabled:Boolean) {
        forceExpand = enabled
        //关闭时清除本次监控的数据
        if (!enabled) {
            pageMonitor.recordedState = null
            pageMonitor.recordedParams = null
        }
    }

    fun setPageVisible(visible: Boolean) {
        isExitingAnim = visible
        if (visible) {
            uiModule.showPage()
        } else {
            uiModule.hidePage(2)
        }
    }

    //关闭首页 保留弹窗
    fun tryCloseWithKeepDialog(isShowDialog: (Boolean?) -> Unit) {
        val fatigue = retainDialogManager.getFatigueKey()
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "tryCloseWithKeepDialog:$fatigue")
        // One retain dialog per fatigue key. A repeat call reports null and returns before the
        // monitor or the dialog manager is touched.
        if (CJPayRetainEngine.getInstance().hasShownRetainDialog(fatigue)) {
            // 已经展示过挽留弹窗，不再重复展示
            CJLogger.w("CJUnifyPayHomePageWrapperV2", "已经展示过挽留弹窗")
            isShowDialog.invoke(null)
            return
        }

        val monitor = pageMonitor
        // The monitor check runs on the pool when async dialogs are enabled. The dialog steps
        // below do not wait for it.
        if (adapterProxy?.isAsyncDialogEnabled() == true) {
            CJPool.executeLogic({ monitor.showDialogIfNeeded() })
        } else {
            monitor.showDialogIfNeeded()
        }

        // When dialogs are enabled, only a fetch result of exactly true shows the dialog. false or
        // null reports false to the caller.
        if (isDialogEnabled()) {
            retainDialogManager.fetchDialogInfoAsync { canShow ->
                if (canShow == true) {
                    retainDialogManager.showRetainDialog(fatigue, isShowDialog)
                } else {
                    isShowDialog.invoke(false)
                }
            }
            return
        }
        retainDialogManager.showRetainDialog(fatigue, isShowDialog)
    }
}
