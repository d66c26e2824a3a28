/*
 * Answers the bridge call by collecting each info named in the params' keyList on an IO thread and
 * returning them in one success response. The latch starts with one count per key. Only
 * "downloadCodeImg" is handled: the service supplies the code image, which is scaled,
 * JPEG-compressed and Base64-encoded into the result. The IO task waits on the latch for up to
 * three seconds and then reports whatever jsonData holds by then.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.android.ttcjpaysdk.base.ktextension.dp
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class XPaySkmGetPayeeCodeInfoMethod : XPaySkmBaseMethod() {

    /**
     * Shared by the IO task and the image callback. It is replaced on every call that has keys.
     */
    private var countDownLatch: CountDownLatch? = null

    override val name: String = "ttcjpay.skmGetPayeeCodeInfo"

    override fun callNative(context: Context, params: JSONObject, callback: IXPayBaseMethod.ICJPayXBridgeCallback) {
        super.callNative(context, params, callback)
        val jsonData = JSONObject()
        val keyList = params.optJSONArray("keyList")
        // An absent or empty keyList fails at once through fail2 and starts no background work.
        if (keyList !== null && keyList.length() > 0) {
            CJSkmLogger.i(TAG, "callNative: getPayeeCodeInfo by info key")
            CJPool.executeIO(Runnable {
                countDownLatch = CountDownLatch(keyList.length())
                // A key that matches no branch below never counts down. For example, with keyList
                // ["downloadCodeImg", "other"] the latch stays at 1, and the wait always runs the
                // full timeout.
                repeat(keyList.length()) { index ->
                    when (keyList.get(index)) {
                        "downloadCodeImg" -> {
                            CJSkmLogger.i(TAG, "getDownloadPayeeCodeImg start")
                            mSkmService.getDownloadPayeeCodeImg(object : PayeeSaveCodeImgCallback {
                                override fun onGetImgResult(codeImg: Bitmap?) {
                                    CJSkmLogger.i(TAG, "onGetImgResult: codeImg=$codeImg")
                                    // A null or recycled bitmap puts an empty string under the
                                    // key, and the latch is still counted down.
                                    val base64Img = if (codeImg !== null && !codeImg.isRecycled) {
                                        // The image is scaled to 168 by 252 dp and then compressed
                                        // at JPEG quality 80.
                                        val realCodeImg = Bitmap.createScaledBitmap(codeImg, 168.dp(), 252.dp(), true)
                                        val baos = ByteArrayOutputStream()
                                        realCodeImg.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                                        val bytes = baos.toByteArray()
                                        Base64.encodeToString(bytes, Base64.DEFAULT)
                                    } else {
                                        ""
                                    }
                                    CJSkmLogger.i(TAG, "onGetImgResult: base64Img.size=${base64Img.length}")
                                    jsonData.put("downloadCodeImg", base64Img)
                                    countDownLatch?.countDown()
                                }
                            })
                        }
                    }
                }
                // Wait at most 3 seconds for the requested infos before answering
                countDownLatch?.await(3000, TimeUnit.MILLISECONDS)
                CJSkmLogger.i(TAG, "callSuccess, jsonData=$jsonData")
                success2(jsonData)
            })
        } else {
            fail2("参数异常")
        }
    }

    companion object {
        private const val TAG = "XPaySkmGetPayeeCodeInfoMethod"
    }
}
