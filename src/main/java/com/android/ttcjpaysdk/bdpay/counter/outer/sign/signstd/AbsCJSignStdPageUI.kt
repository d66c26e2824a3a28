package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.SignPageScene

/**
 * The standard sign page's views, shared by the three std pages: the merchant and agreement
 * title, the chosen asset, and the sign button. [pageAction] hears the user's actions; the
 * wrapper keeps [pageState] current and asks for a redraw through [refreshPage].
 */
abstract class AbsCJSignStdPageUI<L, A : CJSignContract.IAction>(
    val contentView: ViewGroup,
    val activity: Activity,
    val logger: L,
    val pageAction: A,
    var pageState: CJSignPageState?
) {
    private val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val titleView = TextView(activity)
    val assetView = TextView(activity)
    val signButton = Button(activity).apply { setOnClickListener { pageAction.onNext() } }

    /** The scene of the last redraw. */
    var scene: SignPageScene? = null
        private set

    init {
        page.addView(titleView)
        page.addView(assetView)
        page.addView(signButton)
        contentView.removeAllViews()
        contentView.addView(page)
    }

    /** Redraws the page from [pageState] for [scene]. */
    fun refreshPage(scene: SignPageScene) {
        this.scene = scene
        val info = pageState?.signInfoBean ?: return
        titleView.text = info.sign_information.merchant_name.ifEmpty { info.merchant_info.merchant_name }
        assetView.text = pageState?.selectedAsset?.asset_show_info?.title.orEmpty()
        signButton.text = "Sign"
    }

    /** Shows the sign info's non-blocking popup: a short notice that does not stop the page. */
    fun showNonBlockingPopup(popup: CJPayButtonInfo) {
        val text = popup.page_desc.ifEmpty { popup.main_title }
        if (text.isNotEmpty()) Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }
}
