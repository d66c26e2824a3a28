/*
 * Drives the unified cashier home page's retain dialog through the shared retain engine, under the
 * UNIFY_CASHIER_HOME business. Fetching and showing both build a contact description from the
 * wrapper's live state: pre-verify strategy type, cashier tuple validity, the operation manager's
 * flag, homepage state, close button tag and render user info. StateFetcher reduces that state to
 * the contact. The retain key joins the trade number with, when the wrapper's switch is on, the
 * contact's behavior. Showing passes payment, tracking and verification details to the engine, and
 * hands it a listener that the handler objects build.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.thirdparty.front.counter.R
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

/**
 * 挽留弹窗相关逻辑封装类，
 */
class CJUnifyPayRetainDialogHelper(val homePageWrapper: CJUnifyPayHomePageWrapper) {
    /** 交易号加上（按开关）当前行为，作为挽留弹窗的标识 */
    fun retainKey(): String {
        // The contact is built here only for its behavior, and it is built even when the switch is
        // off.
        val contactInfo = buildContactInfo()
        // The builder is borrowed from a cache and paired with release, which returns the built
        // string.
        val builder = StringBuilderCache.get()
        builder.append(homePageWrapper.adapterProxy?.tradeInfo()?.tradeNo.orEmpty())
        // With the switch off the key is the trade number alone, so back and close share one key.
        // With it on, a trade "T1" gets the behavior value appended after it.
        builder.append(if (homePageWrapper.retainKeyWithBehavior) contactInfo.behavior?.value else "")
        return StringBuilderCache.release(builder)
    }

    /** 构造Contact入参方式 */
    private fun buildContactInfo(): CJPayRetainContactInfo {
        // Strategy
        val preVerifyType = homePageWrapper.preVerifyStrategy2?.type
        // Pay
        val isCashierValid = homePageWrapper.prePayWrapper.isCashierTupleValid(homePageWrapper.methodTupleInternal())
        // This stays null when there is no operation manager, and is passed to StateFetcher as it
        // is.
        val zhimaExpiredNeedOpen = homePageWrapper.operationManager?.zhimaExpiredNeedOpen()
        // Process
        val process = when (homePageWrapper.homepageState) {
            // The homepage state picks the process: EXPAND_STATE maps to ConfirmPayment,
            // FRONT_HOMEPAGE_STATE to ConfirmFrontHomePage, and every other state to
            // ConfirmAndVerify.
            UnifyPayHomepageState.EXPAND_STATE -> CJPayProcess.ConfirmPayment
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> CJPayProcess.ConfirmFrontHomePage
            else -> CJPayProcess.ConfirmAndVerify
        }
        // Behavior
        val behavior = if(homePageWrapper.uiModule.closeButton.getTag(R.id.cj_pay_close_view_is_back)?.equals("back") == true) {
            CJPayBehavior.BackPage
        } else {
            CJPayBehavior.ClosePage
        }
        val userInfo = CJUnifyPayGlobalData.find(homePageWrapper.globalDataId)?.renderInfo?.user_info
        // StateFetcher combines these six inputs into the contact that both fetch and show use.
        return StateFetcher(
            preVerifyType,
            isCashierValid,
            zhimaExpiredNeedOpen,
            process,
            behavior,
            userInfo
        ).fetch()
    }

    /**
     * When the retain switch is on, the request is wrapped in FetchDialogInfoTask with this helper
     * and submitted to the IO pool. Otherwise fetchDialogInfo runs directly on the calling thread.
     */
    fun fetchDialogInfoIfNeeded(callback: ((isMatchScene: Boolean) -> Unit)?) {
        if (homePageWrapper.adapterProxy?.isRetainEnabled() == true) {
            CJPool.executeIO(FetchDialogInfoTask(callback, this))
        } else {
            fetchDialogInfo(callback)
        }
    }

    /** 请求挽留弹窗 */
    fun fetchDialogInfo(callback: ((isMatchScene: Boolean) -> Unit)?) {
        CJLogger.d("CJUnifyPayHomePageWrapper", "fetchDialogInfo")
        // A cached contact means only the contact for the current state is requested, and the
        // callback receives whether the scene matched.
        val hasCache = homePageWrapper.hasCachedContact()
        CJPayRetainEngine.instance().fetch(
            business = CJPayRetainDialogBusiness.UNIFY_CASHIER_HOME,
            fetchParams = CJPayRetainFetchParams(
                contactInfos =
                if (hasCache) {
                    // The contact is built from state at call time, so it reflects the current
                    // process and behavior.
                    arrayOf(buildContactInfo())
                } else {
                    // Without a cache, all three process values are requested, each with no
                    // behavior or other state. The isCache flag follows the same retain switch and
                    // defaults to false when adapterProxy is null.
                    arrayOf(
                        CJPayRetainContactInfo(CJPayProcess.ConfirmPayment),
                        CJPayRetainContactInfo(CJPayProcess.ConfirmAndVerify),
                        CJPayRetainContactInfo(CJPayProcess.ConfirmFrontHomePage)
                    )
                },
                extraParams = homePageWrapper.extraParams(),
                processSource = homePageWrapper.processSource(),
                sceneKey = homePageWrapper.sceneKey(),
                methodInfoShow = homePageWrapper.methodTupleInternal()?.getAssetMetaInfoListShow(),
                fetchCallback = callback,
                fetchTimeout = CJPayRetainEngine.FETCH_TIMEOUT,
                isCache = homePageWrapper.adapterProxy?.isRetainEnabled() ?: false
            )
        )
    }

