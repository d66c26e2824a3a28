/*
 * Offers the face check in two ways: invokeFace runs it directly from a parameter map, while
 * getFaceVerifyParams builds an opaque bean that gotoCheckFace then takes to run the full-page
 * verify. setCounterCommonParams has to be called before the check it should affect.
 * uploadFaceVideo works on a finished result, and release clears the state once the check is over.
 */
package com.android.ttcjpaysdk.base.service

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive
import org.json.JSONObject

/** The face (liveness) check. */
interface ICJPayFaceCheckService {
    /** Runs the face SDK with [params] (scene, ticket, mode, ...); the result arrives through [callback]. */
    fun invokeFace(context: Context?, params: Map<String, String>, callback: TTCJPayDoFaceLive.TTCJPayFaceLiveCallback)

    /** Uploads the video of the face check that gave [result]. */
    fun uploadFaceVideo(result: JSONObject?, source: String)

    /**
     * Builds the parameters of a full-page face verify, in the order the callers pass them. The
     * result is the service's own bean, given back unchanged to [gotoCheckFace].
     */
    fun getFaceVerifyParams(
        orderId: String?,
        verifyChannel: String?,
        serverSource: String?,
        liveRoute: String?,
        hostInfo: JSONObject?,
        showStyle: Boolean,
        faceScene: String?,
        ticket: String?,
        uid: String?,
        enterFrom: String?,
        sceneCode: String?,
        protocolInfo: String?,
        trackInfo: String?,
        extra: String?,
        isSigned: Boolean,
        enterMarker: String?,
        configurationParams: String?,
        extParams: String?,
    ): Any?

    fun gotoCheckFace(activity: Activity, faceVerifyParams: Any?, callback: ICJPayFaceCheckCallback?)

    /** Parameters added to the requests of the next face check. */
    fun setCounterCommonParams(params: JSONObject?)

    /**
     * Records the outcome of a full-page face request as a result string plus a message.
     */
    fun logFullPageRequest(result: String, msg: String)

    /** Drops the state of the current face check. */
    fun release()
}
