/*
 * Drives one NFC payment session: process checks the code and token, advertises the code over
 * Bluetooth when the adapter is enabled, then after a delay shows loading and binds the code,
 * starting status polling on success. Pay status also arrives by push: the listener registered at
 * construction parses PAY_STATUS_EVENT data and feeds it into the same polling object. The
 * released flag, set by release, turns a pending delayed bind into a no-op. Release also halts
 * polling, drops the BLE callback, unregisters the push listener and cancels every tracked
 * request.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc

import android.app.Activity
import android.bluetooth.BluetoothAdapter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.ttcjpaysdk.base.network.CancelAble
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.bytedance.ttcjpaysdk.code.common.util.TimeUse
import com.bytedance.ttcjpaysdk.code.fkm.location.FkmLocationManager
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.FkmPayStatusFrom
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusItem
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusModel
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bind.BindCodeWithRetryCallback
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bind.BindParam
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bind.NfcCodeBind
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth.AdvertiseIfBtEnabledCallback
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth.AdvertiseResultCallbackWrapper
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth.BlueToothHelper
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth.NfcPayBleManager
import com.bytedance.ttcjpaysdk.code.fkm.nfc.error.NfcPayErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.nfc.net.NfcPayRequester
import com.bytedance.ttcjpaysdk.code.fkm.nfc.polling.NfcPayCodePolling
import com.bytedance.ttcjpaysdk.code.fkm.nfc.view.INfcPayView
import com.bytedance.ttcjpaysdk.code.fkm.push.ByteSyncEvent
import com.bytedance.ttcjpaysdk.code.fkm.push.ByteSyncEventListener
import com.bytedance.ttcjpaysdk.code.fkm.push.FkmByteSyncEventCenter

import kotlin.jvm.internal.Ref

internal class NfcPayController(
    val nfcPayContext: NfcPayContext,
    val nfcPayView: INfcPayView
) {

    private val tag = "NfcPayController"

    val nfcPayData: NfcPayData = nfcPayContext.nfcPayData
    /**
     * Polling, BLE and binding helpers are built on first use; release calls getCodePolling, so it
     * creates the polling object even if process never reached it.
     */
    private val codePollingLazy = lazy { NfcPayCodePolling(nfcPayContext, nfcPayView) }
    private val bleManagerLazy = lazy { NfcPayBleManager(nfcPayContext) }
    private val nfcCodeBindLazy = lazy { NfcCodeBind(nfcPayContext) }

    private var payStatusListener: ByteSyncEventListener? = null

    /**
     * Set only by release; the delayed bind in process checks it, so a controller released before
     * the delay ends never shows loading or binds.
     */
    private var released = false

    private fun getBleManager(): NfcPayBleManager {
        return bleManagerLazy.value
    }

    fun getCodePolling(): NfcPayCodePolling {
        return codePollingLazy.value
    }

    init {
        // Locating runs on every onStart of the view's lifecycle; release does not remove this
        // observer.
        nfcPayView.registerLifecycleObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                FkmLogger.log(tag, "tryToLocate")
                FkmLocationManager.locate()
            }
        })

        // Registered at construction, so pushed statuses can reach polling before process runs or
        // binding succeeds; release unregisters it and nulls the field.
        payStatusListener = payStatusListener ?: object : ByteSyncEventListener {
            override fun onReceiverEvent(event: ByteSyncEvent) {
                FkmLogger.log(tag, "onReceiverEvent：$event")
                // The whole event JSON is parsed into PayStatusModel; if parsing yields null the
                // event is dropped.
                val payStatusModel = GsonUtil.fromJson(
                    event.data.toString(),
                    PayStatusModel::class.java
                )
                payStatusModel?.let {
                    // code_value is read separately from the same JSON; an absent key gives an
                    // empty string rather than null.
                    val codeValue = event.data.optString("code_value")
                    // Pushed statuses enter the same submitPayStatus path as polled ones, marked
                    // MSG_PUSH.
                    getCodePolling().submitPayStatus(
                        PayStatusItem(
                            codeValue = codeValue,
                            payStatusModel = it,
                            fromType = FkmPayStatusFrom.MSG_PUSH
                        )
                    )
                }
            }
        }.also {
            FkmLogger.log("NfcPayController", "did registerPayStatusEventListener")
            FkmByteSyncEventCenter.register("PAY_STATUS_EVENT", it)
        }
    }

    fun process() {
        FkmLogger.log(tag, "process: $nfcPayData")
        // Both code and token are required; if either is empty, PARAM_ERROR is shown and
        // Bluetooth, binding and polling are all skipped.
        if (nfcPayData.code.isEmpty() || nfcPayData.token.isEmpty()) {
            nfcPayView.showError(NfcPayErrorInfo.PARAM_ERROR)
            return
        }

        // 走广播：蓝牙可用时广播码 value
        val bleManager = getBleManager()
        // The activity is fetched up front because both permission branches below need it.
        val activity: Activity = nfcPayView.getActivity()
        val code = nfcPayData.code
        val notifyCallback = object : NfcPayBleManager.Callback {
            override fun onSuccess() {
                FkmLogger.log(
                    tag,
                    "notifyIotByBluetooth: success, code=${nfcPayData.code}"
                )
            }

            override fun onPermissionRequestFinished() {
                FkmLogger.log(tag, "notifyIotByBluetooth: onPermissionRequestFinished")
                nfcPayView.onBlePermissionFinished()
            }

            override fun onFail(errCode: String, errMsg: String) {
                FkmLogger.error(
                    tag,
                    "notifyIotByBluetooth: fail, errCode=$errCode, errMsg=$errMsg"
                )
            }
        }
        FkmLogger.log(bleManager.tag, "notifyIotSpitOutCode: code=$code")
        // The callback is stored on the manager rather than passed per call, so release can detach
        // it by setting it to null.
        bleManager.callback = notifyCallback
        val adapter: BluetoothAdapter? = BlueToothHelper.getBluetoothAdapter()
        // Advertising is attempted only when an adapter exists and is enabled;
        // AdvertiseIfBtEnabledCallback receives the code to broadcast once permission handling
        // finishes.
        if (adapter != null && adapter.isEnabled) {
            val resultCallbackWrapper = AdvertiseResultCallbackWrapper(bleManager)
            bleManager.requestPermission(
                activity,
                AdvertiseIfBtEnabledCallback(bleManager, code, resultCallbackWrapper)
            )
        } else {
            // With Bluetooth absent or off, permission is still requested, but no advertising
            // callback is supplied.
            bleManager.requestPermission(activity)
            notifyCallback.onFail()
            FkmLogger.log(bleManager.tag, "bt is disable")
        }

        // Binding is posted with a delay of 500 and does not wait for the Bluetooth outcome; the
        // two paths run independently.
        CJPool.postUIDelay({
            if (released) {
                return@postUIDelay
            }

            nfcPayView.showLoading()

            val bindCallback = object : NfcCodeBind.BindCodeCallback {
                override fun onBindSuccess() {
                    FkmLogger.log(tag, "bindCode: onSuccess")
                    // Polling starts for the code held in nfcPayData when success arrives, the
                    // same value that was bound through param.
                    getCodePolling().startPolling(nfcPayData.code)
                    // 主动发起查询一次
                    getCodePolling().checkStatus()
                }

                // On bind failure the error is shown and polling is never started.
                override fun onBindFail(errorInfo: NfcPayErrorInfo) {
                    FkmLogger.error(tag, "bindCode: fail, errCode=$errorInfo")
                    nfcPayView.showError(errorInfo)
                }
            }
            FkmLogger.log(tag, "bindCode: nfcPayData=$nfcPayData")
            // 绑定码，失败时重试
            val nfcCodeBind = nfcCodeBindLazy.value
            val param = BindParam(nfcPayData.code, nfcPayData.token)
            FkmLogger.log("FkmNfcCodeBind", "bindCodeWithRetry: $param")
            // The retry wrapper gets the start time, a mutable handled flag, the outer callback,
            // the param and the binder, so any retry or outcome handling lives there rather than
            // in this method.
            val startTime = TimeUse.now()
            // A mutable boolean holder starting false, shared by reference with the wrapper across
            // its calls.
            val handled = Ref.BooleanRef()
            nfcCodeBind.bindCode(
                param,
                BindCodeWithRetryCallback(startTime, handled, bindCallback, param, nfcCodeBind)
            )
        }, 500)
    }

    fun release() {
        FkmLogger.log(tag, "release: $this")
        // Set first so a delayed bind still queued in process returns early instead of showing
        // loading.
        released = true
        val codePolling = getCodePolling()
        FkmLogger.log("NfcPayCodePolling", "clear")
        // Polling is flagged as stopped first; then its handler messages, tasks, pending items,
        // background listener and ticker are cleared one by one.
        codePolling.isRunning.set(false)
        codePolling.getHandler().removeCallbacksAndMessages(null)
        codePolling.removeTasks()
        codePolling.pendingItems.clear()
        // The background listener is unregistered only if polling holds one.
        codePolling.appBackgroundListener?.let {
            codePolling.getEnvService().unRegisterAppBackgroundListener(it)
        }
        codePolling.getTicker().stop()
        // Nulling the callback keeps later BLE results, such as permission completion, from
        // reaching the view.
        getBleManager().callback = null
        FkmLogger.log(tag, "unregisterPayStatusEventListener")
        // Unregistering and then nulling the field makes a second release skip this step.
        payStatusListener?.let {
            FkmByteSyncEventCenter.unregister("PAY_STATUS_EVENT", it)
            payStatusListener = null
        }
        val requester: NfcPayRequester = nfcPayContext.requester
        FkmLogger.log("NfcPayRequester", "cancel")
        // Each tracked request is cancelled, then the list is emptied so a later release finds
        // nothing to cancel.
        for (request in requester.requests) {
            (request as CancelAble).cancel()
        }
        requester.requests.clear()
    }
}
