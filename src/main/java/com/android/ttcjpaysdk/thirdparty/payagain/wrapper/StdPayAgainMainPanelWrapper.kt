/*
 * Drives the pay-again main panel. It inflates the panel layout into the given container and fills
 * in the title bar, the failure-reason area, the payment method list and the confirm button, then
 * hands user actions to an optional StdMainPanelActionListener. updateTitleBar,
 * updateHomePageGuide, updateMethodList and the button popover all read preTradeInfo when they
 * run, so updatePreTradeInfo should come before them. Every loading state goes through
 * showSecurityLoading, which uses securityLoadingHelper when one is set and a plain view toggle
 * otherwise. updateAmountText keeps the last rendered price in priceText, so a loading state can
 * blank the confirm button and later restore it.
 */
package com.android.ttcjpaysdk.thirdparty.payagain.wrapper

import android.app.Activity
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity

import com.android.ttcjpaysdk.asset.utils.AssetInfoUtil
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.dpF
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setMarginsDefaultCur
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.showText
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.theme.widget.CJPayCustomButton
import com.android.ttcjpaysdk.base.ui.Utils.CJPayBrandPromotionUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPayFontUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPaySecurityLoadingHelper
import com.android.ttcjpaysdk.base.ui.component.pop.CJImagePopoverView
import com.android.ttcjpaysdk.base.ui.component.pop.CJPopover
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CombinePayTuple
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.ui.widget.CJPayTextLoadingView
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.std.asset.bean.StdAssetGroupBean
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.std.asset.bean.StdAssetListBean
import com.android.ttcjpaysdk.std.asset.view.StdAssetGroupView
import com.android.ttcjpaysdk.std.asset.view.StdAssetListView
import com.android.ttcjpaysdk.std.asset.view.base.IAssetItemView
import com.android.ttcjpaysdk.thirdparty.data.FrontPreTradeInfo
import com.android.ttcjpaysdk.thirdparty.payagain.adapter.StdPGCombinePayItem
import com.android.ttcjpaysdk.thirdparty.payagain.data.FrontPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.payagain.view.list.PayAgainStdAssetListView
import com.android.ttcjpaysdk.thirdparty.utils.StdPaymentMethodUtils
import com.android.ttcjpaysdk.thirdparty.view.TypefaceTextSpan
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.ss.android.ugc.aweme.cjplugin.R
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class StdPayAgainMainPanelWrapper(
    contentView: View,
    activity: FragmentActivity
) : BaseWrapper(contentView) {

    /**
     * Callbacks the host implements. Every call site uses a safe call on actionListener, so with
     * no listener set, clicks and selections are dropped and isCombineAssetEnabled counts as
     * false.
     */
    interface StdMainPanelActionListener {
        fun onClose()
        fun onMethodListClick()
        fun onSuperLinkClick(superLink: String?)
        fun onClickEvent(class_name: String)
        fun onAssetItemSelected(groupData: StdAssetGroupBean, itemData: StdAssetItemBean, groupView: StdAssetGroupView, itemView: IAssetItemView)
        fun onAssetItemClick(groupData: StdAssetGroupBean, itemData: StdAssetItemBean, groupView: StdAssetGroupView, itemView: IAssetItemView)
        fun onAssetItemStateChanged(groupData: StdAssetGroupBean, itemData: StdAssetItemBean, groupView: StdAssetGroupView, itemView: IAssetItemView, selected: Boolean)
        fun onConfirm()
        fun onCombinePayTypesChanged(types: ArrayList<*>?, isRemove: Boolean)
        fun onCombinePayItemSelected(tuple: AssetInfoBean.AssetToCombineAssetInfoBean, selected: Boolean)
        fun isCombineAssetEnabled(info: AssetInfoBean.AssetToCombineAssetInfoBean?): Boolean
    }

    /**
     * Kept because updateMethodList builds StdPayAgainCombinePayTypeWrapper on the whole panel
     * root rather than on a subview.
     */
    val rootView: View = contentView
    val activity: Activity = activity

    /**
     * Property initializers and init blocks run in declaration order, so this inflation must stay
     * above every findViewById field; if it moved below them, those non-null lookups would fail.
     * The cast throws if contentView is not a ViewGroup, and any existing children are removed
     * before inflating.
     */
    init {
        val container = contentView as ViewGroup
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        inflater.inflate(1174864310, container)
    }

    val titleBarContainer: RelativeLayout = contentView.findViewById(R.id.ain)
    val headerFrame: FrameLayout = contentView.findViewById(R.id.ae5)
    val closeIcon: ImageView = headerFrame.findViewById(R.id.qa)
    val middleTitleView: TextView = titleBarContainer.findViewById(R.id.ae3)
    val loadingTitleFrame: FrameLayout = titleBarContainer.findViewById(R.id.ae4)
    val headerTitleView: TextView = headerFrame.findViewById(R.id.qd)

    init {
        // the inflated layout must contain these views
        headerFrame.findViewById<View>(R.id.qf)!!
        contentView.findViewById<View>(R.id.ad4)!!
    }

    val scrollView: NestedScrollView = contentView.findViewById(R.id.any)

    val methodListContainer: LinearLayout = contentView.findViewById(R.id.qo)

    val guideContainer: LinearLayout = contentView.findViewById(R.id.adz)
    val guideText: TextView = guideContainer.findViewById(R.id.aqp)

    val tipsFrame: FrameLayout = contentView.findViewById(R.id.act)
    val popoverAnchor: FrameLayout = contentView.findViewById(R.id.anr)
    val confirmButton: CJPayCustomButton = contentView.findViewById(R.id.ans)
    val verifyLayout: LinearLayout = contentView.findViewById(R.id.ant)
    val progressBar: ProgressBar = contentView.findViewById(R.id.anu)
    val upperTextFrame: FrameLayout = contentView.findViewById(R.id.anq)
    val upperTextView: TextView = contentView.findViewById(R.id.anp)

    init {
        contentView.findViewById<View>(R.id.ano)!!
    }

    val loadingView: View = contentView.findViewById(R.id.kf)
    val screenLoadingView: CJPayTextLoadingView = contentView.findViewById(R.id.mu)
    val pageLoadingFrame: FrameLayout = contentView.findViewById(R.id.pw)

    /**
     * Chosen once at construction from the degrade setting. When the setting is true the tip is
     * view qb. Otherwise view qc is used and view agq gets 28 dp left and right margins. Later
     * changes to the setting do not affect this instance.
     */
    val errorTipView: View = if (CJPaySettingsManager.getInstance().getBooleanSetting("cjpay_degrade_settings", "payagain_tip_text", false)) {
        contentView.findViewById(R.id.qb)
    } else {
        val params = contentView.findViewById<View>(R.id.agq).layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = 28.dp()
        params.rightMargin = 28.dp()
        contentView.findViewById(R.id.qc)
    }

    val iconContainer: ConstraintLayout = contentView.findViewById(R.id.qe)
    val assetTitleView: TextView = contentView.findViewById(R.id.qw)
    val errorDetailView: TextView = contentView.findViewById(R.id.qv)

    /**
     * Never reassigned here. showVerifyLoading reads its identity_verify_way and paymentType to
     * pick which loading indicator appears inside the confirm button.
     */
    val paymentMethodInfo: FrontPaymentMethodInfo = FrontPaymentMethodInfo()

    var assetListView: PayAgainStdAssetListView? = null
    var combinePayTypeWrapper: StdPayAgainCombinePayTypeWrapper? = null
    var preTradeInfo: FrontPreTradeInfo? = null
    var actionListener: StdMainPanelActionListener? = null

    /**
     * Example: a 2000 px screen with a 100 px status bar gives (2000 + 100) * 0.84 = 1764,
     * truncated to Int before px() is applied.
     */
    val maxLoadingHeight = ((CJPayBasicUtils.getScreenHeight(context) + CJPayBasicUtils.getStatusBarHeight(context)) * 0.84).toInt().px()

    /**
     * Passed to the security loading helper as the panel height, unless the helper reports uniform
     * loading, in which case 0 is passed instead.
     */
    val panelHeight: Int = 470

    /**
     * While this is null, every loading method falls back to its own default view toggle.
     */
    var securityLoadingHelper: CJPaySecurityLoadingHelper? = null

    var guideIconView: ImageView? = null

    /**
     * Holds the last non-null title given to updateTitleBar; the security loading callback writes
     * it back into the middle title when risk-config loading ends.
     */
    var currentTitle = ""

    /**
     * The confirm button falls back to this text when updateAmountText gets neither a label nor an
     * amount. It starts as a resource string and is replaced by each rendered price, so hiding a
     * loading state brings back the last price.
     */
    var priceText = SpannableStringBuilder(context.resources.getString(1174929729))

    /**
     * Wires the panel clicks to the listener, which is read at click time so it may be set later.
     * The no-op handler on loadingView makes taps on the loading overlay do nothing.
     */
    fun initActions() {
        closeIcon.setDebouncingOnClickListener { actionListener?.onClose() }
        guideContainer.setDebouncingOnClickListener {
            actionListener?.onMethodListClick()
        }
        confirmButton.setDebouncingOnClickListener {
            actionListener?.onConfirm()
        }
        loadingView.setDebouncingOnClickListener {}
    }

    /**
     * Returns early when there are no button tips. The tips text is captured now, and the popover
     * is built 500 ms later on the confirm button's message queue. It appears above popoverAnchor,
     * shifted 12 upward, and dismisses itself after 5000 ms.
     */
    fun showButtonTipsPopover() {
        val buttonTips = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info?.button_tips

        if (buttonTips == null || TextUtils.isEmpty(buttonTips)) return

        confirmButton.postDelayed({
            val popoverView = CJImagePopoverView(context).apply {
                setTips(buttonTips)
                setShowArrow(false)
                setLeftIcon(1174733192)
            }
            val popover = CJPopover.Builder(activity).apply {
                setGetLocationInWindow(true)
                setUseDefaultView(false)
                setNeedArrow(true)
                setView(popoverView)
                setBgColor(ContextCompat.getColor(context, 2131100462))
                setAutoDismissDelayMillis(5000L)
                setCornerRadius(100f.dpF())
                setTextSize(12f.dpF())
            }.build()
            popover.show(popoverAnchor, Gravity.TOP, true, 0f, 0, -12)
        }, 500)
    }

    /**
     * When the guide text is missing or blank (for example only spaces), the resource string is
     * shown instead.
     */
    fun updateHomePageGuide(show: Boolean) {
        guideContainer.visibility = if (show) View.VISIBLE else View.GONE
        guideText.text = preTradeInfo?.pre_trade_info?.cashier_page_info?.asset_info?.asset_primary_show_info
            ?.home_page_guide_info?.home_page_guide_text?.takeIf { it.isNotBlank() }
            ?: context.resources.getString(1174930359)
    }

    /**
     * A null title keeps the previous header text and currentTitle. Several later steps only write
     * when data is present, so text from an earlier call stays visible otherwise.
     */
    fun updateTitleBar(title: String?) {
        if (title != null) {
            currentTitle = title
            headerTitleView.text = title
        }
        closeIcon.setImageResource(1174733235)

        val iconUrl = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info?.guide_icon
        if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            // The guide icon view is created once and reused. If FrescoGifService is not
            // registered it stays null, nothing is loaded, and the next call tries again.
            if (guideIconView == null) {
                guideIconView = CJServiceManager.getService(FrescoGifService::class.java)?.getSimpleDraweeView(context)
                guideIconView?.let {
                    // The icon sits inside iconContainer to the left of the header title qd. It is
                    // centered vertically by top and bottom parent constraints, 24 dp square, with
                    // a 6 dp gap.
                    val params = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    params.rightToLeft = R.id.qd
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    params.width = 24f.dp()
                    params.height = 24f.dp()
                    params.rightMargin = 6f.dp()
                    iconContainer.addView(it, params)
                }
            }
            if (guideIconView != null) {
                val fresco = CJServiceManager.getService(FrescoGifService::class.java)
                // Both load results are ignored, so a failed load just leaves the icon empty.
                fresco?.loadImage(guideIconView!!, iconUrl, object : FrescoGifService.FrescoLoadCallBack {
                    override fun onSuccess(drawable: Any?) {}
                    override fun onFailed(throwable: Throwable?) {}
                })
            }
        }

        // the asset that failed in the previous payment attempt
        val targetAsset = preTradeInfo?.pre_trade_info?.cashier_page_info?.asset_info?.sub_asset_info_list?.firstOrNull { item ->
            val payAgainDisplayInfo = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info
            payAgainDisplayInfo != null && item.asset_basic_show_info.index == payAgainDisplayInfo.fail_pay_type_index
        }
        // Example: with fail_pay_type_index 2, the first sub asset whose basic show info index is
        // 2 supplies the title. With no match, or an empty title, the previous text stays.
        if (targetAsset != null) {
            val showInfo = targetAsset.asset_basic_show_info
            if (!TextUtils.isEmpty(showInfo.title)) {
                assetTitleView.text = showInfo.title
            }
        }

        val errorDesc = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info?.pay_err_desc
        if (errorDesc != null && !TextUtils.isEmpty(errorDesc)) {
            errorDetailView.text = errorDesc
        }

        // When both the asset title and the error detail are empty, the icon block gets a 44 dp
        // top margin. This happens only if its layout params are FrameLayout params; otherwise the
        // margin is left alone.
        if (assetTitleView.text.isNullOrEmpty() && errorDetailView.text.isNullOrEmpty()) {
            val params = iconContainer.layoutParams
            if (params is FrameLayout.LayoutParams) {
                params.topMargin = CJPayBasicUtils.dipToPX(context, 44f)
            }
        }

        val errDetail = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info?.pay_err_detail
        val superLink = preTradeInfo?.pre_trade_info?.cashier_page_info?.pay_again_display_info?.super_link

        // The tip is hidden only when both the detail and the link are empty. On click the link
        // wins: with both present only onSuperLinkClick fires, and the detail dialog opens only
        // when there is no link.
        if (errDetail.isNullOrEmpty() && superLink.isNullOrEmpty()) {
            errorTipView.viewGone()
        } else {
            errorTipView.viewVisible()
            errorTipView.setDebouncingOnClickListener {
                if (!superLink.isNullOrEmpty()) {
                    actionListener?.onSuperLinkClick(superLink)
                } else if (!errDetail.isNullOrEmpty()) {
                    actionListener?.onClickEvent("首次失败详细原因")
                    // The one-slot array lets the button listener, which is created before the
                    // dialog exists, dismiss the dialog assigned into it afterwards.
                    val dialogRef = arrayOfNulls<CJPayCommonDialog>(1)
                    val builder = CJPayDialogUtils.getDyStandardBuilder(activity)
                    builder.setTitle("付款失败说明")
                    builder.setContent(errDetail)
                    builder.setSingleText(context.getString(1174929982))
                    builder.setDialogWidth(280f.dp())
                    builder.setSingleListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            ViewEventTracker.onViewClick(v)
                            dialogRef[0]?.dismissSafely()
                        }
                    })
                    dialogRef[0] = CJPayDialogUtils.initDialog(builder)
                    dialogRef[0]?.showSafely(activity)
                }
            }
        }
    }

    /**
     * info is stored before posting so the popover reads the new data. Handler() binds to the
     * calling thread's Looper, so this must run on a looper thread. With needPopover set, the
     * popover appears about 300 + 500 = 800 ms after the call.
     */
    fun updatePreTradeInfo(info: FrontPreTradeInfo?, needPopover: Boolean) {
        preTradeInfo = info
        if (needPopover) {
            Handler().postDelayed({ showButtonTipsPopover() }, 300)
        }
    }

    /**
     * Runs in non-dialog mode. Without a helper it only toggles pageLoadingFrame. With a helper,
     * risk-config loading can also swap the title bar.
     */
    fun showPageLoading(show: Boolean) {
        showSecurityLoading(show, { isShow, _ ->
            if (isShow) pageLoadingFrame.visibility = View.VISIBLE
            else pageLoadingFrame.visibility = View.GONE
        }, false)
    }

    /**
     * Runs in dialog mode. The title-bar swap in showSecurityLoading is skipped here because it
     * requires isDialogLoading to be false.
     */
    fun showScreenLoading(show: Boolean) {
        showSecurityLoading(show, { isShow, _ ->
            if (isShow) screenLoadingView.show()
            else screenLoadingView.hide()
        }, true)
    }

    /**
     * Showing blanks the confirm button and makes it unclickable through updateAmountText. Hiding
     * calls it with empty strings, which restores priceText. verifyLayout appears only when
     * identity_verify_way is "3" and paymentType is not "new_bank_card"; otherwise the progress
     * bar appears. Hiding clears both.
     */
    fun showVerifyLoading(show: Boolean) {
        if (show) {
            loadingView.viewVisible()
            updateAmountText("", "", "", "", true)
            if (paymentMethodInfo.identity_verify_way == "3" && paymentMethodInfo.paymentType != "new_bank_card") {
                verifyLayout.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.VISIBLE
            }
        } else {
            loadingView.viewGone()
            updateAmountText("", "", "", "", false)
            verifyLayout.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
    }

    /**
     * With a helper present, this delegates to it and returns; defaultLoadingTask is handed to the
     * helper rather than invoked here. Without a helper, defaultLoadingTask(show, false) runs
     * directly.
     */
    fun showSecurityLoading(
        show: Boolean,
        defaultLoadingTask: (Boolean, Boolean) -> Unit,
        isDialogLoading: Boolean
    ) {
        securityLoadingHelper?.let { helper ->
            helper.showSecurityLoading(
                show,
                isDialogLoading,
                defaultLoadingTask,
                ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_NORMAL,
                null,
                { isShow: Boolean, loadingRiskConfig: Boolean ->
                    if (loadingRiskConfig && !isDialogLoading) {
                        // Applies only to non-dialog loading with risk config. While showing, it
                        // hides the close icon and header and shows the middle loading title. On
                        // hide it restores the header and currentTitle.
                        closeIcon.visibility = if (isShow) View.GONE else View.VISIBLE
                        headerFrame.visibility = if (isShow) View.GONE else View.VISIBLE
                        loadingTitleFrame.visibility = if (isShow) View.VISIBLE else View.GONE
                        val title = if (isShow) {
                            CJPayBrandPromotionUtils.getMiddleTitle(context.resources.getString(1174929798)) ?: ""
                        } else {
                            currentTitle
                        }
                        middleTitleView.showText(title)
                    }
                },
                null,
                false,
                if (helper.isHitLoadingUniform(isDialogLoading)) 0 else panelHeight,
                false,
                false,
                true,
                null
            )
            return
        }
        defaultLoadingTask.invoke(show, false)
    }

    /**
     * Example: showText "Pay" and showAmount "10.00" produce "Pay ¥10.00". The amount part "
     * ¥10.00" spans indices 3 to 10. Adding crossedPrice "12.00" appends " 12.00", giving length
     * 16. The strikethrough covers 11 to 16, skipping the space, while the color and 12 dp size
     * cover 10 to 16.
     */
    fun updateAmountText(
        showText: String,
        showAmount: String,
        crossedPrice: String,
        upperText: String,
        showLoading: Boolean
    ) {
        // Loading only blanks the button and blocks clicks. It returns before priceText or the
        // upper text change, so the cached price survives the loading state.
        if (showLoading) {
            confirmButton.isClickable = false
            confirmButton.text = ""
            return
        }
        confirmButton.isClickable = true

        // When there is no label and no amount, the cached price is shown. The upper text frame
        // and tips margin are left as they were.
        if (TextUtils.isEmpty(showText) && TextUtils.isEmpty(showAmount)) {
            confirmButton.text = priceText
            return
        }

        val priceDisplay = if (!TextUtils.isEmpty(showAmount)) " ¥$showAmount" else ""
        var priceRange = SpannableStringBuilder(showText).append(priceDisplay)

        // Only for host aid "1128" does the amount part get the medium typeface, at 16 dp size
        // with 1 dp spacing. The label text keeps the button style.
        if (CJEnv.getHostAid() == "1128") {
            val typeface = CJPayFontUtils.getTypefaceDouYinMedium(CJPayHostInfo.applicationContext)
            val fontSize = CJPayBasicUtils.dipToPX(context, 16f)
            val spacing = CJPayBasicUtils.dipToPX(context, 1f)
            priceRange.setSpan(TypefaceTextSpan(typeface, fontSize, spacing), showText.length, showText.length + priceDisplay.length, 33)
        }

        if (!TextUtils.isEmpty(crossedPrice)) {
            val text = " $crossedPrice"
            priceRange.append(text)
            priceRange.setSpan(StrikethroughSpan(), showText.length + priceDisplay.length + 1, showText.length + priceDisplay.length + text.length, 33)
            priceRange.setSpan(ForegroundColorSpan(context.resources.getColor(2131100538)), showText.length + priceDisplay.length, showText.length + priceDisplay.length + text.length, 33)
            priceRange.setSpan(AbsoluteSizeSpan(12f.dp()), showText.length + priceDisplay.length, showText.length + priceDisplay.length + text.length, 33)
        }

        confirmButton.text = priceRange
        // Cached so a later call with empty strings, such as hiding verify loading, restores this
        // exact styled text.
        priceText = priceRange

        // Non-empty upper text is shown and pushes tipsFrame down 25 dp. Otherwise the frame is
        // hidden and the margin reset to 0.
        if (upperText.isNotEmpty()) {
            upperTextView.text = upperText
            upperTextFrame.visibility = View.VISIBLE
            tipsFrame.setMarginsDefaultCur(null, 25.dp(), null, null)
        } else {
            tipsFrame.setMarginsDefaultCur(null, 0.dp(), null, null)
            upperTextFrame.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the method area for one of three cases: combine pay with an asset list, combine pay
     * with a limit/choice tuple, or a plain asset list. Each call creates new views instead of
     * updating the old ones.
     */
    fun updateMethodList(
        isCombinePay: Boolean,
        assetListBean: StdAssetListBean? = null,
        combinePayTuple: CombinePayTuple? = null
    ) {
        // Both method views are hidden first so that only the chosen branch's view ends up
        // visible. If no argument fits the chosen branch, the panel shows no method list.
        methodListContainer.viewGone()
        combinePayTypeWrapper?.combinePayLayout?.visibility = View.GONE
        // For combine pay, an asset list takes precedence over the tuple. Selections go to
        // onAssetItemSelected and state changes are ignored. The return skips the tuple path.
        if (isCombinePay) {
            if (assetListBean != null) {
                assetListView = PayAgainStdAssetListView(context)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                assetListView?.layoutParams = params
                methodListContainer.removeAllViews()
                methodListContainer.addView(assetListView)
                methodListContainer.invalidate()
                assetListView?.bindData(assetListBean)
                assetListView?.setOnAssetListClickListener(object : StdAssetListView.ClickListener {
                    override fun onAssetItemSelected(
                        groupData: StdAssetGroupBean,
                        itemData: StdAssetItemBean,
                        groupView: StdAssetGroupView,
                        itemView: IAssetItemView
                    ) {
                        actionListener?.onAssetItemSelected(groupData, itemData, groupView, itemView)
                    }

                    override fun onAssetItemStateChanged(
                        groupData: StdAssetGroupBean,
                        itemData: StdAssetItemBean,
                        groupView: StdAssetGroupView,
                        itemView: IAssetItemView,
                        state: Boolean
                    ) {}
                })
                methodListContainer.viewVisible()
                return
            }
            // A new StdPayAgainCombinePayTypeWrapper is built on the root view each call,
            // replacing the stored reference.
            combinePayTuple?.let { tuple ->
                val combineWrapper = StdPayAgainCombinePayTypeWrapper(rootView)
                combinePayTypeWrapper = combineWrapper
                // Maps combine actions onto the panel listener. The combine button reports both
                // indices with isRemove false, a single pay type reports one index with isRemove
                // true, and combine checks go to onCombinePayItemSelected.
                val combinePayActionListener = object : StdPayAgainCombinePayTypeWrapper.CombinePayActionListener {
                    override fun onCombinePayClick(list: ArrayList<Int>) {
                        actionListener?.onCombinePayTypesChanged(list, false)
                    }

                    override fun onPayTypeClick(index: Int) {
                        actionListener?.onCombinePayTypesChanged(arrayListOf(index), true)
                    }

                    override fun onCombineAssetChecked(combineAssetInfo: AssetInfoBean.AssetToCombineAssetInfoBean, checked: Boolean) {
                        actionListener?.onCombinePayItemSelected(combineAssetInfo, checked)
                    }
                }
                // Returns false when no panel listener is set, which also forces the default-key
                // amount descriptions below.
                val isCombineAssetEnabled: (AssetInfoBean.AssetToCombineAssetInfoBean) -> Boolean = { combineAssetInfo ->
                    actionListener?.isCombineAssetEnabled(combineAssetInfo) ?: false
                }
                combineWrapper.limitPayItem = StdPGCombinePayItem(combineWrapper.limitItemLayout)
                combineWrapper.choicePayItem = StdPGCombinePayItem(combineWrapper.choiceItemLayout)
                val limitIndex = tuple.limitAssetInfo.asset_basic_show_info.index
                val choiceIndex = tuple.choiceAssetInfo.asset_basic_show_info.index
                // Both flags are false when the limit asset has no combine info. A missing map or
                // key yields "" rather than null.
                val showSelectionMaterial = tuple.getCombineAssetInfoFromLimit()?.isShowPaymentSelectionMaterial() ?: false
                val combineEnabled = tuple.getCombineAssetInfoFromLimit()?.let { isCombineAssetEnabled(it) } ?: false

                // amount descriptions are keyed by the selection material only when it is shown and enabled
                val originAmountDesc = if (showSelectionMaterial && combineEnabled) {
                    tuple.getCombineAssetInfoFromLimit()?.origin_asset_amount_desc_map
                        ?.get(tuple.getCombineAssetInfoFromLimit()?.getPaymentSelectionMaterialKey() ?: "") ?: ""
                } else {
                    tuple.getCombineAssetInfoFromLimit()?.origin_asset_amount_desc_map
                        ?.get(AssetInfoUtil.AssetMapTag.DEFAULT.key) ?: ""
                }
                val toCombineAmountDesc = if (showSelectionMaterial && combineEnabled) {
                    tuple.getCombineAssetInfoFromLimit()?.to_combine_asset_amount_desc_map
                        ?.get(tuple.getCombineAssetInfoFromLimit()?.getPaymentSelectionMaterialKey() ?: "") ?: ""
                } else {
                    tuple.getCombineAssetInfoFromLimit()?.to_combine_asset_amount_desc_map
                        ?.get(AssetInfoUtil.AssetMapTag.DEFAULT.key) ?: ""
                }

                val limitMethodInfo = StdPaymentMethodUtils.toPaymentMethodInfo(tuple.limitAssetInfo)
                // The limit item gets the origin amount description and the choice item the
                // to-combine one. Both share the same combine info and enable check and differ
                // only in their boolean arguments.
                combineWrapper.limitPayItem?.bindData(limitMethodInfo, false, tuple.getCombineAssetInfoFromLimit(), originAmountDesc, false, isCombineAssetEnabled)
                val choiceMethodInfo = StdPaymentMethodUtils.toPaymentMethodInfo(tuple.choiceAssetInfo)
                combineWrapper.choicePayItem?.bindData(choiceMethodInfo, true, tuple.getCombineAssetInfoFromLimit(), toCombineAmountDesc, true, isCombineAssetEnabled)
                // The choice item's check state is forwarded only when the limit asset has combine
                // info; otherwise toggling it reports nothing.
                combineWrapper.choicePayItem?.onCombineCheckedListener = { checked: Boolean ->
                    tuple.getCombineAssetInfoFromLimit()?.let { combinePayActionListener.onCombineAssetChecked(it, checked) }
                }
                combineWrapper.combinePayButton.setDebouncingOnClickListener {
                    combinePayActionListener.onCombinePayClick(arrayListOf(limitIndex, choiceIndex))
                }
                combinePayTypeWrapper?.combinePayLayout?.visibility = View.VISIBLE
            }
        } else {
            // For a non-combine list, selections go to onAssetItemClick instead of
            // onAssetItemSelected, and state changes are forwarded with their flag. A null bean
            // leaves the container hidden.
            assetListBean?.let { bean ->
                assetListView = PayAgainStdAssetListView(context)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                assetListView?.layoutParams = params
                methodListContainer.removeAllViews()
                methodListContainer.addView(assetListView)
                methodListContainer.invalidate()
                assetListView?.bindData(bean)
                assetListView?.setOnAssetListClickListener(object : StdAssetListView.ClickListener {
                    override fun onAssetItemSelected(
                        groupData: StdAssetGroupBean,
                        itemData: StdAssetItemBean,
                        groupView: StdAssetGroupView,
                        itemView: IAssetItemView
                    ) {
                        actionListener?.onAssetItemClick(groupData, itemData, groupView, itemView)
                    }

                    override fun onAssetItemStateChanged(
                        groupData: StdAssetGroupBean,
                        itemData: StdAssetItemBean,
                        groupView: StdAssetGroupView,
                        itemView: IAssetItemView,
                        state: Boolean
                    ) {
                        actionListener?.onAssetItemStateChanged(groupData, itemData, groupView, itemView, state)
                    }
                })
                methodListContainer.viewVisible()
            }
        }
    }
}