    /** 显示挽留弹窗 */
    fun showRetainDialog(fromScene: String, callback: (Boolean) -> Unit) {
        CJLogger.d("CJUnifyPayHomePageWrapper", "showRetainDialog")
        // The contact is rebuilt at show time, so it can differ from the one sent during the fetch
        // if the state has changed since.
        val contactInfo = buildContactInfo()
        // A password dialog check is requested unless fingerprint pre-verify is enabled. The force
        // check is requested only when local fingerprint is enabled. signType is the strategy
        // type's code as a string.
        CJPayRetainEngine.instance().show(
            business = CJPayRetainDialogBusiness.UNIFY_CASHIER_HOME,
            showParams = CJPayRetainShowParams(
                activity = homePageWrapper.activity,
                tradeNo = homePageWrapper.adapterProxy?.tradeInfo()?.tradeNo.orEmpty(),
                contactInfo = contactInfo,
                using_method = CJPayJsonParser.toJsonObject(
                    if (homePageWrapper.methodTupleInternal()?.isCombinePay() == true) {
                        // A combined payment sends the combined asset's meta info. Otherwise the
                        // real asset's meta info is used.
                        homePageWrapper.methodTupleInternal()?.combineAssetInfo?.asset_meta_info
                    } else {
                        homePageWrapper.methodTupleInternal()?.getRealAssetInfo()?.asset_meta_info
                    }
                ),
                from_scene = CJPayRetainDialogFromScene.UNIFY_PAY.value,
                is_combine = homePageWrapper.methodTupleInternal()?.isCombinePay() == true,
                need_check_password_dialog = !homePageWrapper.preVerifyManager.isVerifyTypeEnabled(UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT),
                need_check_force_password_dialog = homePageWrapper.preVerifyManager.isVerifyTypeEnabled(UnifyPreVerifyType.VERIFY_TYPE_LOCAL_FINGERPRINT),
                trackParams = LinkedHashMap<String, String>().apply {
                    // Event params are copied first with their values turned into strings. The
                    // later from_scene and method entries then overwrite any keys of the same
                    // name.
                    val eventParams = homePageWrapper.adapterProxy?.cashierModel?.eventParams
                    if (eventParams != null) {
                        for ((key, value) in eventParams) {
                            put(key, value.toString())
                        }
                    }
                    put("from_scene", CJPayRetainDialogFromScene.UNIFY_PAY.value)
                    // Each shown asset contributes its payment method, or its asset type if that
                    // is absent, and the parts are joined by commas, e.g. two assets give "m1,m2".
                    // The result is empty when there is no method tuple.
                    put("method", homePageWrapper.methodTupleInternal()?.getAssetMetaInfoListShow()?.joinToString(",") { assetMetaInfo ->
                        assetMetaInfo.payment_method_info?.method ?: assetMetaInfo.asset_type
                    }.orEmpty())
                },
                extraParams =  homePageWrapper.extraParams(),
                methodInfoShow = homePageWrapper.methodTupleInternal()?.getAssetMetaInfoListShow(),
                vcCheckParams =  homePageWrapper.methodTupleInternal()?.getRealAssetInfo()?.let { methodInfo ->
                    val webBasicInfo = CJUnifyPayAssetInfoUtils.toBasicInfo(methodInfo)
                    // The primary category comes from the real asset's converted basic info. It is
                    // null if any step along the way is null.
                    webBasicInfo?.asset_basic_show_info?.primary_category
                },
                signType = homePageWrapper.preVerifyStrategy2?.type?.code?.toString()
            ),
            dialogEventListener = DialogEventHandler(
                dialogParams = CJUnifyPayGlobalData.find(homePageWrapper.globalDataId)?.renderInfo,
                onCreated = RetainEventHandler1(homePageWrapper),
                showed = RetainEventHandler2(ShowRetainDialogCallback(callback)),
                onConfirmBtnClicked = RetainEventHandler3(homePageWrapper),
                onCloseBtnClicked = RetainEventHandler4(homePageWrapper),
                onKeepDialogClicked = RetainEventHandler5(homePageWrapper),
                preVerifyManager = homePageWrapper.preVerifyManager,
                optionShowInfoStorage = homePageWrapper.optionShowInfoStorage,
                fromScene = fromScene,
                onQueueTaskParentMessage = RetainEventHandler6(this)
            ).listener,
            showCallback = ShowRetainDialogResult(callback)
        )
    }
}
