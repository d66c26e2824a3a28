/*
 * Reports subtitle events over the network; the constructor attaches a fresh SideBarSubTitleModel
 * with no view, which postEventList then uses.
 */
package com.bytedance.caijing.sdk.biz.sidebar.network

import android.net.Uri
import com.android.ttcjpaysdk.base.framework.container.base.StdBasePresenter

class SideBarSubTitlePresenter : StdBasePresenter<SideBarSubTitleModel, Any>() {
    init {
        attachView(SideBarSubTitleModel(), null)
    }

    /**
     * Posts the list as the "event_list" field with no extra headers and ignores the reply.
     * Nothing is sent when model is null.
     */
    suspend fun postEventList(eventList:String){
        val map = mutableMapOf("event_list" to eventList)

        model?.let {
            val headerMap = mapOf<String,String>()
            val url =  Uri.Builder().scheme("https").authority("wallet.example").path(
                "/caijing/wallet/base/v1/freq_rs_event/").build().toString()
            it.suspendPost<SideBarSubTitleResponse>(url, map, headerMap)
        }

    }
}
