/*
 * Tracks the pay-and-X operation that the render info offers and renders its card on the home
 * page. showLoadingView runs from the constructor and again for each new render info: it clears
 * both containers, seeds the ticked set and initialChosen from the operation's choose flag, then
 * builds a CJUnifyHighRecView and adds it only if the card made itself visible. The card's
 * checkbox writes back through setOperationChecked and the callback, so isOperationSelected,
 * isOperationChanged and toMktParams follow the user's tick. The ext getters parse the operation's
 * exts JSON again on each call.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.thirdparty.data.CJPayPayAndXShowParams
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyHighRecView
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import org.json.JSONObject

/**
 * The operations offered with the payment (e.g. "pay and sign"): which the user ticked, sent with
 * the trade confirm.
 */
class CJUnifyPayOperationManager {
    /**
     * Insertion-ordered, so optionList keeps the order of ticking, and ticking the same id twice
     * stores it once.
     */
    private val selected = LinkedHashSet<String>()
    /**
     * Changed only through setRecommendChooseStatus; the card's tick does not update it.
     */
    private var recommendChosen: Boolean? = null

    /** Ticks or unticks operation [id]. */
    fun setOperationChecked(id: String, checked: Boolean) {
        if (checked) selected.add(id) else selected.remove(id)
    }

    /** The user's choice on the recommended operation; null when none was recommended. */
    fun setRecommendChooseStatus(chosen: Boolean?) {
        recommendChosen = chosen
    }

    fun optionList(): List<String> = selected.toList()

    fun recommendChooseStatus(): Boolean? = recommendChosen

    /** What the home page does when the user acts on the pay-and-X operation. */
    interface OperationCallback {
        /** [optionType] was ticked ([choose]) or unticked. */
        fun onPayAndXChange(optionType: String, choose: Boolean)

        fun onReportEvent(ability: String, eventName: String, extraParams: Map<String, String>)

        fun onTupleSelected(method: CJUnifyPayMethodTuple)
    }

    /**
     * Set once by the constructor before its first showLoadingView call; of these fields, only
     * renderInfo changes with each render.
     */
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var topContainer: ViewGroup? = null
    private var renderInfo: UnifyCashierRenderInfo? = null
    private var methodGetter: (() -> CJUnifyPayMethodTuple?)? = null
    private var optionShowInfoStorage: OptionShowInfoStorage? = null
    private var callback: OperationCallback? = null
    /** The operation card that shows; null when none does. */
    private var highRecView: CJUnifyHighRecView? = null
    /** Whether the operation was ticked when the page rendered it; null before. */
    private var initialChosen: Boolean? = null

    /**
     * The home page's operation area: the render info's pay-and-X operation, shown as the pay-and-X
     * card above the methods ([xRecTopView]) when the render info places it "top", else in
     * [container] (the bottom container stays for the easy styles).
     */
    constructor(
        activity: Activity,
        xRecTopView: ViewGroup,
        container: ViewGroup,
        bottomContainer: ViewGroup,
        renderInfo: UnifyCashierRenderInfo?,
        methodGetter: () -> CJUnifyPayMethodTuple?,
        optionShowInfoStorage: OptionShowInfoStorage,
        callback: OperationCallback,
        adapterProxy: CJUnifyPayAdapterProxy?,
    ) {
        this.activity = activity
        this.container = container
        this.topContainer = xRecTopView
        this.methodGetter = methodGetter
        this.optionShowInfoStorage = optionShowInfoStorage
        this.callback = callback
        // The first render gets a null state, which counts as not verifying, so the card's parent
        // shows whenever a card was built.
        showLoadingView(null, renderInfo)
    }

    /**
     * Read from the current renderInfo on every access; an operation with an empty show_type
     * counts as no operation.
     */
    private val payAndX: CJPayPayAndXShowParams?
        get() = renderInfo?.pay_and_x_show_info?.takeIf { it.show_type.isNotEmpty() }

    /**
     * Parsed on every access; missing or malformed exts give an empty object, so every field
     * getter below returns null.
     */
    private val exts: JSONObject
        get() = runCatching { JSONObject(payAndX?.exts.orEmpty()) }.getOrDefault(JSONObject())

    /** The render info offers a pay-and-X operation. */
    fun hasOperation(): Boolean = payAndX != null

    /**
     * True only when an operation exists and its option_type is in the ticked set.
     */
    fun isOperationSelected(): Boolean = payAndX?.let { selected.contains(it.option_type) } == true

    fun getOperationId(): String? = payAndX?.option_type

    fun getOperationInfo(): String? = payAndX?.exts

    /** The user changed the tick the operation was rendered with. */
    fun isOperationChanged(): Boolean = initialChosen != null && initialChosen != isOperationSelected()

