package com.bytedance.caijing.sdk.biz.ccm.home.card.view.service

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageServiceItem
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.widget.ImageViewStub

/**
 * One service row under the main card: divider, icon and title. A tap reports the click
 * ([onClick]) and opens the service's page.
 */
open class ServiceItemView(context: Context, private val onClick: () -> Unit) : LinearLayout(context) {
    val dividerView = View(context)
    val imageView = ImageViewStub(context)
    val titleView = TextView(context)
    val subTitleView = TextView(context)
    private var item: EntryPageServiceItem? = null

    init {
        orientation = VERTICAL
        addView(dividerView, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        val size = (24 * resources.displayMetrics.density).toInt()
        row.addView(imageView, LayoutParams(size, size))
        row.addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(subTitleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            onClick()
            item?.jumpUrl?.takeIf { it.isNotEmpty() }?.let { url -> CcmHybrid.openUrl(context, url, null) }
        }
    }

    open fun updateServiceItemModel(item: EntryPageServiceItem) {
        this.item = item
        subTitleView.text = item.subTitle
    }
}

/** The credit service row: its subtitle is the credit offer. */
class CreditServiceItemView(context: Context, onClick: () -> Unit) : ServiceItemView(context, onClick)

/** The coupon service row: its subtitle is the coupon count. */
class CouponServiceItemView(context: Context, onClick: () -> Unit) : ServiceItemView(context, onClick)

class DefaultServiceItemView(context: Context, onClick: () -> Unit) : ServiceItemView(context, onClick)
