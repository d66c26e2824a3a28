/*
 * Builds retain-dialog inputs from the homepage wrapper's state at call time and passes them to
 * CJPayRetainEngine. buildContactInfo is the shared step. It feeds the cached verify type, the
 * checked method tuple, operation selection, homepage state, close reason and user info through
 * StateFetcher to get a contact info. getRetainKey, fetchDialogInfo and showRetainDialog all use
 * that result, and the dialog event handler gets a lambda that rebuilds it later.
 * fetchDialogInfoAsync moves the fetch to an IO thread only when the adapter is in use. The native
 * fallback dialogs run as separate tasks.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.retain.DialogEventHandler
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.retain.StateFetcher
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainDialogBusiness
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainDialogFromScene
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayBehavior
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayProcess
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainContactInfo
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainFetchParams
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainShowParams
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.memoryx.StringBuilderCache
import com.ss.android.ugc.aweme.lite.cj_plugin.R

/**
 * 确认支付，关闭收银台弹终点链弹窗的Manager
 */
class RetainDialogManager(val wrapper: CJUnifyPayHomePageWrapperV2) {

    /**
     * 获取终点链弹窗组件的RetainKey
     */
    fun getRetainKey(): String {
        // Only the behavior of this contact info enters the key, and only when the new retain
        // trigger is on.
        val contactInfo = buildContactInfo()
        // The key is the trade number plus the behavior value. With the trigger off and trade
        // number "T1" the key is "T1". With no adapter or no trade info the prefix is empty.
        return StringBuilderCache.release(
            StringBuilderCache.get()
                .append(wrapper.adapterProxy?.getTradeInfo()?.tradeNo ?: "")
                .append(
                    if (wrapper.lazyNewRetainTrigger.value) {
                        // Behaviour is BackPage only when the close view's tag reads exactly
                        // "back"; a missing tag gives ClosePage.
                        contactInfo.behavior?.value
                    } else {
                        ""
                    }
                )
        )
    }

    /**
     * 根据当前状态，构造关联的终点链弹窗参数
     */
    fun buildContactInfo(): CJPayRetainContactInfo =
        StateFetcher(
            wrapper.cachedPreVerifyStrategy?.verifyType,
            wrapper.standardPayProcess.checkMethodTuple(wrapper.getMethodTuple()),
            wrapper.operationManager?.isOperationSelected(),
            when (wrapper.homepageState) {
                // Homepage state picks the process stage. EXPAND_STATE maps to ConfirmPayment and
                // FRONT_HOMEPAGE_STATE to ConfirmFrontHomePage. Any other state, including null,
                // maps to ConfirmAndVerify.
                UnifyPayHomepageState.EXPAND_STATE -> CJPayProcess.ConfirmPayment
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> CJPayProcess.ConfirmFrontHomePage
                else -> CJPayProcess.ConfirmAndVerify
            },
            wrapper.uiModule.closeView.getTag(R.id.cj_pay_home_page_close_reason)
                ?.toString()
                .let { reason ->
                    if (reason == "back") CJPayBehavior.BackPage else CJPayBehavior.ClosePage
                },
            CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo?.user_info
        ).getContactInfo()

    /**
     * The native retain dialog, used when the server's dialog could not show: [RetainType.RETAIN_NATIVE]
     * leaves the cashier on its left button; [RetainType.RETAIN_NATIVE_PREVIOUS_PAGE] goes back to
     * [previousState].
     */
    fun showNativeDialog(
        type: RetainType,
        title: String?,
        leftText: String?,
        rightText: String?,
        previousState: UnifyPayHomepageState? = null
    ) {
        // RETAIN_NATIVE_PREVIOUS_PAGE with a null previousState falls through to the exit dialog.
        // Null texts are passed on as empty strings.
        if (type == RetainType.RETAIN_NATIVE_PREVIOUS_PAGE && previousState != null) {
            BackToPreviousDialogTask(wrapper, previousState, title.orEmpty(), leftText.orEmpty(), rightText.orEmpty()).run()
        } else {
            ExitDialogTask(wrapper, title.orEmpty(), leftText.orEmpty(), rightText.orEmpty()).run()
        }
    }

    /**
     * 获取终点弹窗相关信息，使用适配器时在 IO 线程执行
     */
    fun fetchDialogInfoAsync(callback: ((Boolean) -> Unit)?) {
        // A null adapterProxy compares as not true, so the fetch then runs synchronously on the
        // caller's thread.
        if (wrapper.adapterProxy?.isUseAdapter() == true) {
            CJPool.executeIO(
                FetchDialogInfoTask(
                    callback,
                    this@RetainDialogManager
                )
            )
        } else {
            fetchDialogInfo(callback)
        }
    }

    /**
     * 获取终点弹窗相关信息
     */
    fun fetchDialogInfo(callback: ((Boolean) -> Unit)?) {
        CJLogger.d("CJUnifyPayHomePageWrapperV2", "fetchDialogInfo")
        // The engine gets this business scene, the wrapper's process, merchant and app ids, and
        // the engine's current status info. The callback is passed through unchanged.
        CJPayRetainEngine.getInstance().fetchRetainInfo(
            CJPayRetainDialogBusiness.UNIFY_CASHIER_HOME,
            CJPayRetainFetchParams(
                contactInfoList = if (wrapper.isDialogEnabled()) {
                    // With dialogs enabled, only the contact info for the current state is
                    // requested.
                    arrayOf(buildContactInfo())
                } else {
                    // Otherwise, info is requested for all three process stages, whatever the
                    // current state.
                    arrayOf(
                        CJPayRetainContactInfo(CJPayProcess.ConfirmPayment),
                        CJPayRetainContactInfo(CJPayProcess.ConfirmAndVerify),
                        CJPayRetainContactInfo(CJPayProcess.ConfirmFrontHomePage)
                    )
                },
                processInfo = wrapper.getProcessInfo(),
                merchantId = wrapper.getMerchantId(),
                appId = wrapper.getAppId(),
                assetMetaInfoList = wrapper.getMethodTuple()?.getAssetMetaInfoList(),
                callback = callback,
                statusInfo = CJPayRetainEngine.currentRetainStatusInfo,
                isUseAdapter = wrapper.adapterProxy?.isUseAdapter() ?: false,
            )
        )
    }

