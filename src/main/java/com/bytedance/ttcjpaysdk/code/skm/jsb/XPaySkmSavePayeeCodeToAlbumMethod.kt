/*
 * Forwards the bridge call to the service's album save and maps the result code. A code of 1
 * answers success with no data. Any other code fails with that same code and an empty message.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import org.json.JSONObject

class XPaySkmSavePayeeCodeToAlbumMethod : XPaySkmBaseMethod() {

    override val name: String = "ttcjpay.skmSavePayeeCodeToAlbum"

    override fun callNative(context: Context, params: JSONObject, callback: IXPayBaseMethod.ICJPayXBridgeCallback) {
        super.callNative(context, params, callback)
        // This relies on super.callNative having already stored the callback that the result
        // helpers use.
        mSkmService.savePayeeCodeToAlbum(context, object : PayeeSaveCodeImgCallback {
            override fun onSaveImgResult(errCode: Int) {
                if (errCode == 1) {
                    success2()
                } else {
                    failWithCode(errCode)
                }
            }
        })
    }
}
