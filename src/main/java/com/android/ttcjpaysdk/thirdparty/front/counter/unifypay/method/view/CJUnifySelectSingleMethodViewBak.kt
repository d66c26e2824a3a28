/*
 * Renders one selected payment asset as a card row. bindData wraps the asset info in a
 * StdAssetItemBean and fills in the title, subtitle, description, voucher tags and select icon.
 * For enabled assets with sub-assets it also builds a horizontally scrolling strip of sub-item
 * views. Description and voucher text come from the OptionShowInfoStorage passed to bindData,
 * falling back to the bean's own fields. Taps on the row, on a sub-item and on the inline tip icon
 * go to the ClickListener, and sub-item exposure is reported after first layout and again on every
 * scroll.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.asset.utils.AssetInfoUtil
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.isEmptyText
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.showText
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.CJPayCenterAlignImageSpan
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.ui.component.tag.CJEventType
import com.android.ttcjpaysdk.base.ui.component.tag.CJTagView
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherTagBean
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.CJOptionShowInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayIconTipsType
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayThirdAssetExposeUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.utils.CJPayUIUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * 备份：收银台选中的类型的view
 *  SelectMethod:选中的支付方式
 */
class CJUnifySelectSingleMethodViewBak(context: Context) : LinearLayout(context, null) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this LinearLayout
     * and the findViewById lookups below resolve at construction.
     */
    val layoutRoot: View = LayoutInflater.from(context).inflate(R.layout.cj_pay_unify_select_single_method_item, this, true)
    val itemScrollView = findViewById<HorizontalScrollView>(R.id.cj_pay_item_container_scrollview)
    val itemContainer = findViewById<LinearLayout>(R.id.cj_pay_item_container)
    val iconView = findViewById<ImageView>(R.id.cj_pay_method_icon_view)
    val tipIconView = findViewById<ImageView>(R.id.cj_pay_method_tip_icon_view)
    val titleView = findViewById<TextView>(R.id.cj_pay_method_title_subtitle_view)
    val subtitleView = findViewById<TextView>(R.id.cj_pay_method_subtitle_view)
    val voucherTagView = findViewById<CJTagView>(R.id.cj_tag_view)
    val combineVoucherTagView = findViewById<CJTagView>(R.id.cj_pay_combine_pay_tag_view)
    val descView = findViewById<TextView>(R.id.cj_pay_method_desc_view)
    val containerLayout = findViewById<RelativeLayout>(R.id.cj_pay_container)
    val selectIcon = findViewById<ImageView>(R.id.cj_pay_method_select_icon)
    val extraInfoView = findViewById<TextView>(R.id.cj_pay_tip_ext_info)

    /**
     * Set by bindData. Tip-icon and sub-item taps report this bean, and they report nothing while
     * it is still null.
     */
    var selectedBean: StdAssetItemBean? = null
    /**
     * Receives row, sub-item and tip-icon taps. It is set through the ClickListener overload of
     * setOnClickListener, not View's.
     */
    var clickListener: ClickListener? = null
    var optionShowInfoStorage: OptionShowInfoStorage? = null
    /**
     * Fixed at -1, so combine-pay lookups only match an entry whose to_combine_asset_index is -1.
     */
    val combineAssetIndex: Int = -1
    val logTag = "CJUnifySelectSingleMethodViewBak"
    /**
     * Stored by bindData and used there to pick the combine-pay checked icon instead of the
     * default method selector.
     */
    var useSelectedStyle = false

    fun setOnClickListener(listener: ClickListener) {
        clickListener = listener
    }

    /**
     * For COMBINE_PAY beans this returns the option list of the matching combine entry, or null
     * when none matches; otherwise it returns the extension show-info list. Beans built in
     * bindData use DEFAULT, so they always take the second branch.
     */
    fun getOptionShowInfoList(bean: StdAssetItemBean): List<CJOptionShowInfo>? {
        return if (bean.voucherEventType == AssetInfoBean.VoucherMsgBean.VoucherEventType.COMBINE_PAY) {
            bean.assetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list.firstOrNull { it.to_combine_asset_index == combineAssetIndex }?.option_show_info_list
        } else {
            bean.assetInfo.asset_extension_show_info.option_show_info_list
        }
    }

    /**
     * Prefers the storage's description text over bean.getDesc(); a missing storage or blank text
     * falls back. With a desc icon and non-blank text, the icon is appended through
     * setDescWithTipIcon; otherwise the text is shown as rich text or plain text.
     */
    private fun setDescTitleAndIcon(bean: StdAssetItemBean) {
        var titleText = optionShowInfoStorage?.getDescText(getOptionShowInfoList(bean)) ?: ""
        if (titleText.isNullOrBlank()) {
            titleText = bean.getDesc()
        }
        if (bean.hasDescIcon() && !titleText.isBlank()) {
            setDescWithTipIcon(this.descView, titleText, bean, R.drawable.cj_pay_ic_tip_info_grey_13)
        } else {
            if (CJPayUIUtils.isRichText(titleText)) {
                CJPayUIUtils.showRichText(this.descView, titleText)
            } else {
                this.descView.showText(titleText)
            }
        }
    }

    private fun setVoucher(bean: StdAssetItemBean) {
        // Both tag views are reset before the enable check, so a disabled bean returns with no
        // tags bound and both views stay hidden as bindData left them.
        this.voucherTagView.resetAllState()
        this.combineVoucherTagView.resetAllState()
        if(!bean.isEnable()) {
            return
        }
        // A missing combine entry yields an empty list, and a null storage result falls through
        // the elvis at the end to an empty list.
        val tagsList = if (bean.voucherEventType == AssetInfoBean.VoucherMsgBean.VoucherEventType.COMBINE_PAY) {
            val optionList = bean.assetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list.firstOrNull { it.to_combine_asset_index == combineAssetIndex }?.option_show_info_list
            if (optionList == null) {
                emptyList<CJVoucherTagBean>()
            } else {
                CJUnifyPayAssetInfoUtils.toVoucherTags(
                    optionShowInfoStorage?.getVoucherShowInfoList(optionList)
                )
            }
        } else {
            CJUnifyPayAssetInfoUtils.toVoucherTags(
                optionShowInfoStorage?.getVoucherShowInfoList(bean.assetInfo.asset_extension_show_info.option_show_info_list)
            )
        } ?: emptyList()

        // More than one tag always goes to the combine tag view on its own line.
        if (tagsList.size > 1) {
            //若优惠券数量为多个，直接换行
            this.voucherTagView.viewGone()
            this.combineVoucherTagView.viewVisible()
            this.combineVoucherTagView.bindVoucherTags(tagsList)
        } else if (tagsList.isNotEmpty()) {
            this.voucherTagView.bindVoucherTags(tagsList)
            //1、若展示为电子券，要算好最大宽度，超过的话展示组合支付，因为带角标的原因换行
            val textWidth = this.titleView.paint?.measureText(bean.getTitle())?.toInt() ?: 0
            // Example: on a 360dp screen with an 80dp title, currentWidth is 80+46+60=186dp and
            // maxWidth is 360-12-186-12=150dp. A single tag stays inline only if it is not
            // icon-style and is narrower than that.
            val currentWidth = textWidth + dp(46f) + dp(60f)
            val maxWidth = CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(this.context)  - dp(12f) - currentWidth - dp(12f)
            //宽度溢出计算，则展示组合支付
            val hasIconTag = tagsList.any { it.style_type == CJEventType.TAG_ICON.getTypeStr() }
            if (!hasIconTag && this.voucherTagView.getTagWidth() < maxWidth) {
                this.voucherTagView.viewVisible()
                this.combineVoucherTagView.viewGone()
            } else {//若宽度溢出，也展示组合支付，因为带角标的原因换行
                this.voucherTagView.viewGone()
                this.combineVoucherTagView.viewVisible()
                this.combineVoucherTagView.bindVoucherTags(tagsList)
            }
        }
    }

    /**
     * Uses superAssetInfo when present, otherwise assetInfo, and sets isSelected from the asset's
     * choose flag. Work proceeds in this order: texts and colors, the row click listener and
     * background, title sizing, subtitle, vouchers, then the sub-asset strip.
     */
    fun bindData(tuple: CJUnifyPayMethodTuple, optionShowInfoStorage: OptionShowInfoStorage?, useSelectedStyle: Boolean) {
        this.useSelectedStyle = useSelectedStyle
        val assetInfo = tuple.superAssetInfo ?: tuple.assetInfo
        this.optionShowInfoStorage = optionShowInfoStorage
        isSelected = assetInfo.asset_basic_show_info.choose
        // Because the event type is DEFAULT, every option-list lookup during this binding uses the
        // extension show-info list.
        val stdBean = StdAssetItemBean(assetInfo, AssetInfoBean.VoucherMsgBean.VoucherEventType.DEFAULT, "default")
        selectedBean = stdBean
        titleView.showText(stdBean.getTitle())
        subtitleView.viewGone()
        setDescTitleAndIcon(stdBean)
        // Both tag views are hidden first; setVoucher later decides which one, if any, to show.
        this.voucherTagView.viewGone()
        this.combineVoucherTagView.viewGone()
        val tipExtSpannableString = AssetInfoUtil.getTipExtInfo(stdBean.assetInfo, context, this.extraInfoView)
        selectIcon.viewVisible()
        if (useSelectedStyle) {
            selectIcon.setImageResource(R.drawable.cj_pay_ic_v2_lamprey_combine_pay_checked)
        } else {
            selectIcon.setImageResource(R.drawable.cj_pay_global_method_selector)
        }
        extraInfoView.setTextAndVisible(tipExtSpannableString)
        // A grey oval drawable is handed to setIconUrl together with the icon URL and the enable
        // flag.
        val tipIconBackground = GradientDrawable()
        tipIconBackground.shape = GradientDrawable.OVAL
        tipIconBackground.setColor(Color.parseColor("#E3E3E5"))
        PaymentUIUtils.setIconUrl(iconView, tipIconView, stdBean.assetInfo.asset_basic_show_info.icon_url, stdBean.isEnable(), tipIconBackground)

        // Disabled assets use gray 400 for the title, subtitle and description alike.
        val titleColorId = if (stdBean.isEnable()) R.color.cj_pay_color_black else R.color.cj_pay_color_gray_400
        val subtitleColorId = if (stdBean.isEnable()) R.color.cj_pay_color_gray_360 else R.color.cj_pay_color_gray_400
        val descColorId = if (stdBean.isEnable()) R.color.cj_pay_color_gray_ce else R.color.cj_pay_color_gray_400
        //点击事件监听
        val clickListener = if (stdBean.isEnable())  object :
            CJPayDebouncingOnClickListener() {
            override fun doClick(view: View?) {
                if (stdBean.hasSubAsset() && stdBean.shouldSelectDefaultSubAsset()) {
                    stdBean.selectDefaultSubAsset()
                }
                this@CJUnifySelectSingleMethodViewBak.clickListener?.onItemClick(stdBean)
            }
        } else {
            null
        }

        titleView.setTextColor(ContextCompat.getColor(context, titleColorId))
        subtitleView.setTextColor(ContextCompat.getColor(context, subtitleColorId))
        descView.setTextColor(ContextCompat.getColor(context, descColorId))
        // The value is a nullable debounced listener, so this call resolves to
        // View.setOnClickListener rather than the ClickListener overload. A disabled row has no
        // click listener attached.
        setOnClickListener(clickListener)
        if (stdBean.isEnable()) {
            containerLayout.setBackgroundResource(R.drawable.cj_pay_selected_assets_card_enable_shape)
        } else {
            // Disabled rows drop the card shape and get a transparent background.
            containerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.cj_pay_color_transparent))
        }
        //设置subTitle&title
        val title = titleView
        val titleValue = stdBean.getTitle()
        // The title is limited to one line with a middle ellipsis, capped at the screen width
        // minus 130dp (230dp on a 360dp screen). An empty title keeps the text already set by
        // showText above.
        val otherDpWidth = dp(130f)
        val maxWidth =  CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(context)  - otherDpWidth
        if (!TextUtils.isEmpty(titleValue)) {
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE)
            title.setMaxWidth(maxWidth)
            title.setSingleLine()
            title.setText(titleValue)
        }
        // The subtitle becomes empty when ext_info.last_pay_fail equals "1" or the asset has no
        // subtitle.
        val subTitle = if (!TextUtils.isEmpty(stdBean.assetInfo.getSubTitle()) && stdBean.assetInfo.ext_info.last_pay_fail != "1")  stdBean.assetInfo.getSubTitle() else ""
        val descTitle = this.optionShowInfoStorage?.getDescText(getOptionShowInfoList(stdBean))
        // The subtitle gets the tip icon only for an enabled bean with a desc icon, a blank own
        // description, non-empty storage description text and a non-blank subtitle.
        if (stdBean.isEnable() && stdBean.hasDescIcon() && stdBean.getDesc().isBlank() && !descTitle.isEmptyText() && subTitle.isNotBlank()) {
            setDescWithTipIcon(this.subtitleView, subTitle, stdBean, R.drawable.cj_pay_ic_tip_info_grey_13)
        } else {
            if (CJPayUIUtils.isRichText(subTitle)) {
                CJPayUIUtils.showRichText(this.subtitleView, subTitle)
            } else {
                this.subtitleView.showText(subTitle)
            }
        }
        setVoucher(stdBean)
        CJLogger.i(logTag, "bindSubAssetData: ${stdBean.assetInfo.asset_meta_info.getUniqueSymbol()} hasSubAsset:${stdBean.hasSubAsset()} enable:${stdBean.isEnable()}")
        // The strip is built only for enabled beans with sub-assets. Old children are removed
        // first, so each bind rebuilds it from scratch.
        if (stdBean.hasSubAsset() && stdBean.isEnable()) {
                itemContainer.removeAllViews()
                if (!stdBean.hasSubAsset()) {
                    itemContainer.viewGone()
                } else {
                    itemScrollView.viewVisible()
                    itemContainer.viewVisible()
                    val subAssetList = stdBean.getSubAssetList()
                    // Each sub-item is added in list order, so its child index in itemContainer
                    // equals its index in subAssetList. The click and scroll handlers rely on that
                    // match.
                    subAssetList.forEachIndexed { index, bean ->
                        val subItemView = CJUnifyMethodSubItemView(context)
                        subItemView.setOptionShowInfoStorage(this.optionShowInfoStorage)
                        itemContainer.addView(subItemView)
                        subItemView.bindData(bean, true)
                        subItemView.setCallback(object : CJUnifyMethodSubItemView.Callback {
                            override fun onClick() {
                                // Tapping an enabled sub-item that isn't chosen yet marks it as
                                // the only chosen one and refreshes every child. The parent
                                // selectedBean, not the sub-bean, is then reported to onItemClick.
                                // Disabled sub-items ignore taps.
                                if (bean.isEnable()) {
                                    //选择副子卡
                                    if (!bean.assetInfo.asset_basic_show_info.choose) {
                                        subAssetList.forEachIndexed { subIndex, subBean ->
                                            subBean.setChoose(subIndex == index)
                                            val subChildView = itemContainer.getChildAt(subIndex)
                                            if (subChildView is CJUnifyMethodSubItemView) {
                                                subChildView.updateSelectState(subBean, true)
                                            }
                                        }
                                    }
                                    selectedBean?.let {
                                        this@CJUnifySelectSingleMethodViewBak.clickListener?.onItemClick(it)
                                    }
                                }
                            }
                        })
                        // Reports exposure once after the sub-item's first global layout, then
                        // removes itself so later layouts don't repeat the report.
                        subItemView.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                CJUnifyPayThirdAssetExposeUtils.exposeSubAsset(
                                    CJUnifyPayThirdAssetExposeUtils.ExposureParams(
                                        itemScrollView,
                                        this@CJUnifySelectSingleMethodViewBak.optionShowInfoStorage,
                                        subItemView,
                                        index,
                                        stdBean
                                    )
                                )
                                subItemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                    }
                    // View.setOnScrollChangeListener exists only from API 23, so older devices get
                    // only the first-layout exposure.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemScrollView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                            override fun onScrollChange(
                                v: View?,
                                scrollX: Int,
                                scrollY: Int,
                                oldScrollX: Int,
                                oldScrollY: Int
                            ) {
                                for (subIndex in 0 until itemContainer.childCount) {
                                    // The cast holds because every child added above is a
                                    // CJUnifyMethodSubItemView.
                                    val subChildView = itemContainer.getChildAt(subIndex) as CJUnifyMethodSubItemView
                                    //判断是否已经曝光
                                    CJUnifyPayThirdAssetExposeUtils.exposeSubAsset(
                                        CJUnifyPayThirdAssetExposeUtils.ExposureParams(
                                            itemScrollView,
                                            this@CJUnifySelectSingleMethodViewBak.optionShowInfoStorage,
                                            subChildView,
                                            subIndex,
                                            stdBean
                                        )
                                    )
                                }
                            }
                        })
                    }

                }

                // Only a selected bean auto-scrolls. post defers the scroll to a later turn of the
                // UI message queue, after the children added above.
                itemScrollView.let {
                    if (stdBean.selected) {
                        it.viewVisible()
                        // 滑动到选中的子资产
                        it.post {
                            val context = this.context
                            val subAssetList = stdBean.getSubAssetList()
                            val selectIndex = subAssetList.indexOfFirst { it.selected }
                            var scrollX = 0
                            if (selectIndex >= 0) {
                                val listSize = subAssetList.size
                                val containerPadding = dp(14f)
                                val containerMargin = dp(8f)
                                val itemWidth = dp(124f)
                                val screenWidth = CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(context)
                                // contentWidth is the screen width minus 44dp, 16dp and both 14dp
                                // paddings, e.g. 360-88=272dp. Index 0 never scrolls.
                                val contentWidth = screenWidth - dp(44f) - dp(16f) - containerPadding * 2
                                if (selectIndex != 0) {
                                    // Example: with five items on a 360dp screen, selecting index
                                    // 4 gives 5*124+4*8+16=668dp. That exceeds 272dp, so the strip
                                    // scrolls 396dp to bring the row's end into view.
                                    if (selectIndex == listSize - 1) {
                                        //选中最后，需要把整个头滑动掉，确保行位于头部
                                        scrollX = itemWidth * (selectIndex + 1) + containerMargin * selectIndex + dp(16f)
                                        scrollX = if (scrollX > contentWidth) { //行溢出，则尝试滑动offset
                                            scrollX - contentWidth
                                        } else {  //不溢出则位于offset = 0
                                            0
                                        }
                                    } else {
                                        //选中中间个，需要滑动到中心，确保行位于中心
                                        scrollX = selectIndex * (itemWidth + containerMargin) + itemWidth / 2
                                        // Example: selecting index 2 targets its centre at
                                        // 2*(124+8)+62=326dp. Subtracting half of 272 gives 190dp,
                                        // and a centre within the first half-width stays at 0.
                                        scrollX = if (scrollX > contentWidth / 2) {
                                            scrollX - contentWidth / 2
                                        } else {
                                            0
                                        }
                                    }
                                }
                            } else {
                                //没有选中的子资产，不滑动
                                scrollX = 0
                            }
                            // Negative results are clamped to 0, as is the case with no selected
                            // sub-asset.
                            it.smoothScrollTo(if (scrollX > 0) scrollX else 0, 0)
                        }
                    }
            }
        } else {
            itemContainer.viewGone()
            itemScrollView.viewGone()
        }
    }

    /**
     * Writes the description into the given TextView with a clickable tip icon at the end,
     * trimming long text with "..." first. The icon type from getIconTips overrides rid for
     * QUESTION and INFO; other types keep rid.
     */
    fun setDescWithTipIcon(descView : TextView, sourceDesc : String, std : StdAssetItemBean, @DrawableRes rid : Int) {
        var iconRes = rid
        val iconType = std.getIconTips().icon_type
        if (iconType == CJPayIconTipsType.QUESTION.getType()) {
            // 问号提示图标
            iconRes = 1174733219
        } else if (iconType == CJPayIconTipsType.INFO.getType()) {
            iconRes = R.drawable.cj_pay_ic_tip_info_grey_13
        }
        val originDesc = sourceDesc
        // One placeholder character is appended so the icon span can replace it at the last
        // position.
        var needShowDesc = "$originDesc\u56fe"
        // The budget is two lines of the screen width minus 130dp, e.g. (360-130)*2=460dp on a
        // 360dp screen. Longer text loses one trailing character at a time until it fits with
        // "..." and the placeholder, stopping at empty.
        val canShowMaxWidth = (CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(context)  - dp(130f)) * 2
        val textWidth = descView.paint.measureText(needShowDesc)
        if (textWidth > canShowMaxWidth) { // 超过最大宽度，则截取原始数据，拼上省略号和图标占位字符
            val canPaintTextWidth = (canShowMaxWidth - descView.paint.measureText("...\u56fe")).toInt()
            var paintedCanShowDesc = originDesc
            while (descView.paint.measureText(paintedCanShowDesc) > canPaintTextWidth && paintedCanShowDesc.isNotEmpty()) {
                paintedCanShowDesc = paintedCanShowDesc.substring(0, paintedCanShowDesc.length - 1)  // 逐个去掉末尾字符，直到宽度不超过可绘制宽度
            }
            needShowDesc = "$paintedCanShowDesc...\u56fe"
        }
        val wordingExt = SpannableString(needShowDesc)
        // A missing drawable leaves a null icon in the span; otherwise the icon is sized to 12dp
        // square.
        val iconDrawable : Drawable? = ContextCompat.getDrawable(context, iconRes)
        iconDrawable?.setBounds(0, 0, dp(12), dp(12))
        // Both spans cover only the placeholder, so only the icon is drawn as an image and only
        // the icon is tappable. A tap reports selectedBean to onTipClick.
        wordingExt.setSpan(CJPayCenterAlignImageSpan(iconDrawable, dp(2), 0), wordingExt.length - 1, wordingExt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        wordingExt.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                selectedBean?.let {
                    clickListener?.onTipClick(it)
                }
            }
        }, wordingExt.length - 1, wordingExt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the press highlight on the icon.
        descView.setMovementMethod(LinkMovementMethod.getInstance())
        descView.text = wordingExt
        descView.highlightColor = Color.TRANSPARENT
        descView.viewVisible()
    }

    /**
     * onTipClick fires from the inline tip icon. onItemClick fires from row taps and from sub-item
     * taps.
     */
    interface ClickListener {
        fun onTipClick(bean: StdAssetItemBean)
        fun onItemClick(bean: StdAssetItemBean)
    }
}
