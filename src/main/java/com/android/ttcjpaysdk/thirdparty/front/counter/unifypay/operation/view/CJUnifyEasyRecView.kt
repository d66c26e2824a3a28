/*
 * Renders one recommended sign-up or offer row in the unified pay counter: a label icon, a
 * composed title, an optional subtitle that can carry agreement links, a question icon that opens
 * a detail half panel, and a checkbox whose changes go out through Callback. bind stores the
 * CJOperationViewConfig, and every later read goes through getRenderData, which falls back to an
 * empty CJPayPayAndXShowParams. show_type splits rendering in two: "high_recommend" builds a fixed
 * title and hides the checkbox, and other types use server title components plus recommended
 * voucher components. isBinding is cleared around programmatic selection changes so that only
 * other changes send the "勾选"/"取消勾选" text event. A global layout listener shows backgroundView
 * when the title's last line is ellipsized, and it is removed on detach.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.ttcjpaysdk.base.auth.ktextension.createGradientDrawable
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.toggleVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewInvisible
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.Utils.CJPayProtocolUtils
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.ui.component.CJSwitchView
import com.android.ttcjpaysdk.base.ui.component.OnCheckedChangeListener
import com.android.ttcjpaysdk.base.ui.data.CJPayUIComponent
import com.android.ttcjpaysdk.base.utils.CJPayExtentSizeUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayPayAndXShowParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.CJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJOperationViewConfig
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.utils.CJPayUIUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.aweme.lite.cj_plugin.R

class CJUnifyEasyRecView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), ICJUnifyOperationView {

    companion object

    private val rootView: View
    private val layoutView: View
    private val labelIcon: ImageView
    private val titleView: TextView
    private val subTitleView: TextView
    private val questionIcon: ImageView
    private val backgroundView: View
    /**
     * Disabled and set to GONE in init, but its listener still forwards changes, so setIsChecked
     * in bind reaches the callback.
     */
    private val switchView: CJSwitchView
    private val checkBox: CheckBox

    /**
     * Reads only the checkbox, not the switch, so the nullable return type never yields null here.
     */
    override fun isChecked(): Boolean? {
        return checkBox.isChecked
    }

    /**
     * The checkbox listener sends a text event only while this is true, so programmatic updates
     * set it false around their changes.
     */
    private var isBinding: Boolean = false
    /**
     * Kept as a field so onDetachedFromWindow removes the same instance that init registered.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Null until bind runs; until then getRenderData gives empty params and
     * getRecommendVoucherInfo gives null.
     */
    private var viewConfig: CJOperationViewConfig? = null
    private var callback: Callback? = null

    interface Callback {
        fun onCheckedChange(isChecked: Boolean)
        fun onTextEvent(title: String)
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        // With attachToRoot true, inflate returns this LinearLayout itself, so the lookups below
        // search the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.bi3, this, true)
        layoutView = rootView.findViewById(R.id.ays)
        labelIcon = rootView.findViewById(R.id.cdz)
        titleView = rootView.findViewById(R.id.gkf)
        subTitleView = rootView.findViewById(R.id.g8n)
        questionIcon = rootView.findViewById(R.id.ca5)
        backgroundView = rootView.findViewById(R.id.ayt)
        switchView = rootView.findViewById(R.id.ayr)
        checkBox = rootView.findViewById(R.id.ayo)

        // Set before the listeners are registered so that checkbox changes outside bind or
        // setRecSelected send their text event.
        isBinding = true

        CJPayExtentSizeUtils.expendTouchArea(
            questionIcon, intArrayOf(4f.dp, 10f.dp, 4f.dp, 10f.dp)
        )

        switchView.isEnabled = false
        switchView.visibility = View.GONE

        questionIcon.setDebouncingOnClickListener {
            callback?.onTextEvent("问号")
            showDetailPanel()
        }

        // This listener gates the text event on isPressed instead of isBinding.
        switchView.setOnCheckedChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean, isPressed: Boolean) {
                CJLogger.i("CJUnifyEasyRecView", "isChecked: $isChecked, isPressed: $isPressed")
                callback?.onCheckedChange(isChecked)
                updateDescVisibility()
                if (isPressed) {
                    callback?.onTextEvent(if (isChecked) "勾选" else "取消勾选")
                }
            }
        })

        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            CJLogger.i("CJUnifyEasyRecView", "isChecked: $isChecked")
            callback?.onCheckedChange(isChecked)
            updateDescVisibility()
            if (isBinding) {
                callback?.onTextEvent(if (isChecked) "勾选" else "取消勾选")
            }
        }

        // Returns at once while ellipsize is null, so the truncation check runs only after bind
        // resets it to END. When the last line has ellipsized characters, the background is shown
        // and ellipsize is cleared so the title can lay out in full. The next pass then returns
        // early and leaves the background visible.
        val listenerCopy = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val ellipsize = titleView.ellipsize ?: return
                // Without a layout yet, the background is hidden and the pass ends.
                val layout = titleView.layout ?: viewInvisible(backgroundView).let { return }
                val lineCount = layout.lineCount
                if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                    viewVisible(backgroundView)
                    titleView.ellipsize = null
                    return
                }

                viewInvisible(backgroundView)
            }
        }
        layoutListener = listenerCopy

        // A failed registration is only logged; the view still works, but the background is never
        // toggled.
        try {
            layoutView.viewTreeObserver?.addOnGlobalLayoutListener(listenerCopy)
        } catch (e: Exception) {
            CJLogger.e("CJUnifyEasyRecView", "initView", e)
        }
    }

    private val showType: String?
        get() = getRenderData().show_type

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        try {
            layoutListener?.let {
                layoutView.viewTreeObserver?.removeOnGlobalLayoutListener(it)
            }
        } catch (e: Exception) {
            CJLogger.e("CJUnifyEasyRecView", "onDetachedFromWindow", e)
        }
    }

    /**
     * The subtitle shows when exts has desc_choose_hide equal to "0". Otherwise it shows only when
     * checked and its text is non-empty. A missing key makes optString return an empty string,
     * which counts as not "0".
     */
    private fun updateDescVisibility() {
        val isChecked = isChecked()
        val exts = getRenderData().exts
        val always = exts?.optString("desc_choose_hide") == "0"
        val visible = (isChecked == true && !subTitleView.text.isNullOrEmpty()) || always
        subTitleView.toggleVisible(visible)
    }

    private fun showDetailPanel() {
        val renderData = getRenderData()
        // Does nothing when the view is not hosted directly by an Activity.
        val activity = context as? Activity ?: return

        // Joins the text components of the recommended voucher info. voucher_label is used only
        // when that list is null; an empty list gives an empty string instead.
        val voucherText = getRecommendVoucherInfo()?.filter {
            it.type == "text"
        }?.joinToString(separator = "") {
            it.text
        } ?: renderData.voucher_label

        val exts = getRenderData().exts
        val iconCircle = exts?.optString("icon_url_circle") == "1"
        val bean = CJUnifyRecDetailHalfPanel.XDetailBean(
            renderData.title, renderData.sub_title,
            renderData.icon_url, voucherText, isIconCircle = iconCircle
        )

        // Only high_recommend adds the per-item sign details and uses voucher_label as tips text.
        if (showType == "high_recommend") {
            bean.signDetailList = getRenderData().show_info_detail_list
            bean.tipsText = renderData.voucher_label
        }

        val detailPanel = CJUnifyRecDetailHalfPanel(activity, bean)
        detailPanel.showSafely(activity)

        val eventParams = mutableMapOf<String, String?>()
        eventParams["contract_type"] = getRenderData().type
        CJUnifyPayEventUtils.sendCommonEvent("wallet_cashier_sign_details_imp", eventParams)
    }

    fun setActionCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Each call fully rewrites the icon, title, subtitle, background and checkbox from the new
     * config. Selection is overwritten only when refreshSelected is true.
     */
    override fun bind(viewConfig: CJOperationViewConfig, refreshSelected: Boolean) {
        this.viewConfig = viewConfig

        // Without cashdesk_show_conf the row is hidden and nothing else is rendered.
        if (viewConfig.renderInfo?.cashdesk_show_conf == null) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        val exts = getRenderData().exts
        // For high_recommend, icon_url replaces the exts label icon. An empty result hides the
        // icon instead of loading it.
        var iconUrl = exts?.optString("easy_recommend_label") ?: ""
        if (showType == "high_recommend") {
            iconUrl = getRenderData().icon_url
        }
        labelIcon.visibility = if (iconUrl.isNullOrEmpty()) View.GONE else {
            PaymentUIUtils.loadImage(labelIcon, iconUrl, false)
            View.VISIBLE
        }
        // Re-arms the layout listener, which cleared ellipsize on the previous truncation check.
        titleView.ellipsize = TextUtils.TruncateAt.END

        // Builds a dark title and, when voucher_label is non-empty, appends "，" plus the label in
        // red; for example, title "A" with label "B" renders as "A，B".
        if (showType == "high_recommend") {
            val titleComponentList = ArrayList<CJPayUIComponent>()

            val titleComponent = CJPayUIComponent()
            titleComponent.type = "text"
            titleComponent.text = getRenderData().title
            titleComponent.color = "#161823"
            titleComponentList.add(titleComponent)

            val voucherLabel = getRenderData().voucher_label
            val voucherLabelLen = voucherLabel?.length ?: 0
            if (voucherLabelLen > 0) {
                val vComponent = CJPayUIComponent()
                vComponent.type = "text"
                vComponent.text = "，"
                vComponent.color = "#161823"
                titleComponentList.add(vComponent)

                val vComponent2 = CJPayUIComponent()
                vComponent2.type = "text"
                vComponent2.text = voucherLabel
                vComponent2.color = "#FFFE2C55"
                titleComponentList.add(vComponent2)
            }

            CJPayUIUtils.fillTitleTVSubComponentList(
                titleView, titleComponentList,
                15.dp, 15.dp, 4.dp
            )
        } else {
            // The "，" separator goes in only when both the server title components and the voucher
            // components are non-empty; otherwise the non-empty list is used alone.
            val titleComponentList = ArrayList<CJPayUIComponent>()
            getRenderData().title_component_list?.let(titleComponentList::addAll)
            val recoVColoredInfo = getRecommendVoucherInfo()
            if (!recoVColoredInfo.isNullOrEmpty()) {
                if (titleComponentList.isNotEmpty()) {
                    val sepComponent = CJPayUIComponent()
                    sepComponent.type = "text"
                    sepComponent.text = "，"
                    titleComponentList.add(sepComponent)
                    titleComponentList.addAll(recoVColoredInfo)
                } else {
                    titleComponentList.addAll(recoVColoredInfo)
                }
            }
            CJPayUIUtils.fillTitleTVSubComponentList(
                titleView, titleComponentList,
                15.dp, 15.dp, 4.dp
            )
        }

        // Uses invisible rather than gone, so the icon keeps its space when the title is empty.
        if (getRenderData().title.isNullOrEmpty()) {
            viewInvisible(questionIcon)
        } else {
            viewVisible(questionIcon)
        }

        val mDrawable: GradientDrawable
        // The verify state and the normal state each get their own pair of fill and stroke colors
        // for the truncation background.
        if (viewConfig.homepageState == CJUnifyPayHomePageWrapper.UnifyPayHomepageState.VERIFY_STATE) {
            mDrawable = createGradientDrawable(
                context,
                context.resources.getColor(R.color.c_ie092e),
                context.resources.getColor(R.color.cj_pay_color_gray_200),
                0
            )
        } else {
            mDrawable = createGradientDrawable(
                context,
                context.resources.getColor(R.color.cj_pay_color_white),
                context.resources.getColor(R.color.cj_pay_color_black_01),
                0
            )
        }
        backgroundView.background = mDrawable

        // Cleared first so that text from an earlier bind does not survive when there is no detail
        // entry.
        subTitleView.text = ""
        val firstDetail = getRenderData().show_info_detail_list?.firstOrNull()
        // Only the first detail entry is read, and its desc is used only for easy_recommend.
        firstDetail?.let { detailInfoData ->
            if (showType == "easy_recommend") {
                subTitleView.text = detailInfoData.desc
            }

            if (detailInfoData.if_append_agreement) {
                // NOTE: 展示代扣协议
                val protocolExts = CJPayJsonParser.fromJson(
                    getRenderData().exts,
                    CJPayPayAndXShowParams.ProtocolExts::class.java
                )
                // Both the group names and the protocol list must be non-empty before any
                // agreement text is appended.
                if (protocolExts != null
                    && protocolExts.protocol_group_names.length() > 0
                    && protocolExts.protocol_list.length() > 0
                ) {
                    val descText = subTitleView.text
                    // With desc "X" and guide message "Y", the prefix becomes "X。Y "; with no
                    // desc, it becomes "Y ".
                    val protocolPrefixString = if (!descText.isNullOrEmpty()) {
                        "${subTitleView.text}。${protocolExts.guide_message} "
                    } else {
                        "${protocolExts.guide_message} "
                    }

                    val result: SpannableStringBuilder = CJPayProtocolUtils.parseProtocolStringWithPrefix(
                        protocolPrefixString,
                        protocolExts.protocolGroupNames,
                        protocolExts.protocolList,
                        context,
                        "#5777A6"
                    ) {
                        callback?.onTextEvent("扣款授权协议")
                    }
                    // 若用了 CJPayProtocolUtils 拼装字符串，返回的protocolResult 长度>"*。协议内容"的长度
                    if (result.length > protocolPrefixString.length) {
                        // The link movement method makes the protocol spans clickable, and the
                        // transparent highlight stops a tint from showing on tap.
                        subTitleView.movementMethod = LinkMovementMethod.getInstance()
                        subTitleView.highlightColor = subTitleView.context.resources.getColor(
                            R.color.color_transparent
                        )
                        subTitleView.text = result
                    }
                }
            }
        }

        // Runs after the subtitle text is final, since visibility depends on whether that text is
        // empty.
        updateDescVisibility()

        // high_recommend has no checkbox; other types enlarge its touch area again on each bind.
        if (showType == "high_recommend") {
            viewGone(checkBox)
        } else {
            CJPayExtentSizeUtils.expendTouchArea(
                checkBox, intArrayOf(13f.dp, 10f.dp, 13f.dp, 10f.dp)
            )
        }

        // Sets both the switch and the checkbox from choose, with a null choose leaving the
        // checkbox unchecked. onCheckedChange still reaches the callback, but the checkbox text
        // event is suppressed.
        if (refreshSelected) {
            isBinding = false
            switchView.setIsChecked(getRenderData().choose)
            checkBox.isChecked = getRenderData().choose == true
            isBinding = true
        }
    }

    /**
     * Changes only the checkbox, with the text event suppressed; onCheckedChange fires only if the
     * state actually changes.
     */
    override fun setRecSelected(isChecked: Boolean) {
        isBinding = false
        checkBox.isChecked = isChecked
        isBinding = true
    }

    /**
     * Returns the rendered title, which includes any appended voucher text.
     */
    override fun getTitleText(): String {
        return titleView.text.toString()
    }

    override fun getDefaultSelected(): Boolean? {
        return getRenderData().choose
    }

    override fun getView(): View {
        return this
    }

    /**
     * Asks the option storage for the recommended combined pay type among the front pay's option
     * list and returns that option's voucher components. Any missing link gives null.
     */
    private fun getRecommendVoucherInfo(): List<CJPayUIComponent>? {
        val viewConfig = viewConfig ?: return null

        val optionShowInfoList = viewConfig.optionStorage?.getRecommendCombSelectedPayType(
            viewConfig.frontPay?.getOptionShowInfoList()
        )?.data?.recommend_voucher_info_list

        return optionShowInfoList
    }

    /**
     * The fallback is a fresh empty params object, so callers never see null, but every field read
     * from it can still be null.
     */
    private fun getRenderData() = viewConfig?.renderInfo?.pay_and_x_show_info
        ?: CJPayPayAndXShowParams()
}
