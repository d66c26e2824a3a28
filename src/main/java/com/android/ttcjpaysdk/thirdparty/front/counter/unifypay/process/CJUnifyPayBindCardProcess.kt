/*
 * Starts an independent bind-card flow from the unified pay counter and hands the outcome to a
 * caller-supplied CallBack. startBindCard stores the method tuple and process info, builds the
 * request bean and launches the bind-card service. NormalBindCardCallBack then reads this object's
 * tag, callback and tuple to turn service events into a BindCardStatus.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CJOptionShowInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

import org.json.JSONObject

class CJUnifyPayBindCardProcess(
    val activity: Activity,
    val hostInfo: CJPayHostInfo?,
    val callback: CallBack
) :
    CJUnifyPayBaseProcess() {

    /**
     * token and payParams default to null, and only some success paths fill them.
     */
    interface CallBack {
        fun onResult(status: BindCardStatus, token: String? = null, payParams: JSONObject? = null)
    }

    val tag = "UnifyPayNewCardProcess"
    /**
     * Set on each startBindCard call and overwritten by the next.
     */
    var methodTuple: CJUnifyPayMethodTuple? = null
    var processInfo: CJPayProcessInfo? = null

    /**
     * Opens the bind-card flow for [tuple] (or [asset]) with the asset's bind-card params; the
     * result comes back through NormalBindCardCallBack. With no bind-card service it fails at once.
     */
    fun startBindCard(tuple: CJUnifyPayMethodTuple?, processInfo: CJPayProcessInfo?, optionShowInfoList: List<CJOptionShowInfo>?, asset: AssetInfoBean?, extra: JSONObject?) {
        methodTuple = tuple
        this.processInfo = processInfo
        val service = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
            ?: return callback.onResult(BindCardStatus.FAILED)
        // An explicit asset takes precedence over the tuple's real asset, and if neither yields
        // jump info, bindCardInfo falls back to an empty string.
        val jumpInfo = (asset ?: tuple?.getRealAssetInfo())?.asset_extension_show_info?.jump_info
        val bean = NormalBindCardBean().apply {
            type = ICJPayNormalBindCardService.SourceType.Pay
            bizType = ICJPayNormalBindCardService.BizType.Integrated
            hostInfoJSON = CJPayHostInfo.toJson(hostInfo)
            bindCardInfo = jumpInfo?.param?.bind_card_info ?: ""
            // A missing process info is sent as an empty JSON object rather than left out.
            setProcessInfo(processInfo?.toJson() ?: JSONObject())
            exts = extra?.toString()
            setFront(true)
        }
        isRunning = true
        // The callback gets this process and the same tuple, which it later checks for combined
        // pay and need_pay.
        service.startBindCardProcess(activity, ICJPayNormalBindCardService.BindCardType.TYPE_INDEPENDENT, bean, NormalBindCardCallBack(this, tuple))
    }

    /**
     * status holds the lowercase string form of each outcome.
     */
    enum class BindCardStatus(val status: String) {
        SUCCEED("succeed"),
        FAILED("failed"),
        CANCEL("cancel"),
        SUCCEED_BUT_ADD_PWD_FAILED("succeed_but_add_pwd_failed")
    }
}
