/*
 * Shows the checkout counter's home-page payment methods in a list, plus a combined-payment panel
 * that slides in over the list when a balance method offering combined pay is picked. The init
 * block inflates the layout, picks a default method, fills the adapter with group headers and sub
 * pay types, and wires a fold footer that switches between the full list and only the selected
 * row. Adapter taps and selectSubPayType both go through onSubPayTypeSelected, which converts the
 * item and then selects it, hands it to methodAction, or opens the combined panel through
 * bindCombinePayView. The shared state is selectedMethodInfo, the choose flags on the response
 * bean's sub pay type list, expanded and pendingMethodIndex, which refreshData re-derives when a
 * new response arrives.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.measureTextWidth
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.Utils.PaymentUIUtils
import com.android.ttcjpaysdk.base.ui.widget.ExtendRecyclerView
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.base.utils.CJPayExtentSizeUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.customView.CJPayMethodFoldView
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayPaymentMethodUtils
import com.android.ttcjpaysdk.bdpay.paymentmethod.utils.PaymentMethodUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo
import com.android.ttcjpaysdk.thirdparty.data.SubPayTypeGroupInfo

/**
 * Constructor arguments go straight to the base class; checkoutResponseBean, logger,
 * voucherHelper, methodAction and retainRewardBeanProvider used below are not declared in this
 * class.
 */
