/*
 * Owns the home page's method selection and its two views: the expanded rows in scrollContainer
 * and the folded selected row in selectMethodView. renderMethodList stores the params and picks
 * the selection. buildRows and refreshSelectedMethodUI redraw from params and methodTuple, so
 * every change of selection calls both. Row taps go through onRowClick, which records
 * clickMParams, selects the asset and then notifies paymentMethodCallback; isSwitching, set by the
 * page, blocks taps on both views. The getters derive event params from the stored params' render
 * info and never touch the views.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.contract.CJUnifyPayMethodParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import org.json.JSONArray

/**
 * The home page's pay methods: the expanded list of the assets (one row each, in
 * [scrollContainer]) and, folded, the row of the selected method (in [selectMethodView]). A tap
 * on an enabled asset selects it and tells [paymentMethodCallback]; the folded row opens the list.
 */
class CJUnifyPayHomePageMethodModule(
    private val activity: Activity,
    private val scrollContainer: ViewGroup,
    private val selectMethodView: ViewGroup,
    private val optionShowInfoStorage: OptionShowInfoStorage,
    private val useRoundCheckbox: Boolean,
    private val paymentMethodCallback: PaymentMethodCallback,
    private val pageParams: CJUnifyPayMethodParams,
    private val globalDataKey: Long,
) {
    /** What the page does when the user acts on the method list. */
    interface PaymentMethodCallback {
        fun onMethodSelected(tuple: CJUnifyPayMethodTuple)

        /** The folded row was tapped: the page goes back to the list. */
        fun openMethodList()
    }

    private var params: CJUnifyPayMethodModuleParams? = null

    /** The selected method; null before the list is rendered or when no asset can pay. */
    var methodTuple: CJUnifyPayMethodTuple? = null
        private set

    /** Set while the page switches state; a tap in between is ignored. */
    var isSwitching = false

    /** The event params of the last method the user tapped. */
    var clickMParams: Map<String, String>? = null
        private set

    /** Builds the list of [params] and selects its method (else the first enabled asset). */
    fun renderMethodList(params: CJUnifyPayMethodModuleParams) {
        this.params = params
        // A tuple given in params wins; otherwise the first enabled sub asset is chosen. For
        // example, assets [A disabled, B enabled, C enabled] select B. When no asset is enabled,
        // methodTuple becomes null and the folded row stays empty.
        methodTuple = params.methodTuple ?: getDisplayAssetList(params.renderInfo?.asset_info, null)
            .firstOrNull { it.isEnable() }?.let { CJUnifyPayMethodTuple(it) }
        buildRows()
    }

    /**
     * Rebuilds the rows from the current params and selection before the list takes the place of
     * the folded row.
     */
    fun showMethodList(scene: CJUnifyMethodListScene?) {
        buildRows()
        scrollContainer.visibility = View.VISIBLE
        selectMethodView.visibility = View.GONE
    }

    fun hideMethodList() {
        // The folded row is refreshed before it is shown, so it reflects a selection made while
        // the list was open.
        refreshSelectedMethodUI()
        scrollContainer.visibility = View.GONE
        selectMethodView.visibility = View.VISIBLE
    }

    /**
     * A null tuple clears the selection: the folded row empties and no row is highlighted.
     */
    fun selectTuple(tuple: CJUnifyPayMethodTuple?) {
        methodTuple = tuple
        refreshSelectedMethodUI()
        buildRows()
    }

    /** Selects [tuple] in place of [target] (the method it replaces). */
    fun switchMethod(target: CJUnifyPayMethodTuple?, tuple: CJUnifyPayMethodTuple, animate: Boolean, onEnd: (() -> Unit)?) {
        // The switch completes synchronously: the new tuple is selected and both views are
        // redrawn, then onEnd runs before this returns.
        selectTuple(tuple)
        onEnd?.invoke()
    }

    /** Shows the selected method in the folded row. */
    fun refreshSelectedMethodUI() {
        selectMethodView.removeAllViews()
        // With no selection nothing is added, so the folded row stays empty.
        val tuple = methodTuple ?: return
        // The folded row shows the paying asset (the chosen sub asset if there is one) with the
        // selected background.
        selectMethodView.addView(row(tuple.getRealAssetInfo(), true).apply {
            // isSwitching is checked when the tap happens, not when the row was built.
            setOnClickListener { if (!isSwitching) paymentMethodCallback.openMethodList() }
        })
    }

    /** The assets the list shows: the sub assets of [assetInfo] (all of them; [filter] narrows them). */
    fun getDisplayAssetList(assetInfo: AssetInfoBean?, filter: ((AssetInfoBean) -> Boolean)?): List<AssetInfoBean> =
        assetInfo?.sub_asset_info_list.orEmpty().filter { filter?.invoke(it) ?: true }

    /** The unique symbols of the assets the expanded list shows; [onUnfold] runs when there is one. */
    fun getUnfoldAssetList(assetInfo: AssetInfoBean?, onUnfold: () -> Unit): JSONArray {
        val list = getDisplayAssetList(assetInfo, null)
        // onUnfold runs at most once per call, before the array is filled, and does not run at all
        // for an empty list.
        if (list.isNotEmpty()) onUnfold.invoke()
        // The symbols keep display order, and duplicates are kept as they come.
        return JSONArray().apply { list.forEach { put(it.asset_meta_info.getUniqueSymbol()) } }
    }

    /** The recommended (first shown) asset as the page events name it. */
    fun getRecommendParams(): Map<String, String> {
        // Returns an empty map when no params were rendered yet or the displayed list is empty.
        val first = getDisplayAssetList(params?.renderInfo?.asset_info, null).firstOrNull() ?: return emptyMap()
        return mapOf("recommend_method" to first.asset_meta_info.asset_type)
    }

    /** The list's state for the page impression. */
    fun getMonitorMParams(): Map<String, String> = mapOf(
        "method_count" to getDisplayAssetList(params?.renderInfo?.asset_info, null).size.toString(),
        "is_round_checkbox" to if (useRoundCheckbox) "1" else "0",
    )

    private fun buildRows() {
        scrollContainer.removeAllViews()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Rows follow display order. A row is highlighted when its unique symbol equals that of
        // the selected paying asset, so a list rebuilt from new render info keeps the highlight on
        // an asset with an equal symbol.
        getDisplayAssetList(params?.renderInfo?.asset_info, null).forEach { asset ->
            val selected = methodTuple?.getRealAssetInfo()?.asset_meta_info?.getUniqueSymbol() == asset.asset_meta_info.getUniqueSymbol()
            list.addView(row(asset, selected).apply {
                // The row's enabled flag mirrors the asset, and onRowClick checks the asset again
                // on each tap.
                isEnabled = asset.isEnable()
                setOnClickListener { onRowClick(asset) }
            })
        }
        scrollContainer.addView(list)
    }

    private fun onRowClick(asset: AssetInfoBean) {
        // A tap during a state switch, or on a disabled asset, is dropped without a message,
        // unlike the front home page.
        if (isSwitching || !asset.isEnable()) return
        val tuple = CJUnifyPayMethodTuple(asset)
        // is_expand reflects the page's state at the moment of the tap, as reported by pageParams.
        clickMParams = mapOf("method" to asset.asset_meta_info.asset_type, "is_expand" to if (pageParams.isExpandState()) "1" else "0")
        // The views are redrawn before the page is notified, so the callback already sees the new
        // methodTuple.
        selectTuple(tuple)
        paymentMethodCallback.onMethodSelected(tuple)
    }

    private fun row(asset: AssetInfoBean, selected: Boolean): TextView = TextView(activity).apply {
        val option = optionShowInfoStorage.getDescText(asset.asset_extension_show_info.option_show_info_list)
        // Empty parts are dropped before the join with two spaces; for example, the title "Card",
        // an empty subtitle and the option "Fast" give "Card  Fast".
        text = listOf(asset.asset_basic_show_info.title, asset.getSubTitle(), option.orEmpty())
            .filter { it.isNotEmpty() }.joinToString("  ")
        setPadding(32, 24, 32, 24)
        setTextColor(if (asset.isEnable()) Color.parseColor("#FF161823") else Color.parseColor("#FF999999"))
        // Only the selected row gets the tinted background; every other row is white.
        setBackgroundColor(if (selected) Color.parseColor("#FFF0F5FF") else Color.WHITE)
    }
}
