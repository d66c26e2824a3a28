/*
 * Runs the security lock's open and close flows. Each flow first checks the user, either with the
 * payment password through SLPasswordDialog and SLRequester or with a fingerprint. It then asks
 * the server to set the switch to the target lock type with the matching verify type. On success,
 * the lock type from the server's answer is cached in SLBizCache before the callback hears it.
 * Every failure, local or remote, reaches the same SLSwitchResultCallback.onFail.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.manage

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.bytedance.ttcjpaysdk.code.common.securitylock.cache.SLBizCache
import com.bytedance.ttcjpaysdk.code.common.securitylock.callback.SLSwitchResultCallback
import com.bytedance.ttcjpaysdk.code.common.securitylock.logger.SLLogger
import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType
import com.bytedance.ttcjpaysdk.code.common.securitylock.net.SLRequester
import com.bytedance.ttcjpaysdk.code.common.securitylock.utils.SLCommonUtils
import org.json.JSONObject

/** Failure codes of the lock flows; 103 and 104 mean the fingerprint can't be used. */
object SLErrorCode {
    /**
     * Local codes for failures decided on the device; server codes reach onFail unchanged.
     */
    const val NO_ACTIVITY = "100"
    const val CANCEL = "101"
    const val PWD_EMPTY = "102"
    const val FP_NO_HARDWARE = "103"
    const val FP_NOT_ENROLLED = "104"
    const val FP_FAILED = "105"
}

/** Shared steps: ask for the password and check it, then set the server's switch and cache its answer. */
internal abstract class SLSwitchFlow(val context: Context, val source: SLManageSource) {
    /**
     * Uses the given context when it is an activity, and otherwise the currently shown activity,
     * because the password dialog needs one.
     */
    protected fun activity(): Activity? = context as? Activity ?: CJPayActivityManager.currentActivity()

    protected fun verifyPasswordThen(callback: SLSwitchResultCallback, onVerified: () -> Unit) {
        // Without any activity, the flow ends with 100 before a dialog is built.
        val activity = activity() ?: return callback.onFail(SLErrorCode.NO_ACTIVITY, "no page to ask for the password")
        SLPasswordDialog.show(activity, onInput = { pwd ->
            if (pwd.isEmpty()) return@show callback.onFail(SLErrorCode.PWD_EMPTY, "password empty")
            SLRequester.verifyPassword(pwd, source.value, object : SLRequester.Callback {
                override fun onResult(code: String, msg: String, data: JSONObject) {
                    SLLogger.i("SwitchFlow", "verifyPassword code=$code")
                    // Only CODE_PWD_SUCCESS moves on to the switch; any other answer code ends the
                    // flow with that code.
                    if (code == SLRequester.CODE_PWD_SUCCESS) onVerified() else callback.onFail(code, msg)
                }

                override fun onFail(code: String, msg: String) = callback.onFail(code, msg)
            })
        }, onCancel = { callback.onFail(SLErrorCode.CANCEL, "cancel") })
    }

    protected fun setSwitch(target: SLLockType, verifyType: String, callback: SLSwitchResultCallback) {
        SLRequester.setSwitch(target.value, verifyType, source.value, object : SLRequester.Callback {
            override fun onResult(code: String, msg: String, data: JSONObject) {
                SLLogger.i("SwitchFlow", "setSwitch $target code=$code")
                if (code != SLRequester.CODE_SWITCH_SUCCESS) return callback.onFail(code, msg)
                // The cached type comes from the answer's lock_type, not from target, so the cache
                // follows what the server actually set.
                val lockType = SLLockType.fromValue(data.optString("lock_type"))
                // The type is cached before onSuccess, so a callback that reads SLBizCache sees
                // the new state.
                SLBizCache.setLockType(lockType)
                callback.onSuccess(lockType)
            }

            override fun onFail(code: String, msg: String) = callback.onFail(code, msg)
        })
    }
}

/** Opens the lock: by the payment password (LOCK), or adds the fingerprint to it (BIO). */
internal class SecurityLockOpenManager(context: Context, source: SLManageSource) : SLSwitchFlow(context, source) {
    fun openSecurityLock(callback: SLSwitchResultCallback) =
        verifyPasswordThen(callback) { setSwitch(SLLockType.LOCK, "pwd", callback) }

    @Suppress("DEPRECATION")
    fun openSecurityLockFingerprint(callback: SLSwitchResultCallback) {
        val manager = SLCommonUtils.getFingerprintManager(context)
        // No manager or no sensor gives 103, and a sensor with no enrolled fingerprints gives 104.
        if (manager == null || !manager.isHardwareDetected) {
            return callback.onFail(SLErrorCode.FP_NO_HARDWARE, "no fingerprint sensor")
        }
        if (!manager.hasEnrolledFingerprints()) {
            return callback.onFail(SLErrorCode.FP_NOT_ENROLLED, "no fingerprint enrolled")
        }
        val signal = CancellationSignal()
        // Passes no crypto object, flags 0 and a null handler, so callbacks arrive on the main
        // looper. A non-matching finger doesn't end the flow; only success or an error does.
        manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                setSwitch(SLLockType.BIO, "bio", callback)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                callback.onFail(SLErrorCode.FP_FAILED, errString?.toString().orEmpty())
            }
        }, null)
    }
}

/** Closes the lock after the payment password: closing BIO goes back to LOCK, closing LOCK to CLOSED. */
internal class SecurityLockCloseHelper(context: Context, source: SLManageSource) : SLSwitchFlow(context, source) {
    fun closeSecurityLock(lockType: SLLockType, callback: SLSwitchResultCallback) {
        // Closing BIO keeps the password lock, while closing any other type, including LOCK, asks
        // for CLOSED.
        val target = if (lockType == SLLockType.BIO) SLLockType.LOCK else SLLockType.CLOSED
        verifyPasswordThen(callback) { setSwitch(target, "pwd", callback) }
    }
}
