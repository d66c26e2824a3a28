/*
 * Shows a row of voucher tags inside a wrapped view and animates it when the voucher list changes.
 * updateVouchers compares each new list with the one kept in voucherList. On a first list it
 * builds the tags and fades the area in. On an emptied list it fades the area out. Otherwise it
 * marks each tag as kept, added or dropped by position, lays them all out, then animates their
 * right padding and alpha. layoutHolders must run before animateHolders, because the views it adds
 * to contentLayout are the ones animated.
 */
package com.android.ttcjpaysdk.thirdparty.view.wrapper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setMargins
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

class CJPayVoucherWrapper(view: View) : BaseWrapper(view) {
    private val rootView = view
    /**
     * Container that layoutHolders fills with one inflated tag view per holder.
     */
    val contentLayout: LinearLayout = view.findViewById(R.id.fl_voucher_area_layout)
    /**
     * Last list passed to updateVouchers, compared against the next call to pick empty-to-full,
     * full-to-empty or positional diff handling.
     */
    var voucherList: List<AssetInfoBean.VoucherMsgInfo>? = null

    /** The voucher area's root view. */
    val mRootView: View
        get() = rootView

    fun show() = rootView.viewVisible()

    fun hide() = rootView.viewGone()

    fun getOriginDiscountStr(): String {
        // joinToString uses its default ", " separator, so [(A,B),(C,D)] gives "A,B, C,D"; a null
        // list gives an empty string.
        return voucherList?.joinToString { "${it.left_msg},${it.right_msg}" } ?: ""
    }

    /**
     * Plays the enter and exit motion for holders whose state is nonzero; state 0 holders are left
     * as laid out.
     */
    private fun animateHolders(items: List<VoucherViewHolder>) {
        val animatorSet = AnimatorSet()
        val animatorList: ArrayList<Animator> = arrayListOf()
        val animDuration = 150L
        // Dropped holders are appended after all others, so this is the last holder still shown
        // after the update.
        val lastIndex = items.indexOfLast { it.state >= 0 }
        items.forEachIndexed { i, holder ->
            // 最后一个不需要补齐间距
            val targetPadding = if (lastIndex == i) 0 else 6.dp
            // 需要进行动画处理
            if (holder.state != 0) {
                // A 0 spec is UNSPECIFIED with size 0, so this measures the tag's natural width
                // without a parent.
                holder.view.measure(0, 0)
                // A negative right padding of the full width lets the next tag overlap this one.
                // For a new tag of width 80 that is not last, the padding runs from -80 to 6dp; a
                // dropped tag runs from 6dp to -80.
                val startPadding = (if (holder.state > 0) -holder.view.measuredWidth else targetPadding)
                val endPadding = (if (holder.state < 0)-holder.view.measuredWidth else targetPadding)
                CJPayAnimationUtils.getPaddingRightAnimator(holder.view, startPadding, endPadding, animDuration)?.let {
                    animatorList.add(it)
                }
                // Added tags fade in and dropped tags fade out over the same 150 ms as the padding
                // change.
                CJPayAnimationUtils.animateAlpha(holder.view, holder.state > 0, null, animDuration)?.let {
                    animatorList.add(it)
                }
            }
        }
        // All padding and alpha animators for every changed tag start at once.
        animatorSet.playTogether(animatorList)
        animatorSet.start()
    }

    /**
     * Rebuilds contentLayout from scratch, adding every holder, dropped ones included so they can
     * animate out.
     */
    private fun layoutHolders(items: List<VoucherViewHolder>) {
        // 兼容下重复Add
        contentLayout.removeAllViews()

        var voucherWidthSum = 0
        // Only surviving holders count toward the width that decides whether the row overflows.
        items.filter { it.state >= 0 }.forEach {
            it.view.measure(0, 0)
            voucherWidthSum += it.view.measuredWidth
        }

        // Available width is the screen width less 76dp; if tags of 300, 250 and 200 px sum to 750
        // and this is 700, the row overflows.
        val screenWidth = CJPayBasicUtils.getScreenWidth(context) - 76.dp
        var index = 0
        // 要把唯一性或者最后一个padding干掉
        val lastIndex = items.indexOfLast { it.state >= 0 }
        items.forEach {item ->
            if (index == lastIndex) {
                // Only the last surviving tag loses its padding; the others keep the padding from
                // their layout.
                item.view.setPadding(0,0,0,0)
            }
            // 最后一个单独设置，走2行的样式
            if (index == items.lastIndex && voucherWidthSum > screenWidth) {
                // Explicit wrap_content params with a 20dp right margin go only on the final
                // holder, and only when the row overflows.
                val layoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParam.rightMargin = 20.dp
                contentLayout.addView(item.view, layoutParam)
            } else {
                contentLayout.addView(item.view)
            }
            index++
        }
    }

