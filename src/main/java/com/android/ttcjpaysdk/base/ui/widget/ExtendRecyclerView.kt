/*
 * Wraps whatever adapter is set in FooterAdapter, which lists the inner items first and the footer
 * views after them. Each footer position gets a plain frame holder. The footer list lives in the
 * outer view and the wrapper reads it on every count and bind. So adding a footer only needs a
 * full refresh to appear, whether the adapter was set before or after.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that can show footer views after its adapter's items (e.g. a "more" row). The
 * adapter set is wrapped; footers may be added before or after it is set.
 */
class ExtendRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private val footers = ArrayList<View>()
    private var wrapper: FooterAdapter? = null

    val footerViewsCount: Int get() = footers.size

    fun addFooterView(view: View) {
        // The same view added twice is kept once.
        if (footers.contains(view)) return
        footers.add(view)
        wrapper?.notifyDataSetChanged()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        @Suppress("UNCHECKED_CAST")
        wrapper = (adapter as? Adapter<ViewHolder>)?.let { FooterAdapter(it) }
        super.setAdapter(wrapper)
    }

    private inner class FooterAdapter(val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>() {
        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                // Any inner change refreshes everything, because footer positions shift with the
                // inner item count.
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            })
        }

        override fun getItemCount() = inner.itemCount + footers.size

        override fun getItemViewType(position: Int) =
            if (position < inner.itemCount) inner.getItemViewType(position) else FOOTER_TYPE - (position - inner.itemCount)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // This accepts -10999 through -10000, so at most 1000 footers get a frame holder.
            if (viewType > FOOTER_TYPE - 1000 && viewType <= FOOTER_TYPE) {
                val holderView = FrameLayout(parent.context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
                return object : ViewHolder(holderView) {}
            }
            return inner.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position < inner.itemCount) {
                inner.onBindViewHolder(holder, position)
                return
            }
            val container = holder.itemView as FrameLayout
            val footer = footers[position - inner.itemCount]
            (footer.parent as? ViewGroup)?.removeView(footer)
            container.removeAllViews()
            container.addView(footer)
        }
    }

    companion object {
        private const val FOOTER_TYPE = -10000
    }
}
