/*
 * Base for one pay type's view provider. Subclasses override the open texts, params and invokePay.
 * The base finds the byte-pay item and asset in the pay component and builds the invoke provider T
 * by reflection on first use. Views read the getters, and startPay routes to invokePay, whose
 * default does nothing. So onReady is never called unless a subclass overrides one of them.
 */
package com.android.ttcjpaysdk.integrated.counter.component.view.std

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.component.view.SelectFrom
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.android.ttcjpaysdk.integrated.counter.data.TypeItems
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * One pay type's part of the standard cashier's pay-type view: the texts the view shows for it, the
 * params its pay request carries, and the pay itself, through the invoke provider [T] (made from
 * the type argument). Defaults are the empty texts of a pay type without them.
 */
abstract class StdBasePayViewProvider<T : Any>(@JvmField val payComponentBean: PayComponentBean?) {

    /** What the view hears from the provider. */
    interface PayViewCallback {
        fun onSelect(from: SelectFrom)
    }

    @JvmField
    var callback: PayViewCallback? = null

    /** The context the view shows in; the pay does not start without one. */
    @JvmField
    var hostContext: Context? = CJPayHostInfo.applicationContext

    /**
     * Built once, on the first getInvokeProvider call. Only a class that extends
     * StdBasePayViewProvider directly, with a concrete class as its argument, gets its T. Deeper
     * subclasses, or arguments that are type variables or generic types, give null.
     */
    private val invokeProviderInstance: T? by lazy {
        @Suppress("UNCHECKED_CAST")
        val cls = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<T>
        // T needs an accessible no-argument constructor. A missing or throwing constructor is
        // swallowed and gives null.
        runCatching { cls?.getDeclaredConstructor()?.newInstance() }.getOrNull()
    }

    fun getInvokeProvider(): T? = invokeProviderInstance

    /** The byte-pay pay type of the component. */
    open val bytePayTypeItems: TypeItems?
        get() = payComponentBean?.pay_type_items?.find { it.ptcode == PayType.BYTEPAY.ptcode }

    /** Byte pay's asset, whose sub assets are the cards and balance. */
    val primaryAssetInfo: AssetInfoBean?
        get() = bytePayTypeItems?.paytype_item?.asset_info

    fun getAssetInfoBean(): AssetInfoBean? = primaryAssetInfo

    open val selectedAssetInfo: AssetInfoBean?
        get() = null

    open fun getCurrentTypeItems(): TypeItems? = null

    open fun getTradeAmount(): String = payComponentBean?.order_info?.trade_amount.orEmpty()

    open fun getConfirmText(): String = ""

    /**
     * Follows getConfirmText unless it is overridden itself, so overriding getConfirmText changes
     * both.
     */
    open val tradeConfirmButtonLabel: String
        get() = getConfirmText()

    /**
     * Follows getTradeAmount, which is the order's trade_amount, or "" when the bean or order is
     * null.
     */
    open val standardShowAmount: String
        get() = getTradeAmount()

    /** Text and icon url of the pay type's promotion. */
    open val promotionDesc: Pair<String, String>
        get() = "" to ""

    open val morePromotionClickListener: (() -> Unit)?
        get() = null

    /** The pay method's name and its second line. */
    open val payMethodDesc: Pair<String, String>
        get() = "" to ""

    /** Byte pay recommended on a third-party pay type: its text, button and click. */
    open fun getRecommendDyDesc(): String = ""

    open fun getRecommendDyBtnText(): String = ""

    open fun getRecommendDYClickListener(): (() -> Unit)? = null

    /** What the pay type reports about the selected asset. */
    open val assetInfoMap: Map<String, Any>
        get() = emptyMap()

    open val payParams: JSONObject
        get() = JSONObject()

    open fun getDynamicBizParams(): JSONObject = JSONObject()

    /** Starts the pay of this pay type with [params]; [onReady] gets the pay flow's answer. */
    open fun startPay(activity: Activity?, params: JSONObject?, onReady: (String) -> Unit) = invokePay(activity, params, onReady)

    /**
     * The default is a no-op: the pay does not start and onReady is not called.
     */
    open fun invokePay(activity: Activity?, bizParams: JSONObject?, onReady: ((String) -> Unit)) {}
}
