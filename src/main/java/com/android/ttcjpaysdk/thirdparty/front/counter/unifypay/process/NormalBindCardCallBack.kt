/*
 * Turns bind-card service events into BindCardStatus results on the owning process's callback,
 * logging each event under the process tag. Entrance failure and cancellation map straight to
 * FAILED and CANCEL. A unified result is checked in a fixed order: bad code, then skipped
 * password, then need_pay on the combined or real asset, which decides whether a token is passed
 * along.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.memoryx.StringBuilderCache

import org.json.JSONObject

class NormalBindCardCallBack(
    private val process: CJUnifyPayBindCardProcess,
    private val tuple: CJUnifyPayMethodTuple?
) : INormalBindCardCallback {
    override fun isUnifyProcess(): Boolean {
        return true
    }

    override fun onEntranceResult(result: String) {
        CJLogger.i(
            process.tag,
            StringBuilderCache.release(StringBuilderCache.get().append("onEntranceResult result:").append(result))
        )
        // Only "0" reports failure, and any other entrance result leaves the flow running with no
        // callback.
        if (result == "0") {
            process.callback.onResult(CJUnifyPayBindCardProcess.BindCardStatus.FAILED)
        }
    }

    override fun onBindCardCancel(cancelReason: String?) {
        CJLogger.i(
            process.tag,
            StringBuilderCache.release(StringBuilderCache.get().append("onBindCardCancel cancelReason:").append(cancelReason))
        )
        process.callback.onResult(CJUnifyPayBindCardProcess.BindCardStatus.CANCEL)
    }

    override fun onUnifyBindCardResult(result: JSONObject?) {
        CJLogger.i(
            process.tag,
            StringBuilderCache.release(StringBuilderCache.get().append("onUnifyBindCardResult payParams:").append(result))
        )

        // A missing result or any code other than 1 is treated as cancel, not failure, since
        // optInt gives 0 when the key is absent.
        if (result == null || result.optInt("code") != 1) {
            process.callback.onResult(CJUnifyPayBindCardProcess.BindCardStatus.CANCEL)
            return
        }

        // The card is bound but password setup was cancelled, and because this check comes before
        // need_pay, no token is passed even when payment is needed.
        if (result.optString("is_cancel_set_password") == "1") {
            process.callback.onResult(
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED_BUT_ADD_PWD_FAILED,
                null,
                result
            )
            return
        }

        // For combined pay only the combine asset's need_pay counts: need_pay "1" there returns
        // the token, while "0" falls through to the final success without one.
        var needPayResult = false
        if (tuple?.isCombinePay() == true) {
            needPayResult = tuple.combineAssetInfo?.jump_info?.ext_map?.need_pay == "1"
        }

        if (needPayResult) {
            process.callback.onResult(
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED,
                result.optString("token"),
                result
            )
            return
        }

        if (tuple?.isCombinePay() != true) {
            // Non-combined pay reads need_pay from the real asset, and a null tuple also reaches
            // here, gets null and ends at the tokenless success.
            val needPay = tuple?.getRealAssetInfo()?.asset_extension_show_info?.jump_info?.ext_map?.need_pay
            if (needPay == "1") {
                process.callback.onResult(
                    CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED,
                    result.optString("token"),
                    result
                )
                return
            }
        }

        process.callback.onResult(CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED, null, result)
    }
}
