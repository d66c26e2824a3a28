/*
 * Handles the ttcjpay.securityLockSwitch bridge call, which either reads or changes the security
 * lock state. A get replies at once with the cached lock type and bio type. A set with on or off
 * starts an open or close flow through the lock managers, and that flow's callback later replies
 * through the base class, either with the same current-state payload or with a failure message.
 * Invalid parameters are rejected with a parameter error before any flow starts.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.jsb

import android.content.Context

import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.bytedance.ttcjpaysdk.code.common.securitylock.cache.SLBizCache
import com.bytedance.ttcjpaysdk.code.common.securitylock.callback.SLSwitchResultCallback
import com.bytedance.ttcjpaysdk.code.common.securitylock.logger.SLLogger
import com.bytedance.ttcjpaysdk.code.common.securitylock.manage.SLManageSource
import com.bytedance.ttcjpaysdk.code.common.securitylock.manage.SecurityLockCloseHelper
import com.bytedance.ttcjpaysdk.code.common.securitylock.manage.SecurityLockOpenManager
import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType
import com.bytedance.ttcjpaysdk.code.common.securitylock.utils.SLCommonUtils

import org.json.JSONObject

internal class XPaySecurityLockSwitchMethod : XPaySLBaseMethod() {

    /**
     * Only these values are accepted for action and, on set, for switch; anything else fails with
     * a parameter error.
     */
    private val actions = arrayOf("set", "get")
    private val switchValues = arrayOf("on", "off")

    override val name: String
        get() = "ttcjpay.securityLockSwitch"

    /**
     * Success payload shared by every path, holding the cached lock type's value and the bio type,
     * both read when the reply is built after a flow's callback fires rather than when the call
     * began.
     */
    private fun sendLockSwitchAndBioType() {
        val data = JSONObject().apply {
            put("lockType", SLBizCache.getLockType().value)
            put("bioType", SLCommonUtils.getBioType())
        }
        SLLogger.d("XPaySecurityLockSwitchMethod", "callbackLockSwitchAndBioType data: $data")
        sendSuccess(data)
    }

    override fun callNative(context: Context, params: JSONObject, callback: IXPayBaseMethod.ICJPayXBridgeCallback) {
        super.callNative(context, params, callback)
        // Missing keys default to empty strings, so an absent action fails the check below.
        val action = params.optString("action", "")
        val switch = params.optString("switch", "")
        val lockType = SLLockType.fromValue(params.optString("lockType", ""))
        if (action.isNullOrEmpty() || !actions.contains(action)) {
            sendFailure("参数异常")
            return
        }
        // Set needs switch on or off and a lockType of LOCK or BIO, while get ignores both fields;
        // for example set with switch toggle fails here, but get with no other fields passes.
        if (action == "set" && (!switchValues.contains(switch) || (lockType != SLLockType.LOCK && lockType != SLLockType.BIO))) {
            sendFailure("参数异常")
            return
        }
        when (action) {
            "set" -> {
                when (switch) {
                    "on" -> {
                        when (lockType) {
                            SLLockType.LOCK -> {
                                // JSB marks the flow as started from the bridge; the reply is sent
                                // from the callback, not from this method.
                                val manager = SecurityLockOpenManager(getContext(), SLManageSource.JSB)
                                manager.openSecurityLock(
                                    object : SLSwitchResultCallback {

                                        override fun onSuccess(lockType: SLLockType) {
                                            SLLogger.d("XPaySecurityLockSwitchMethod", "openSecurityLock lockType: $lockType success")
                                            sendLockSwitchAndBioType()
                                        }

                                        override fun onFail(retCode: String, msg: String) {
                                            SLLogger.d("XPaySecurityLockSwitchMethod", "openSecurityLock lockType: $lockType fail, retCode: $retCode, msg: $msg")
                                            sendFailure(msg)
                                        }
                                    }
                                )
                            }
                            SLLockType.BIO -> {
                                // The fingerprint flow starts only when the cached type is LOCK;
                                // for any other cached type no flow starts and the current state
                                // comes back as a success.
                                if (SLBizCache.getLockType() == SLLockType.LOCK) {
                                    // 当前未开启指纹，需要开启指纹
                                    val manager = SecurityLockOpenManager(getContext(), SLManageSource.JSB)
                                    manager.openSecurityLockFingerprint(
                                        object : SLSwitchResultCallback {

                                            override fun onSuccess(lockType: SLLockType) {
                                                SLLogger.d("XPaySecurityLockSwitchMethod", "openSecurityLockFingerprint lockType: $lockType success")
                                                sendLockSwitchAndBioType()
                                            }

                                            override fun onFail(retCode: String, msg: String) {
                                                SLLogger.d("XPaySecurityLockSwitchMethod", "openSecurityLockFingerprint lockType: $lockType fail, retCode: $retCode, msg: $msg")
                                                // Retcodes 103 and 104 are answered with the
                                                // current-state success payload rather than a
                                                // failure, so the page still learns the lock and bio
                                                // state; any other code forwards msg as a failure.
                                                if (retCode == "103" || retCode == "104") {
                                                    SLLogger.d("XPaySecurityLockSwitchMethod", "openSecurityLockFingerprint fail fp unavailable")
                                                    // FP不可用，返回开关和bioType
                                                    sendLockSwitchAndBioType()
                                                } else {
                                                    sendFailure(msg)
                                                }
                                            }
                                        }
                                    )
                                } else {
                                    SLLogger.i("XPaySecurityLockSwitchMethod", "openSecurityLockFingerprint BIO, unexpected case return")
                                    // 当前LockType非LOCK，直接返回开关和bioType
                                    sendLockSwitchAndBioType()
                                }
                            }
                            // set with "on" was checked above to carry LOCK or BIO
                            else -> Unit
                        }
                    }
                    "off" -> {
                        // Off uses one close flow for both LOCK and BIO and passes the requested
                        // type to the helper, which decides what to close.
                        val closeHelper = SecurityLockCloseHelper(getContext(), SLManageSource.JSB)
                        closeHelper.closeSecurityLock(
                            lockType,
                            object : SLSwitchResultCallback {
                            override fun onSuccess(lockType: SLLockType) {
                                SLLogger.d("XPaySecurityLockSwitchMethod", "closeSecurityLock lockType: $lockType success")
                                sendLockSwitchAndBioType()
                            }

                            override fun onFail(retCode: String, msg: String) {
                                SLLogger.d("XPaySecurityLockSwitchMethod", "closeSecurityLock lockType: $lockType fail, retCode: $retCode, msg: $msg")
                                sendFailure(msg)
                            }
                        })
                    }
                }
            }
            "get" -> {
                // Get starts no flow and replies immediately with the cached state.
                sendLockSwitchAndBioType()
            }
        }
    }
}
