/*
 * Pages a fixed list of prebuilt views, using each view itself as the page key.
 */
package com.bytedance.caijing.sdk.biz.trip.page.component

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Shows the given page views, one per pager item. */
class HomeViewPagerAdapter(val items: List<View>?) : PagerAdapter() {

    override fun getCount(): Int = items?.size ?: 0

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The pager only asks for positions below getCount, which is 0 when items is null. A view
        // still attached to another parent is detached before it is added, since a view can have
        // only one parent.
        val view = items!![position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
