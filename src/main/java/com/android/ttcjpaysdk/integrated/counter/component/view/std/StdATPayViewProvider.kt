/*
 * Builds the texts and click actions that the standard checkout view shows for one pay type,
 * reading them from payComponentBean and its asset info. Most texts depend on getCurrentTypeItems:
 * a non-blank mark on the matching item takes priority and hides the recommend banner text.
 * Otherwise banner or voucher texts are shown. Clicks leave through viewCallback for pay-type
 * selection or callback for more promotions, and invokePay hands off to the invoke provider.
 */
package com.android.ttcjpaysdk.integrated.counter.component.view.std

import android.app.Activity
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.component.config.std.StdDyPayTypeConfig
import com.android.ttcjpaysdk.integrated.counter.component.invoke.ATPayInvokeProvider
import com.android.ttcjpaysdk.integrated.counter.component.view.SelectFrom
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.android.ttcjpaysdk.integrated.counter.data.TypeItems
import org.json.JSONObject

class StdATPayViewProvider(payComponentBean: PayComponentBean?, @JvmField val payType: PayType) : StdBasePayViewProvider<ATPayInvokeProvider>(payComponentBean) {

    override fun getDynamicBizParams(): JSONObject {
        return super.getDynamicBizParams()
    }
    override val payParams: JSONObject get() {
        return super.payParams
    }

    /**
     * Uses the banner button only when its action is "select_asset" and ext_map.index parses as an
     * int. For example, "2" selects a config with index 2 and source 0. A non-numeric index falls
     * back to the config built from the bean. If that config is null, or viewCallback is unset,
     * the click does nothing.
     */
    override fun getRecommendDYClickListener(): (() -> Unit) = { ->
        val jumpInfoBean = getAssetInfoBean()?.asset_primary_show_info?.asset_home_page_banner?.btn_jump_info

        val index = jumpInfoBean?.takeIf { it.action == "select_asset" }
            ?.let { it.ext_map.index.toIntOrNull() }

        if (index != null) {
            this.viewCallback?.onPayTypeConfigSelected(
                StdDyPayTypeConfig().apply {
                    source = 0
                    this.index = index
                    this.fromAsset = false
                }
            )
        } else {
            val config = StdDyPayTypeConfig.fromPayComponentBean(payComponentBean)
            if (config != null) {
                this.viewCallback?.onPayTypeConfigSelected(config)
            }
        }
    }

    /**
     * Returns an empty string when the order or its amount is missing.
     */
    override fun getTradeAmount(): String = this.payComponentBean?.order_info?.trade_amount ?: ""

    override val payMethodDesc: Pair<String, String> get() {
        // The second element of the pair is always empty.
        return (this.getCurrentTypeItems()?.title
            ?: "") to ""
    }

    // The item matching this provider's pay type; never matched for BYTEPAY
    override fun getCurrentTypeItems(): TypeItems? {
        return payComponentBean?.pay_type_items?.firstOrNull {
            it.ptcode == payType.ptcode && payType != PayType.BYTEPAY
        }
    }

    override val morePromotionClickListener: (() -> Unit)? get() {
        val mark = getCurrentTypeItems()?.mark ?: ""
        // This is the same condition that makes promotionDesc fall to its else branch, so the
        // clickable "more" text and its listener appear together.
        if (mark.isBlank() && getRecommendDyDesc().isBlank() && getAssetInfoBean()?.showMoreDiscount() == true) {
            return { this.callback?.onSelect(SelectFrom.MORE_PROMOTION) }
        }
        return null
    }
    override fun getRecommendDyDesc(): String {
        val mark = getCurrentTypeItems()?.mark ?: ""
        if (mark.isBlank()) {
            return getAssetInfoBean()?.asset_primary_show_info?.asset_home_page_banner
                ?.banner_text ?: ""
        }
        return ""
    }
    override val promotionDesc: Pair<String, String> get() {
        // The mark wins first. Next comes an empty text when banner text is shown or more discount
        // is off. Only then the voucher text, with a fixed fallback when it is empty.
        val promotionDesc = when {
            (getCurrentTypeItems()?.mark ?: "").isNotBlank() -> {
                getCurrentTypeItems()?.mark ?: ""
            }
            getRecommendDyDesc().isNotBlank() || getAssetInfoBean()?.showMoreDiscount() != true -> {
                ""
            }
            else -> {
                getAssetInfoBean()?.asset_primary_show_info?.home_page_voucher?.voucher_text
                    ?.takeIf { it.isNotEmpty() } ?: "更多优惠"
            }
        }
        return promotionDesc to ""
    }

    override fun getRecommendDyBtnText(): String {
        val mark = getCurrentTypeItems()?.mark ?: ""
        if (mark.isBlank()) {
            // Only the first show_info entry is read, and only when the mark is blank; otherwise
            // the fixed default is returned.
            val showInfo = getAssetInfoBean()?.asset_primary_show_info?.asset_home_page_banner?.btn_jump_info?.show_info
            val text = showInfo?.firstOrNull()?.text
            if (text?.isNotBlank() == true) {
                return text
            }
        }
        return "立即使用"
    }

    override fun getConfirmText(): String {
        return "确认支付"
    }

    override fun invokePay(activity: Activity?, bizParams: JSONObject?, onReady: ((String) -> Unit)) {
        // Nothing happens when getInvokeProvider returns null.
        getInvokeProvider()?.invoke(activity, bizParams, payComponentBean, payType)
    }

    /**
     * Null until set by the owner.
     */
    @JvmField
    var viewCallback: IATViewCallback? = null

    interface IATViewCallback {
        fun onPayTypeConfigSelected(config: StdDyPayTypeConfig)
    }
}