    fun getRecommendType(): String = payAndX?.show_type.orEmpty()

    /**
     * Null when there is no operation; otherwise the current tick.
     */
    fun isChooseRecommendInfo(): Boolean? = if (hasOperation()) isOperationSelected() else null

    fun isShowRecommendInfo(): Boolean = highRecView != null

    fun isNeedPayXInfo(): Boolean = hasOperation()

    /**
     * optString gives an empty string for a missing key and ifEmpty turns that into null, so a key
     * present with an empty value also gives null; the getters below work the same way.
     */
    fun getTradeConfirmResponseHideFields(): String? = exts.optString("trade_confirm_response_hide_fields").ifEmpty { null }

    fun getTradeUpdateRequestBizFields(): String? = exts.optString("trade_update_request_biz_fields").ifEmpty { null }

    fun getTemplateBizFields(): String? = exts.optString("template_biz_fields").ifEmpty { null }

    fun getResConfirmBizParams(): String? = exts.optString("res_confirm_biz_params").ifEmpty { null }

    fun getTunnelBizFields(): String? = exts.optString("tunnel_biz_fields").ifEmpty { null }

    /** The card shows in every state but the verify state, where the pre-verify takes the page. */
    fun onHomepageStateChanged(state: UnifyPayHomepageState?) {
        // The card's parent is hidden in VERIFY_STATE or when no card exists; the parent is
        // whichever container showLoadingView added the card to.
        val visibility = if (highRecView != null && state != UnifyPayHomepageState.VERIFY_STATE) View.VISIBLE else View.GONE
        (highRecView?.parent as? ViewGroup)?.visibility = visibility
    }

    /** The shown card is bound again, not rebuilt: it keeps the user's tick and takes the new method's texts. */
    fun onMethodChanged(tuple: CJUnifyPayMethodTuple?) {
        highRecView?.bindCashierRenderInfo(renderInfo)
    }

    /** Renders the operation of [renderInfo] (a new pre-trade answer) for [state]. */
    fun showLoadingView(state: UnifyPayHomepageState?, renderInfo: UnifyCashierRenderInfo?) {
        this.renderInfo = renderInfo
        // Without a container nothing is cleared or drawn, although renderInfo has already been
        // replaced.
        val target = container ?: return
        // Both containers are emptied and hidden first, so a render that builds no card leaves
        // nothing stale behind.
        listOfNotNull(target, topContainer).forEach {
            it.removeAllViews()
            it.visibility = View.GONE
        }
        highRecView = null
        val op = payAndX ?: return
        // Each render resets the tick to the server's choose flag, which replaces any earlier tick
        // the user made on this option.
        if (op.choose) selected.add(op.option_type) else selected.remove(op.option_type)
        // The baseline for isOperationChanged: for example, choose true followed by the user
        // unticking makes isOperationChanged true.
        initialChosen = op.choose
        val context = activity ?: return
        val card = CJUnifyHighRecView(context, null).apply {
            viewConfig.optionShowInfoCallback = { optionShowInfoStorage }
            viewConfig.paymentMethodCallback = { methodGetter?.invoke() }
            bindCashierRenderInfo(renderInfo)
        }
        // bindCashierRenderInfo decides the card's visibility; a card that stays hidden is
        // dropped, so highRecView stays null and isShowRecommendInfo returns false.
        if (card.visibility == View.VISIBLE) {
            card.callback = object : CJUnifyHighRecView.Callback {
                override fun onTextClick(text: String) {
                    // Each text click is reported with the operation's params as they stand at
                    // click time.
                    callback?.onReportEvent("click_pay_x_rec", text, toMktParams())
                }

                override fun onCheckChanged(isChecked: Boolean) {
                    // The tick is stored before the page is told, so the page can already read
                    // isOperationSelected inside its callback.
                    setOperationChecked(op.option_type, isChecked)
                    callback?.onPayAndXChange(op.option_type, isChecked)
                }
            }
            // The top container is used only when the position map says "top" and a top container
            // exists; otherwise the card goes into the main container.
            val parent = if (renderInfo?.cashdesk_show_conf?.component_show_position_map?.pay_and_x == "top") topContainer ?: target else target
            parent.addView(card)
            highRecView = card
        }
        // The state given to this render decides the visibility of the parent, which was hidden
        // above.
        onHomepageStateChanged(state)
    }

    /** The operation's params for the page events. */
    fun toMktParams(): Map<String, String> = mapOf(
        "pay_x_type" to payAndX?.type.orEmpty(),
        "pay_x_show_type" to getRecommendType(),
        "pay_x_rec_status" to if (isOperationSelected()) "1" else "0",
    )
}
