/*
 * Renders the front home page into a given container from the render info and reports taps back to
 * the owning page. renderFrontHomePage stores the render info, rebuilds the container with one
 * text row per sub asset, and then asks the callback to cache track info; updateRenderInfo only
 * renders again. A tap selects an asset only when it is enabled, and it records the asset in
 * methodTuple before calling onMethodSelected, so getTrackInfo can read it. getEventParams and
 * getTrackInfo are derived from the last rendered render info and the last selection.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/**
 * The front home page: the page the cashier opens on when the render info asks for it
 * (cashdesk_show_conf "front"). It lists the assets as pay buttons; a tap on an enabled one pays
 * with it through [callback], a disabled one shows its reason.
 */
class CJUnifyPayFrontHomePageUIModule(
    private val activity: Activity,
    private val container: ViewGroup,
    private val callback: BottomAreaCallback,
) {
    /**
     * Implemented by the owning page: the module calls cacheTrackInfo after each render, onMessage
     * for a tap on a disabled asset and onMethodSelected for a tap on an enabled one.
     */
    interface BottomAreaCallback {
        /** The height of the area, for the page's layout. */
        fun getAreaHeight(): Int

        /** Keeps the page's track info for the web pages the area opens. */
        fun cacheTrackInfo()

        fun onMessage(msg: String?)

        fun onMethodSelected(tuple: CJUnifyPayMethodTuple)
    }

    private var renderInfo: UnifyCashierRenderInfo? = null

    /** The method the user paid with last on this page; null before a tap. */
    var methodTuple: CJUnifyPayMethodTuple? = null
        private set

    /**
     * True only when the render info and its show conf both exist and isFrontHomepage() returns
     * true; a null at any level gives false.
     */
    fun shouldShowFrontHomePage(renderInfo: UnifyCashierRenderInfo?): Boolean =
        renderInfo?.cashdesk_show_conf?.isFrontHomepage() == true

    fun renderFrontHomePage(renderInfo: UnifyCashierRenderInfo?) {
        this.renderInfo = renderInfo
        // The old rows are removed first, so a repeated render does not append a second list.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // A null render info or asset list gives an empty list, which leaves the container visible
        // but showing no rows.
        renderInfo?.asset_info?.sub_asset_info_list.orEmpty().forEach { asset ->
            list.addView(TextView(activity).apply {
                text = asset.asset_basic_show_info.title
                setPadding(32, 24, 32, 24)
                setTextColor(if (asset.isEnable()) Color.parseColor("#FF161823") else Color.parseColor("#FF999999"))
                setOnClickListener { onAssetClick(asset) }
            })
        }
        container.addView(list)
        callback.cacheTrackInfo()
    }

    fun updateRenderInfo(renderInfo: UnifyCashierRenderInfo?) = renderFrontHomePage(renderInfo)

    private fun onAssetClick(asset: AssetInfoBean) {
        // A disabled asset only passes its subtitle to onMessage; methodTuple stays as it was.
        if (!asset.isEnable()) {
            callback.onMessage(asset.getSubTitle())
            return
        }
        val tuple = CJUnifyPayMethodTuple(asset)
        methodTuple = tuple
        callback.onMethodSelected(tuple)
    }

    /** The front page's state for the page events. */
    fun getEventParams(): Map<String, String> = mapOf(
        "is_front_home_page" to if (shouldShowFrontHomePage(renderInfo)) "1" else "0",
        "front_method_count" to renderInfo?.asset_info?.sub_asset_info_list.orEmpty().size.toString(),
    )

    /** The track info the web pages of the area read: the page state and the method paid with. */
    fun getTrackInfo(): Map<String, String> = getEventParams() +
        ("front_selected_method" to methodTuple?.getRealAssetInfo()?.asset_meta_info?.asset_type.orEmpty())
}
