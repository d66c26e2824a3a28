/*
 * Provides the method list's building blocks: row holders for group titles, fold rows and items,
 * the fold bean, the adapter contract and the module contract. The module gets its answer, logger,
 * voucher params and callbacks from one config object. It reports picks back to the page through
 * IMethodAction, while the page reads the selection through the module's getters.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayAddiParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

/** A row of the home page's method list. */
open class OHomePageMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** The title row of a method group. */
class MethodCategoryHeaderViewHolder(itemView: View) : OHomePageMethodViewHolder(itemView) {
    /**
     * Does nothing if the row view is not a TextView.
     */
    fun bind(title: String) {
        (itemView as? TextView)?.text = title
    }
}

/** The fold row of a group: its text; a tap hands the fold bean to [clickListener]. */
class FoldViewHolder(itemView: View) : OHomePageMethodViewHolder(itemView) {
    var clickListener: ((OHomePageMethodFoldBean?) -> Unit)? = null

    fun bind(bean: OHomePageMethodFoldBean?) {
        (itemView as? TextView)?.text = bean?.desc.orEmpty()
        // The listener is set again at each bind and reads clickListener at tap time, so a
        // recycled row reports its current bean, which may be null.
        itemView.setOnClickListener { clickListener?.invoke(bean) }
    }
}

/** The assets of a group that fold behind one row ([desc]) until the group is expanded. */
class OHomePageMethodFoldBean(val type: String, val desc: String) {
    /**
     * Starts empty; whoever builds the bean fills it with the folded assets.
     */
    val collapseList: ArrayList<StdAssetItemBean> = ArrayList()
}

/** The home page method list's adapter: its rows, the chosen row's position, and its click listener. */
abstract class AbsOHomoPageMethodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun findSelectedPosition(): Int

    abstract fun setItems(list: ArrayList<Any>)

    /**
     * Only onSubPayTypeClick must be implemented; the other two methods have defaults.
     */
    interface OnClickAdapterListener {
        fun onSubPayTypeClick(info: FrontSubPayTypeInfo)

        /** A tap on a pay type row; the same as [onSubPayTypeClick] unless a listener tells them apart. */
        fun onSubPayTypeItemClick(info: FrontSubPayTypeInfo) = onSubPayTypeClick(info)

        // Does nothing by default, so listeners without fold rows need not override it.
        fun onFoldItemClick(foldBean: OHomePageMethodFoldBean?) {}
    }
}

/**
 * The home page's method list module: built into [contentView] from [configBean]'s counter answer;
 * it tells [methodAction] what the user selected or tapped.
 */
abstract class AbsOHomePageMethodModule(
    val context: Context,
    val contentView: ViewGroup,
    configBean: OHomePagePaymentMethodCnf,
) {
    /**
     * The only field that refreshData replaces; the others stay as the config gave them.
     */
    var checkoutResponseBean: CJPayCheckoutCounterResponseBean = configBean.checkoutResponseBean
    val logger: CJPayOFullScreenLogger = configBean.logger
    val voucherHelper: CJPayAddiParams = configBean.voucherHelper
    var methodAction: IMethodAction? = configBean.methodAction
    /**
     * A function rather than a value, so each call reads the page's current scene instead of the
     * one at construction.
     */
    val retainRewardBeanProvider: () -> Boolean = configBean.retainRewardBeanProvider

    class OHomePagePaymentMethodCnf(
        val checkoutResponseBean: CJPayCheckoutCounterResponseBean,
        val logger: CJPayOFullScreenLogger,
        val voucherHelper: CJPayAddiParams,
        val methodAction: IMethodAction?,
        /** Whether the page now shows the retain offer (the price rules' retain keys). */
        val retainRewardBeanProvider: () -> Boolean = { false },
    )

    interface IMethodAction {
        /** The method the page now pays with. */
        fun onMethodSelected(info: CJPayPaymentMethodInfo)

        /** A tap on a method that opens something (credit activation, a new card) or confirms the choice. */
        fun onMethodClick(info: CJPayPaymentMethodInfo)

        fun onNewBankCardClick()
    }

    abstract fun getSelectedMethodInfo(): CJPayPaymentMethodInfo?

    abstract fun isMethodSelected(): Boolean

    abstract fun isCombinePayChecked(): Boolean

    abstract fun getRecyclerView(): RecyclerView

    abstract fun reportPageImpression()

    abstract fun onMethodTagChanged(mapTag: String)

    abstract fun selectSubPayType(index: Int, informButton: Boolean)

    /**
     * The base only stores the new answer; overrides should call it so that checkoutResponseBean
     * stays current for the rest of the module.
     */
    open fun refreshData(checkoutResponseBean: CJPayCheckoutCounterResponseBean, notify: Boolean) {
        this.checkoutResponseBean = checkoutResponseBean
    }
}
