/*
 * Returns the entry info of the ccm service to a web page, always through the output's success
 * path. The code field tells the outcome: 1 with five entry fields copied into output.data, or 0
 * with a message when the service or its entry info is missing.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbCcmGetEntryInfo
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

class JSBCcmGetEntryInfo : AbsJsbCcmGetEntryInfo() {
    private val successCode: Int =1
    private val errorCode: Int = 0
    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val output = output as CcmGetEntryInfoOutput
        val ccmApiService = CJServiceManager.getService(CJCcmApiService::class.java)
        // Failures still call onSuccess, so the page must read code and msg rather than expect
        // onFailure.
        if (ccmApiService == null) {
            output.code = errorCode
            output.msg = "ccm api service null"
            output.onSuccess()
            return
        }
        val entryInfo = ccmApiService.getEntryInfo()
        if (entryInfo == null) {
            output.code = errorCode
            output.msg = "get entry info fail"
            output.onSuccess()
            return
        }
        output.code = successCode
        output.msg = "success"
        val jsonObject = output.data
        // Each value is written under its snake_case key, so the page sees keys such as traffic_id
        // and code_no.
        jsonObject.safePut("status", entryInfo.status)
        jsonObject.safePut("traffic_id", entryInfo.trafficId)
        jsonObject.safePut("page_from", entryInfo.pageFrom)
        jsonObject.safePut("source", entryInfo.source)
        jsonObject.safePut("code_no", entryInfo.codeNo)
        output.onSuccess()
    }
}