    /**
     * 根据输入参数，弹出终点链弹窗
     */
    fun showRetainDialog(retainKey: String, callback: (Boolean?) -> Unit) {
        CJLogger.d("CJUnifyPayHomePageWrapperV2", "showRetainDialog")

        // Built once for the show params. The event handler below gets its own lambda that
        // rebuilds it when called, so it reads state at event time.
        val contactInfo: CJPayRetainContactInfo = buildContactInfo()

        val showParams = CJPayRetainShowParams(
            context = wrapper.activity,
            tradeNo = wrapper.adapterProxy?.getTradeInfo()?.tradeNo ?: "",
            contactInfo = contactInfo,
            selectAssert = CJPayJsonParser.toJsonObject(
                if (wrapper.getMethodTuple()?.isCombinePay() == true) {
                    // For combine pay, the combined asset's meta info is sent; otherwise the real
                    // asset's. A null tuple makes the argument null.
                    wrapper.getMethodTuple()?.combineAssetInfo?.asset_meta_info
                } else {
                    wrapper.getMethodTuple()?.getRealAssetInfo()?.asset_meta_info
                }
            ),
            fromScene = CJPayRetainDialogFromScene.UNIFY_PAY.getSceneName(),
            isCombinePay = wrapper.getMethodTuple()?.isCombinePay() ?: false,
            isBioDegrade = !wrapper.preVerifyManager.hasPreVerifyType(
                UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT
            ),
            isSupportBio = wrapper.preVerifyManager.hasPreVerifyType(
                UnifyPreVerifyType.VERIFY_TYPE_LOCAL_FINGERPRINT
            ),
            commonTrackParams = mutableMapOf<String, String>().apply {
                // Adapter extra params go in first, so the later "from_scene" and "method" puts
                // override any same-named keys. Values are stringified.
                wrapper.adapterProxy?.adapterModel?.extraParams?.forEach { (key, value) ->
                    put(key, value.toString())
                }
                put("from_scene", CJPayRetainDialogFromScene.UNIFY_PAY.getSceneName())
                // Each asset becomes its type, or "type,id" when the id is non-empty. Entries are
                // then joined by commas, so an asset of type A with id "9" plus one of type B with
                // no id gives "A,9,B". A null tuple gives an empty string.
                put(
                    "method",
                    wrapper.getMethodTuple()?.getAssetMetaInfoList()?.joinToString(
                        ","
                    ) {
                        val assetType = it.asset_type
                        val bankCardId = it.asset_id
                        val assetMetaInfo =
                            if (assetType == AssetType.FOUR_ELEMENT_CARD_BIND_TYPE
                                || assetType == AssetType.BALANCE_PREPAY_TYPE
                            ) {
                                // Four-element card bind and balance prepay assets always report
                                // the bare type, even when an id is present.
                                assetType.toString()
                            } else {
                                "$assetType" + if (bankCardId.isNullOrEmpty()) "" else ",$bankCardId"
                            }
                        assetMetaInfo
                    } ?: ""
                )
            },
            processInfo = wrapper.getProcessInfo(),
            selectMetaInfos = wrapper.getMethodTuple()?.getAssetMetaInfoList(),
            primaryCategory = wrapper.getMethodTuple()?.getRealAssetInfo()?.let {
                // The primary category comes from the selected asset info's basic show info. It is
                // null if any link in the chain is null.
                CJUnifyPayAssetInfoUtils.getSelectedAssetInfo(it)
            }?.asset_basic_show_info?.primary_category,
            currentVerifyType = wrapper.cachedPreVerifyStrategy?.verifyType?.let { LimitVerify ->
                LimitVerify.toCheckType().toString()
            },
            finishTask = null
        )

        // The same callback is wrapped twice. This wrapper is fired through the event handler's
        // show lambda, and ShowRetainDialogEndCallback is handed to the engine as the end
        // callback.
        val showCallback = ShowRetainDialogCallback(callback)

        // The event handler's close lambda closes the page through global data, always passing
        // false and forwarding the trade-creating flag. The other lambdas forward button clicks
        // and method lookup to the wrapper.
        CJPayRetainEngine.getInstance().showRetainDialog(
            CJPayRetainDialogBusiness.UNIFY_CASHIER_HOME,
            showParams,
            DialogEventHandler(
                CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo,
                { msg: String, code: String, tradeCreatingOrNull: Boolean ->
                    CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.closePage(
                        wrapper.activity, msg, code, false, tradeCreatingOrNull
                    )
                },
                { showCallback() },
                { wrapper.onPaymentMethodButtonClick() },
                { wrapper.onHomeButtonClicked() },
                { wrapper.getMethodTuple() },
                wrapper.preVerifyManager,
                wrapper.optionShowInfoStorage,
                retainKey,
                { buildContactInfo() }
            ).eventHandler,
            ShowRetainDialogEndCallback(callback)
        )
    }
}
