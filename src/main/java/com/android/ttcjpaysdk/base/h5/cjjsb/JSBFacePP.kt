/*
 * Opens a face-detection H5 page for a web caller and answers that caller later through event bus
 * events instead of on return. realHandle checks for an H5 service and a URL, registers this
 * handler as an observer, then starts the page with a fixed title, entry source and return URL.
 * onEvent then reports success with code 0 on a confirm event, or failure on a finish event. Each
 * reply is sent only when the event is flagged as from bullet, and the handler unregisters after
 * it.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import android.text.TextUtils
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayConfirmAfterGetFaceDataEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbFacepp
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import org.json.JSONObject

class JSBFacePP : AbsJsbFacepp(), Observer {
    override fun getMockData(input: IJSBParams): Map<*, *>? = null

    override fun listEvents(): Array<Class<out BaseEvent>> {
        return arrayOf(
            CJPayFinishH5ActivityEvent::class.java,
            CJPayConfirmAfterGetFaceDataEvent::class.java
        )
    }

    /**
     * Events with isFromBullet false are ignored and leave the handler registered, so it keeps
     * listening for a later matching event.
     */
    override fun onEvent(event: BaseEvent) {
        if (event is CJPayConfirmAfterGetFaceDataEvent) {
            if (event.isFromBullet) {
                jsbOutput?.apply {
                    val data = JSONObject()
                    data.safePut("code", 0)
                    onSuccess(data)
                }
                EventManager.unregister(this@JSBFacePP)
            }
        }
        if (event is CJPayFinishH5ActivityEvent) {
            if (event.isFromBullet) {
                jsbOutput?.apply {
                    onFailure()
                }
                EventManager.unregister(this@JSBFacePP)
            }
        }
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as FaceppInput
        val output = output as NothingOutput
        // A null context skips everything, so no reply is sent. The return below exits realHandle
        // itself, because apply is inline.
        context?.apply {
            val h5Service =
                CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java) as? ICJPayH5Service
            val url = input.url
            val returnUrl = input.returnUrl
            if (h5Service == null || TextUtils.isEmpty(url)) {
                output.onFailure("loadUrl is null")
                return
            }

            // Registration comes only after the checks pass, so a failed call leaves no observer
            // behind.
            EventManager.register(this@JSBFacePP)

            val extParams = HashMap<String, String?>()

            // return_url may be null, since the map allows null values.
            extParams["return_url"] = returnUrl
            extParams["clientSource"] = "1003"

            val builder = H5ParamBuilder().apply {
                setContext(context)
                setUrl(url)
                setTitle(getString(R.string.cj_pay_face_verify_face_detection))
                setDisableH5History(true)
                setEnterFrom("face_plus_from_bullet")
                setExtendParams(extParams)
            }
            h5Service.startH5(builder)
        }
    }
}
