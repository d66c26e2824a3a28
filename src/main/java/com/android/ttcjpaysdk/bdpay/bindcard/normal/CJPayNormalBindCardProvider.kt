/*
 * Routes the SDK's bind-card entry to one of two flows and keeps the running flow's callback in
 * one process-wide slot. startBindCardProcess stores the callback and the host info first, so both
 * are in place before any later step of either flow reads them. The instance property
 * normalBindCardCallback and the static getBindCardCallback read that same slot.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.bdpay.bindcard.normal.model.NormalBindCardModel
import com.android.ttcjpaysdk.bdpay.bindcard.normal.presenter.FetchUrlPresenter
import com.android.ttcjpaysdk.bdpay.bindcard.normal.presenter.FetchUrlResponseCallback
import com.android.ttcjpaysdk.bdpay.bindcard.normal.view.CardListFetchUrlRespView
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.bdpay.bindcard.lynx.CJPayLynxBindCardProvider
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil

/**
 * The SDK's bind-card service (registered by the init). It keeps the flow's host and callback, then
 * runs the native flow (tp.customer.fetch_url, then the card-bin page) when the callback asks for it
 * and a page can host it, else the Lynx bind-card page.
 */
class CJPayNormalBindCardProvider : ICJPayNormalBindCardService {

    /**
     * Reads the companion's shared slot, so every provider instance sees the callback of the most
     * recent start call.
     */
    override val normalBindCardCallback: INormalBindCardCallback?
        get() = bindCardCallback

    override fun startBindCardProcess(
        activity: Activity?,
        bindType: ICJPayNormalBindCardService.BindCardType,
        bean: NormalBindCardBean,
        callback: INormalBindCardCallback?,
    ) {
        // Set before the branch so that the Lynx flow and the native flow both find the callback
        // here; a second start replaces the first one's callback.
        bindCardCallback = callback
        BindCardCommonInfoUtil.setHostInfo(bean.hostInfoJSON)
        // The native flow needs an AppCompatActivity to host its pages. A null activity, a null
        // callback, or a callback that answers false all fall through to Lynx.
        if (callback?.useNativeProcess() == true && activity is AppCompatActivity) {
            val model = NormalBindCardModel()
            // The fetch_url answer goes to FetchUrlResponseCallback, which reaches this presenter
            // and its card-list view built from bindType.
            val presenter = FetchUrlPresenter(model, CardListFetchUrlRespView(bindType), bean)
            model.fetchUrl(bean, FetchUrlResponseCallback(presenter, activity))
        } else {
            CJPayLynxBindCardProvider.startBindCard(activity, bindType, bean, callback)
        }
    }

    companion object {
        /**
         * Volatile so that a write from a start call is visible to any thread that later reads the
         * slot through the static getter.
         */
        @Volatile
        private var bindCardCallback: INormalBindCardCallback? = null

        /** The callback of the flow that runs; null when none runs. */
        @JvmStatic
        fun getBindCardCallback(): INormalBindCardCallback? = bindCardCallback
    }
}