    /**
     * Holders are built from the new list, but voucherList is only replaced at the end, so each
     * branch still sees the previous list.
     */
    fun updateVouchers(list: List<AssetInfoBean.VoucherMsgInfo>?) {
        // 如果之前空，现在非空，则出弹出动画和流式布局
        if (!list.isNullOrEmpty() && voucherList.isNullOrEmpty()) {
            val items = ArrayList<VoucherViewHolder>()
            list.forEach {
                items.add(VoucherViewHolder(context, it))
            }
            layoutHolders(items)
            // Fades the whole voucher area in over 300 ms as the first tags appear.
            animateVisibility(true)
            rootView.viewVisible()
            voucherList = list
        }
        // 如果之前非空，现在空，则出收起动画和重置布局
        else if (list.isNullOrEmpty() && !voucherList.isNullOrEmpty()) {
            // Views are cleared only after the fade ends (unless vouchers came back meanwhile), so
            // the tags stay in place while fading.
            animateVisibility(false, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (voucherList.isNullOrEmpty()) {
                        contentLayout.removeAllViews()
                    }
                }
            })
            rootView.viewGone()
        }
        // 如果非空，非空则更新状态 0 不变、1 新增、 -1 失效 （只有-1状态现在的item才不存在）
        else if (!list.isNullOrEmpty() && !voucherList.isNullOrEmpty()) {
            val items = ArrayList<VoucherViewHolder>()
            var index = 0
            list.forEach {
                // States are chosen by position only: old size 2 and new size 4 give states 0, 0,
                // 1, 1, so a changed voucher at a kept index is not animated.
                val state = if (index >= (voucherList?.size ?: 0)) 1 else 0
                items.add(VoucherViewHolder(context, it, state))
                index++
            }
            // 将消失的item也加进来，并且状态设置为-1
            if ((voucherList?.size ?: 0) > list.size) {
                // With 5 old and 3 new vouchers, diff is 2 and old items 3 and 4 are re-added with
                // state -1 so they can fade out.
                val diff = (voucherList?.size ?: 0) - list.size
                val outList = voucherList?.slice(list.size until list.size + diff)
                outList?.forEach {
                    items.add(VoucherViewHolder(context, it, -1))
                }
            }
            // 此时items中是最全的item， 触发动画更新
            layoutHolders(items)
            // Runs after layoutHolders so the views being animated are already in contentLayout.
            animateHolders(items)
        }
        // 不处理空-空情况
        voucherList = list
    }

    /**
     * Fades rootView in or out over 300 ms; the optional listener is how a caller acts once the
     * fade ends.
     */
    private fun animateVisibility(visible: Boolean, adapter: AnimatorListenerAdapter? = null) {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(CJPayAnimationUtils.animateAlpha(rootView, visible, null, 300L))

        if (adapter != null) {
            animatorSet.addListener(adapter)
        }
        animatorSet.start()
    }

    /**
     * Builds one tag view from a voucher. state is 0 for kept, 1 for added, -1 for dropped and
     * only drives animateHolders.
     */
    internal class VoucherViewHolder (
        val context: Context,
        voucherMsgInfo: AssetInfoBean.VoucherMsgInfo,
        val state: Int = 0 // 0 不变、1 新增、 -1 失效
    ) {
        /**
         * typeStr values are matched against tag_show_type; TEXT, RETAIN_VOUCHER_ENHANCE and any
         * unknown string fall through the when below, so the tag keeps its inflated layout.
         */
        internal enum class TagShowType(val typeStr: String) {
            PLATFORM("platform"),
            PLATFORM_ENHANCE("platform_enhance"),
            CHANNEL("channel"),
            PURE_MSG("pure_msg"),
            RETAIN_VOUCHER_PLATFORM("retain_voucher_platform"),
            TEXT("text"),
            RETAIN_VOUCHER_ENHANCE("retain_voucher_enhance")
        }
        /**
         * Inflated without a parent, so the tag gets its layout params only when layoutHolders
         * adds it.
         */
        val view: View = LayoutInflater.from(context).inflate(R.layout.cj_pay_voucher_tag_view, null)
        private val flLeft = view.findViewById<FrameLayout>(R.id.left_voucher_tag_container)
        private val tvLeft = view.findViewById<TextView>(R.id.voucher_text_left)
        private val ivLeft = view.findViewById<ImageView>(R.id.voucher_icon_left)
        private val tvRight = view.findViewById<TextView>(R.id.voucher_text_right)

        init {
            // Each branch sets only the left container, left text, icon and right text it needs;
            // anything not touched keeps the state defined in the layout.
            when (voucherMsgInfo.tag_show_type) {
                TagShowType.PLATFORM.typeStr -> {
                    // 更新背景
                    flLeft.setBackgroundResource(R.drawable.cj_pay_voucher_tag_left_brand_bg)
                    // 隐藏左侧文案
                    tvLeft.viewGone()
                    // 更新左边Icon到品牌icon
                    ivLeft.setImageResource(R.drawable.cj_pay_icon_asset_brand_vip)
                    // 右侧title + bg
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cj_pay_voucher_tag_right_bg)
                    tvRight.text = voucherMsgInfo.right_msg
                }
                TagShowType.PLATFORM_ENHANCE.typeStr -> {
                    // 更新背景为金色
                    flLeft.setBackgroundResource(R.drawable.cj_pay_voucher_tag_brand_left_bg)
                    // 隐藏左侧文案
                    tvLeft.viewGone()
                    // 更新左边Icon到品牌icon
                    ivLeft.setImageResource(R.drawable.cj_pay_asset_brand)
                    // 右侧title + bg
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cj_pay_voucher_tag_brand_right_bg)
                    tvRight.setTextColor(ContextCompat.getColor(context, R.color.cj_pay_color_dark_gold))
                    tvRight.text = voucherMsgInfo.right_msg
                }
                TagShowType.CHANNEL.typeStr -> {
                    // 更新背景
                    flLeft.setBackgroundResource(R.drawable.cj_pay_voucher_tag_left_brand_bg)
                    // 隐藏Icon
                    ivLeft.viewGone()
                    // 展示左侧文案
                    tvLeft.text = voucherMsgInfo.left_msg
                    // 右侧title + bg
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cj_pay_voucher_tag_right_bg)
                    tvRight.text = voucherMsgInfo.right_msg
                }
                TagShowType.PURE_MSG.typeStr -> {
                    // 隐藏左侧背景
                    flLeft.viewGone()
                    // 隐藏左侧icon
                    ivLeft.viewGone()
                    // 隐藏，重置margin，设置新背景
                    tvLeft.viewGone()
                    // Called with no arguments, so the right text uses setMargins' default margins
                    // once the left part is gone.
                    tvRight.setMargins()
                    tvRight.setBackgroundResource(R.drawable.cj_pay_asset_voucher_no_left_tag_bg)
                    tvRight.text = voucherMsgInfo.right_msg
                }
                // Same as PLATFORM except for the retain icon and the brand VIP icon being
                // replaced.
                TagShowType.RETAIN_VOUCHER_PLATFORM.typeStr -> {
                    // 更新背景
                    flLeft.setBackgroundResource(R.drawable.cj_pay_voucher_tag_left_brand_bg)
                    tvLeft.viewGone()
                    // 更新左边Icon到品牌icon
                    ivLeft.setImageResource(R.drawable.cj_pay_icon_voucher_retain)
                    // 右侧title + bg
                    tvRight.viewVisible()
                    tvRight.setBackgroundResource(R.drawable.cj_pay_voucher_tag_right_bg)
                    tvRight.text = voucherMsgInfo.right_msg
                }
            }
        }
    }
}