class OHomePageMethodModuleOpt(
    context: Context,
    contentView: ViewGroup,
    configBean: AbsOHomePageMethodModule.OHomePagePaymentMethodCnf
) :
    AbsOHomePageMethodModule(
        context,
        contentView,
        configBean
    ) {
    // 展示的方式列表
    private val paymentMethodRecyclerView: ExtendRecyclerView
    /**
     * Root of the combined-payment panel; it slides in and out against paymentMethodRecyclerView
     * in slideCombinePage.
     */
    private val combineLayout: View

    // 合单支付的信息标签
    private lateinit var combineHeaderView: TextView
    private lateinit var combineSwitchView: TextView
    private lateinit var balanceIconView: ImageView
    private lateinit var balanceTypeView: TextView
    private lateinit var combinePaymentView: TextView
    private lateinit var balanceAmountView: TextView
    private lateinit var cardIconView: ImageView
    private lateinit var cardTypeView: TextView
    private lateinit var cardPaymentView: TextView
    private lateinit var cardAmountView: TextView
    /**
     * Opens the half-screen dialog that replaces the card part of a combined payment.
     */
    private lateinit var changeArrowView: ImageView

    // 合单支付的营销标签
    private lateinit var voucherLabelLayout: View
    /**
     * Filled only through updateVoucherLabel, which hides both labels before showing new ones.
     */
    private lateinit var subLabelFirstView: TextView
    private lateinit var subLabelSecondView: TextView

    // 折叠更多支付方式
    private var expanded = false
    /**
     * Created in init but attached as a list footer only when the response has a non-empty fold
     * description.
     */
    private val foldView: CJPayMethodFoldView

    // 支付方式选择
    private var selectedMethodInfo: CJPayPaymentMethodInfo? = null
    /**
     * Becomes true in selectMethod and is never set back to false in this class.
     */
    private var methodSelected: Boolean = false
    private var combinePayChecked: Boolean = false
    /**
     * Index of the method chosen from the first response; it stays fixed, so later refreshes do
     * not change which clicks count as default-method clicks.
     */
    private val defaultMethodIndex: Int?
    private var shouldTrackCombineImpression: Boolean = false
    /**
     * Sub pay type index to choose again when the user leaves the combined panel;
     * bindCombinePayView stores the previous selection here, and refreshData clears it to null
     * when the combined method falls back to a default.
     */
    private var pendingMethodIndex: Int? = null
    /**
     * Width budget for the marketing labels: the screen width minus 178dp, e.g. a 1080px screen at
     * density 3 gives 1080 - 534 = 546px.
     */
    private val maxTextWidth: Int

    // 适配器
    private var methodAdapter: OHomoPageMethodAdapter? = null

    init {
        // With a non-null root the layout is attached to contentView, which is why every later
        // findViewById call searches contentView.
        LayoutInflater.from(context).inflate(R.layout.cj_pay_view_o_home_page_method_opt, contentView)
        maxTextWidth = CJPayBasicUtils.getScreenWidth(context) - 178.dp()

        paymentMethodRecyclerView = contentView.findViewById(R.id.rv_payment_method_layout)
        combineLayout = contentView.findViewById(R.id.ll_combine_layout)
        combineHeaderView = contentView.findViewById(R.id.tv_combine_header)
        combineSwitchView = contentView.findViewById(R.id.tv_combine_switch)
        balanceIconView = contentView.findViewById(R.id.combine_balance_icon)
        balanceTypeView = contentView.findViewById(R.id.combine_balance_type)
        combinePaymentView =
            contentView.findViewById(R.id.combine_payment)
        balanceAmountView =
            contentView.findViewById(R.id.combine_balance_amount)
        cardIconView = contentView.findViewById(R.id.combine_card_icon)
        cardTypeView = contentView.findViewById(R.id.combine_card_type)
        cardPaymentView = contentView.findViewById(R.id.combine_card_payment)
        cardAmountView = contentView.findViewById(R.id.combine_card_amount)
        changeArrowView =
            contentView.findViewById(R.id.combine_change_arrow)
        voucherLabelLayout = contentView.findViewById(R.id.ll_voucher_label)
        subLabelFirstView = contentView.findViewById(R.id.payment_method_sub_label_first)
        subLabelSecondView = contentView.findViewById(R.id.payment_method_sub_label_second)

        foldView = CJPayMethodFoldView(context)

        // The default comes from the first response; defaultMethodIndex below freezes its index.
        selectedMethodInfo = CJPayPaymentMethodUtils.findDefaultMethod(checkoutResponseBean)
        defaultMethodIndex = selectedMethodInfo?.index
        shouldTrackCombineImpression = true
        // Overwritten by bindCombinePayView before the switch button, the only reader, can be
        // tapped.
        pendingMethodIndex = -1

        paymentMethodRecyclerView.layoutManager = LinearLayoutManager(context)
        methodAdapter = OHomoPageMethodAdapter(context, listener = object : AbsOHomoPageMethodAdapter.OnClickAdapterListener {
            override fun onSubPayTypeClick(info: FrontSubPayTypeInfo) {
                // The default-pay click event fires only when the tapped row is the default
                // method, and the selection logic runs either way.
                if (defaultMethodIndex != null && defaultMethodIndex == info.index) {
                    logger.trackEvent(
                        "wallet_cashier_default_pay_click",
                        mapOf("channel_name" to info.title)
                    )
                }
                onSubPayTypeSelected(info)
            }
        })
        // Every sub pay type in the shared response bean gets the same tag background colour
        // before any row is built.
        val tagColor = ContextCompat.getColor(context, R.color.cj_pay_color_6662D1)
        for (item in checkoutResponseBean.paytype_info.sub_pay_type_sum_info.sub_pay_type_info_list) {
            item.tagBgColor = tagColor
        }

        // When home-page groups exist, only those groups are listed at first and the fold footer
        // offers the rest; otherwise every group is listed and the view scrolls to the chosen row.
        if (checkoutResponseBean.paytype_info.home_page_group_info?.isNotEmpty() == true) {
            checkoutResponseBean.paytype_info.home_page_group_info?.let {
                methodAdapter?.setItems(buildAdapterItems(it.sub_pay_type_group_info_list))
                if (it.fold_describe.isNotEmpty()) {
                    foldView.setFoldText(it.fold_describe)
                    paymentMethodRecyclerView.addFooterView(foldView)
                }
            }
        } else {
            methodAdapter?.setItems(buildAdapterItems(checkoutResponseBean.paytype_info.sub_pay_type_group_info_list))
            scrollToSelectedPosition()
        }
        // The adapter is attached after its items are set, so the first layout already shows the
        // filled list.
        paymentMethodRecyclerView.adapter = methodAdapter

        // Reports "1" when the list was expanded before the tap (it is collapsing) and "4" when it
        // was collapsed (it is expanding), because the report runs before the toggle.
        foldView.setDebouncingOnClickListener { fold ->
            logger.reportFoldClick(
                if (fold.expanded) "1" else "4",
                checkoutResponseBean,
                selectedMethodInfo,
                voucherHelper
            )
            fold.expanded = !fold.expanded
            if (fold.expanded) {
                fold.foldTextView.text = fold.expandText
                fold.foldArrowView.setImageResource(R.drawable.cj_pay_arrow_up)
            } else {
                fold.foldTextView.text = fold.context.getString(R.string.cj_pay_more_pay_method)
                fold.foldArrowView.setImageResource(R.drawable.cj_pay_icon_arrow_down)
            }
            // Mirrors the fold view, so refreshData and chooseSubPayType keep the list the user chose.
            expanded = fold.expanded
            // Collapsing leaves only the selected row; if no sub pay type matches the selected
            // index, the list is left as it was.
            if (!fold.expanded) {
                findSubPayTypeByIndex(selectedMethodInfo?.index)?.let {
                    methodAdapter?.setItems(arrayListOf(it))
                }
            } else {
                // Expanding rebuilds the list from all groups, not from the home-page groups.
                methodAdapter?.setItems(buildAdapterItems(checkoutResponseBean.paytype_info.sub_pay_type_group_info_list))
                scrollToSelectedPosition()
            }
        }
    }

    /**
     * These overrides expose the selection state that selectMethod keeps up to date.
     */
    override fun getSelectedMethodInfo() = selectedMethodInfo

    override fun isMethodSelected() = methodSelected

    override fun isCombinePayChecked() = combinePayChecked

    override fun getRecyclerView(): RecyclerView = paymentMethodRecyclerView

    /**
     * Flattens groups into one mixed list of group objects (headers) and FrontSubPayTypeInfo rows.
     * For example, groups A(title "Cards", indexes 2 and 5), B(type payment_tool_combine, index 7)
     * and C(empty title, index 9) give A, row 2, row 5, row 9; indexes with no matching sub pay
     * type are dropped.
     */
    fun buildAdapterItems(list: ArrayList<SubPayTypeGroupInfo>): ArrayList<Any> {
        val adapterItems = ArrayList<Any>()
        if (list.isNotEmpty()) {
            for (group in list) {
                // Combined-tool methods never appear as rows; they are reached only through the
                // combined panel.
                if (group.group_type == "payment_tool_combine") {
                    continue
                }
                // A group with an empty title adds no header, so its rows follow the previous
                // group's rows directly.
                if (group.group_title.isNotEmpty()) {
                    adapterItems.add(group)
                }
                val indexList = group.sub_pay_type_index_list
                // A titled group with no indexes still leaves its header in the list.
                if (indexList.isEmpty()) {
                    continue
                }
                for (index in indexList) {
                    findSubPayTypeByIndex(index)?.let {
                        adapterItems.add(it)
                    }
                }
            }
        }
        return adapterItems
    }

    /**
     * Shows up to two labels. An empty first label hides the whole row even if a second one
     * exists, e.g. "" and "B" hides the row, while "A" alone passes "A" and "" to setSubLabels.
     */
    private fun updateVoucherLabel(subLabels: List<String>) {
        // 最多展示两个营销标签，第一个为空时整体隐藏
        val labels = arrayListOf(subLabelFirstView, subLabelSecondView)
        // Both labels are hidden first so labels from the previously shown method do not stay on
        // screen.
        labels.forEach { it.viewGone() }
        val subLabelFirst = subLabels.getOrNull(0) ?: ""
        val subLabelSecond = subLabels.getOrNull(1) ?: ""
        if (subLabelFirst.isEmpty()) {
            voucherLabelLayout.viewGone()
        } else {
            voucherLabelLayout.viewVisible()
            PaymentMethodUtils.setSubLabels(
                context,
                subLabelFirstView,
                subLabelSecondView,
                subLabelFirst,
                subLabelSecond,
                maxTextWidth
            )
        }
    }

    /**
     * 合单页与支付方式列表之间的滑动动画
     *
     *   true: 离开合单页，回到支付方式列表
     *   false: 进入合单页
     */
    fun slideCombinePage(isLeftSlide: Boolean, enterView: View?, exitView: View?) {
        // The slide runs only when the context is an Activity; otherwise the views stay where they
        // are.
        if (context !is Activity) {
            return
        }
        val activity = context as Activity
        // Both animations run for 300 ms over one screen width; the enter view uses a negative
        // distance, the exit view a positive one, and the direction flag is inverted for the exit
        // view.
        CJPayAnimationUtils.baseAnimation(
            enterView,
            "translationX",
            isLeftSlide,
            -CJPayBasicUtils.getScreenWidth(activity).toFloat(),
            0f,
            null,
            300L
        )
        CJPayAnimationUtils.baseAnimation(
            exitView,
            "translationX",
            !isLeftSlide,
            CJPayBasicUtils.getScreenWidth(activity).toFloat(),
            0f,
            null,
            300L
        )
    }

    /**
     * A negative position from the adapter means no row is chosen, so nothing scrolls.
     */
    fun scrollToSelectedPosition() {
        methodAdapter?.findSelectedPosition()?.let {
            if (it >= 0) {
                paymentMethodRecyclerView.smoothScrollToPosition(it)
            }
        }
    }

    /**
     * Uses the same page_source value as the choose-method click event, so the two events can be
     * matched.
     */
    override fun reportPageImpression() {
        logger.trackEvent(
            "wallet_cashier_method_page_imp",
            mapOf(
                "activity_info" to logger.getActivityInfo(selectedMethodInfo),
                "page_source" to "首页卡列表"
            )
        )
    }

    // 刷新合单支付视图数据
    fun refreshCombineView() {
        // selectedMethodInfo may be null, so the receiver is nullable and each field is read with
        // a safe call; with no selection the icon and card type are set from null values.
        with(selectedMethodInfo) {
            PaymentUIUtils.loadIcon(cardIconView, this?.icon_url)
            // card_show_name is preferred, and the title is used when it is null or empty.
            if (this?.card_show_name.isNullOrEmpty()) {
                cardTypeView.setTextAndVisible(this?.title)
            } else {
                cardTypeView.setTextAndVisible(this?.card_show_name ?: this?.title)
            }
            cardPaymentView.setTextAndVisible(context.getString(R.string.cj_pay_nested_pay))

            // The first primary combine entry of the selected method is used, unless an additional
            // voucher is in use and supplies its own entry.
            var primaryCombinePayInfo = this?.pay_type_data?.combine_pay_info?.primary_combine_pay_info_list?.firstOrNull()
            if (voucherHelper.isUseAddiVoucher()) {
                voucherHelper.getAddiItemInfo()?.primary_combine_pay_info_list?.firstOrNull()?.let {
                    primaryCombinePayInfo = it
                }
            }

            primaryCombinePayInfo?.let {
                // Only non-empty messages are written, so an empty message leaves the text from an
                // earlier refresh in place.
                if (!it.primary_pay_type_msg.isNullOrEmpty()) {
                    cardAmountView.setTextAndVisible(it.primary_pay_type_msg)
                }
                if (!it.secondary_pay_type_msg.isNullOrEmpty()) {
                    balanceAmountView.setTextAndVisible(it.secondary_pay_type_msg)
                }
            }
            // Caps the card name so both text widths fit on one line. For example, on a 1080px
            // screen at density 3 with text widths of 60px and 150px: 1080 - 270 (60+16+10+4 dp) -
            // 60 - 150 = 600, then minus 96 (32dp) gives 504px.
            cardTypeView.maxWidth = (CJPayBasicUtils.getScreenWidth(context) - 60.dp() - 16.dp()
                    - 10.dp() - cardPaymentView.measureTextWidth() - 4.dp() - cardAmountView.measureTextWidth()).toInt() - 32.dp()

            // A voucher message list wins; otherwise a single vouchers_label is used, and an empty
            // one hides the label row.
            updateVoucherLabel(this?.voucher_msg_list ?: listOf(this?.voucher_info?.vouchers_label ?: ""))
        }

        // The impression is tracked once per module, because the flag is set only in init; it
        // reads the amount and card texts written above, so it must run after them.
        if (shouldTrackCombineImpression) {
            shouldTrackCombineImpression = false
            logger.trackEvent(
                "wallet_cashier_combine_pay_page_imp",
                mapOf(
                    "secondary_pay_method_amount" to balanceAmountView.text.toString(),
                    "primary_pay_method" to cardTypeView.text.toString()
                )
            )
        }
    }

    /**
     * Sets the selection and notifies methodAction but does not change the list's choose flags, so
     * callers that must update the list also call chooseSubPayType.
     */
    fun selectMethod(info: CJPayPaymentMethodInfo) {
        selectedMethodInfo = info
        methodSelected = true
        methodAction?.onMethodSelected(info)
    }

    /**
     * Any tag change re-renders the combined panel; the tag value itself is not used.
     */
    override fun onMethodTagChanged(mapTag: String) {
        refreshCombineView()
    }

    /**
     * Nothing happens if the index has no match or the matching sub pay type is disabled;
     * informButton is passed on so methodAction hears a click after the selection.
     */
    override fun selectSubPayType(index: Int, informButton: Boolean) {
        val payTypeInfo = checkoutResponseBean.paytype_info
        if (payTypeInfo == null) {
            return
        }
        payTypeInfo.sub_pay_type_sum_info?.sub_pay_type_info_list?.firstOrNull {
            it.index == index
        }?.let { subPayTypeInfo ->
            if (subPayTypeInfo.isEnable()) {
                onSubPayTypeSelected(subPayTypeInfo, informButton)
            } else {
                return
            }
        } ?: return
    }

    /**
     * The parameter shadows the property here, while helpers such as findSubPayTypeByIndex and
     * chooseSubPayType read the property.
     */
    override fun refreshData(checkoutResponseBean: CJPayCheckoutCounterResponseBean, notify: Boolean) {
        super.refreshData(checkoutResponseBean, notify)

        val selectedInfo = selectedMethodInfo

        // For a combined selection whose index is still in the payment_tool_combine group, the
        // method is rebuilt from the new data and the panel stays open; otherwise a default
        // combined method is chosen.
        if (selectedInfo != null && selectedInfo.paymentType == "combinepay") {
            val toolCombineGroup = checkoutResponseBean.paytype_info?.sub_pay_type_group_info_list
                ?.find { it.group_type == "payment_tool_combine" }
            val groupMethodIndexes = toolCombineGroup?.sub_pay_type_index_list
            if (groupMethodIndexes != null && groupMethodIndexes.isNotEmpty()
                && groupMethodIndexes.contains(selectedMethodInfo?.index)) {
                // 合单情况下的更新，刷新当前合单方式
                findSubPayTypeByIndex(selectedInfo.index)?.let {
                    CJPayPaymentMethodUtils.convertSubPayType(it, true)?.let { newInfo ->
                        selectedMethodInfo = newInfo
                    }
                }
                refreshCombineView()
                return
            }

            CJPayPaymentMethodUtils.findDefaultMethod(checkoutResponseBean, true)?.let {
                selectedMethodInfo = it
            }
            // Clearing the pending index means that leaving the panel later keeps the existing
            // choose flags instead of restoring an old index.
            pendingMethodIndex = null
            refreshCombineView()
        } else {
            // Without combined pay, the selection is reset to the new response's default and the
            // fold text keeps the current expanded state.
            selectedMethodInfo = CJPayPaymentMethodUtils.findDefaultMethod(checkoutResponseBean)
            checkoutResponseBean.paytype_info?.home_page_group_info?.let {
                val foldDescribe = it.fold_describe
                if (!foldDescribe.isNullOrEmpty()) {
                    if (expanded) {
                        foldView.setTextAndExpend(foldDescribe)
                    } else {
                        foldView.setFoldText(foldDescribe)
                    }
                    // The footer count check stops repeated refreshes from adding the fold view
                    // more than once.
                    if (paymentMethodRecyclerView.footerViewsCount <= 0) {
                        paymentMethodRecyclerView.addFooterView(foldView)
                    }
                }
            }
            selectedMethodInfo?.let {
                chooseSubPayType(it.index)
            }
        }
    }

    /**
     * Linear search over all sub pay types that returns the first match; a null index gives null
     * without searching.
     */
    fun findSubPayTypeByIndex(index: Int?): FrontSubPayTypeInfo? {
        if (index == null) {
            return null
        }
        return checkoutResponseBean.paytype_info.sub_pay_type_sum_info.sub_pay_type_info_list
                .find { it.index == index }
    }

    /**
     * Leaves exactly one row chosen, or none if no row has that index (for example -1). When
     * collapsed it lists the home-page groups, or all groups if there are none, unlike the fold
     * tap, which collapses to the single selected row.
     */
    fun chooseSubPayType(index: Int) {
        for (item in checkoutResponseBean.paytype_info.sub_pay_type_sum_info.sub_pay_type_info_list) {
            item.choose = item.index == index
        }
        if (expanded) {
            methodAdapter?.setItems(buildAdapterItems(checkoutResponseBean.paytype_info.sub_pay_type_group_info_list))
            scrollToSelectedPosition()
        } else {
            val groups = checkoutResponseBean.paytype_info.home_page_group_info?.sub_pay_type_group_info_list
                ?.takeIf { it.isNotEmpty() } ?: checkoutResponseBean.paytype_info.sub_pay_type_group_info_list
            methodAdapter?.setItems(buildAdapterItems(groups))
            scrollToSelectedPosition()
        }
    }

    /**
     * Tapping the current method again does nothing, unless it is credit pay and the chosen credit
     * option differs, e.g. chosen option index 3 before and 6 now.
     */
    private fun onSubPayTypeSelected(subPayTypeInfo: FrontSubPayTypeInfo, informButton: Boolean = false) {
        val last = selectedMethodInfo
        if (last != null && last.index == subPayTypeInfo.index) {
            if (last.paymentType == "creditpay"
                && last.pay_type_data?.credit_pay_methods?.firstOrNull { it.choose }?.index != subPayTypeInfo.pay_type_data?.credit_pay_methods?.firstOrNull { it.choose }?.index) {
                // 和上次相同类型不相同子支付方式
            } else {
                return
            }
        }

        // If conversion fails, the method returns before tracking or changing any state.
        val newly = CJPayPaymentMethodUtils.convertSubPayType(subPayTypeInfo, subPayTypeInfo.pay_type_data.show_combine_pay) ?: return

        logger.trackEvent(
            "wallet_cashier_choose_method_click",
            mapOf(
                "activity_info" to logger.getActivityInfo(newly),
                "button_name" to newly.title,
                "page_source" to "首页卡列表",
                "rec_location" to logger.getRecLocation(checkoutResponseBean, newly),
                "sub_pay_type" to logger.getSubPayType(newly),
                "level" to newly.card_level.toString(),
                "front_bank_code" to newly.front_bank_code,
                "is_credit_activate" to (if (newly.pay_type_data.is_credit_activate) "1" else "0"),
                "show_combine_pay" to (if (newly.show_combine_pay) "1" else "0"),
                "sub_title" to newly.sub_title
            )
        )

        // Set for the branches that already call onMethodClick, so the informButton call at the
        // end does not fire twice.
        var notifyAdapter = false
        // Choosing balance with combined pay selects a card method, not the balance: the card that
        // matches a current quickpay or addcard selection, or else a default combined method; the
        // balance row only gets the choose flag.
        if (newly.paymentType == "balance" && newly.show_combine_pay) {
            // 切换到合单页
            val previousSelectedIndex = selectedMethodInfo?.index
            var targetMethodInfo = if (selectedMethodInfo?.paymentType == "quickpay" || selectedMethodInfo?.paymentType == "addcard")
                CJPayPaymentMethodUtils.findMethodForBean(selectedMethodInfo!!, checkoutResponseBean)
            else
                null
            if (targetMethodInfo == null) {
                targetMethodInfo = CJPayPaymentMethodUtils.findDefaultMethod(checkoutResponseBean, true)
            }
            targetMethodInfo?.let {
                selectMethod(it)
            }
            chooseSubPayType(newly.index)
            bindCombinePayView(newly, previousSelectedIndex)
        } else if (newly.paymentType == "creditpay" && !newly.pay_type_data.is_credit_activate) {
            // 开通分付
            methodAction?.onMethodClick(newly)
            // Credit pay that is not yet activated is handed to methodAction and is not selected
            // here.
            notifyAdapter = true
        } else if (newly.paymentType == "addcard") {
            // 添加新卡
            methodAction?.onMethodClick(newly)
            // Adding a card is handed to methodAction and is not selected here.
            notifyAdapter = true
        } else {
            selectMethod(newly)
            chooseSubPayType(newly.index)
        }

        // Reports a click on the resulting selection only when the caller asked for it and no
        // handoff branch ran.
        if (selectedMethodInfo != null && informButton && !notifyAdapter) {
            methodAction?.onMethodClick(selectedMethodInfo!!)
        }
    }

    /**
     * Listeners are set again on every call, replacing earlier ones; the panel is filled by
     * refreshCombineView before it slides in.
     */
    private fun bindCombinePayView(balanceMethodInfo: CJPayPaymentMethodInfo, previousSelectedIndex: Int?) {
        pendingMethodIndex = previousSelectedIndex

        combineHeaderView.text = context.getString(R.string.cj_pay_choose_combine_methods)
        PaymentUIUtils.loadIcon(balanceIconView, balanceMethodInfo.icon_url)
        balanceTypeView.setTextAndVisible(context.getString(R.string.cj_pay_choose_balance))
        // 合单支付标签
        combinePaymentView.setTextAndVisible(context.getString(R.string.cj_pay_nested_pay))

        // 切换
        combineSwitchView.setOnClickListener(object : CJPayDebouncingOnClickListener() {
            override fun doClick(v: View) {
                logger.trackEvent(
                    "wallet_cashier_combine_pay_page_click",
                    mapOf(
                        "secondary_pay_method_amount" to balanceAmountView.text.toString(),
                        "primary_pay_method" to cardTypeView.text.toString(),
                        "button_name" to "1"
                    )
                )

                // Slides the list back in and moves the panel out.
                slideCombinePage(true, paymentMethodRecyclerView, combineLayout)

                // Restores the row chosen before the panel opened; a null pending index keeps the
                // current choose flags.
                pendingMethodIndex?.let {
                    chooseSubPayType(it)
                }
                // The chosen row is used, or the first row is chosen if none is; with no rows at
                // all the tap ends after the slide.
                val payTypes = checkoutResponseBean.paytype_info.sub_pay_type_sum_info.sub_pay_type_info_list
                var choosePayType = payTypes.find { it.choose }
                if (choosePayType == null) {
                    choosePayType = payTypes.firstOrNull() ?: return
                    choosePayType.choose = true
                }
                // Converted without combined pay, so the plain method replaces the combined
                // selection.
                CJPayPaymentMethodUtils.convertSubPayType(choosePayType, false)?.let {
                    selectMethod(it)
                }
            }
        })

        changeArrowView.visibility = View.VISIBLE
        // Enlarges the arrow's touch area by the four dp amounts so the tap target is easier to
        // hit.
        CJPayExtentSizeUtils.expendTouchArea(changeArrowView, intArrayOf(230f.dp(), 8f.dp(), 20f.dp(), 8f.dp()))
        changeArrowView.setOnClickListener(object : CJPayDebouncingOnClickListener() {
            override fun doClick(v: View) {
                logger.trackEvent(
                    "wallet_cashier_combine_pay_page_click",
                    mapOf(
                        "secondary_pay_method_amount" to balanceAmountView.text.toString(),
                        "primary_pay_method" to cardTypeView.text.toString(),
                        "button_name" to "3"
                    )
                )
                val activity = context
                if (activity is Activity) {
                    // The dialog's callback turns the picked method into a combined one and
                    // re-renders the panel.
                    val config = CJPayOHalfMethodDialog.CJPayOHalfMethodCnf(
                        checkoutResponseBean.paytype_info,
                        true,
                        selectedMethodInfo?.index,
                        false,
                        "",
                        logger,
                        retainRewardBeanProvider
                    ) { info ->
                        CJPayPaymentMethodUtils.convertSubPayType(info, true)?.let {
                            // Forcing this type keeps refreshData treating the selection as
                            // combined.
                            it.paymentType = "combinepay"
                            selectMethod(it)
                            refreshCombineView()

                            // Picking a new bank card also notifies methodAction after the
                            // selection.
                            when (info.sub_pay_type) {
                                "new_bank_card" -> methodAction?.onNewBankCardClick()
                            }
                        }

                    }
                    // showSafely is given the same Activity that was checked above.
                    CJPayOHalfMethodDialog(activity, config).showSafely(activity)
                }
            }
        })

        // The panel is filled before it slides in, so no stale content shows during the animation.
        refreshCombineView()
        slideCombinePage(false, paymentMethodRecyclerView, combineLayout)
    }
}
