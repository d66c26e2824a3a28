/*
 * Turns a list of TabItem views into tabs of a Material TabLayout and keeps each item's look in
 * step with the tab selection. Assigning tabList rebuilds every tab, using each item as its tab's
 * custom view and selecting the items flagged as default. The layout's single listener passes
 * every select, unselect and reselect to the matching item's selectedListener. That listener first
 * tells the item's own registered listeners, then swaps the icon and text colour between the
 * highlight and normal values held in the item's TabInfo.
 */
package com.bytedance.caijing.sdk.biz.trip.page.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.imageloader.loadImage
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setTopMargin
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ui.component.pop.CJImageView
import com.google.android.material.tabs.TabLayout

class BottomTab(context: Context, attrs: AttributeSet)
    : TabLayout(context, attrs) {

    /**
     * selectedTabPosition is -1 when no tab is selected, and getTabAt returns null for an index
     * out of range, so this is null before any selection or after an empty list.
     */
    val currentTab: Tab? get() = getTabAt(selectedTabPosition)

    var tabList : List<TabItem> = emptyList()
        set(value) {
            field = value
            // Without this, each assignment would add its tabs after the old ones.
            removeAllTabs()

            value.forEach{ tabItem ->
                addTab(newTab().also {
                    // The tab listener below reaches the item only through customView, so items
                    // must be set here to get events.
                    it.customView = tabItem
                }, tabItem.default)
            }

            // Fall back to the first tab when no item is marked as default
            if (value.any { it.default }.not()) {
                // Tabs added with setSelected false are not auto-selected, so this is what
                // highlights the first tab; on an empty list getTabAt returns null and nothing is
                // selected.
                getTabAt(0)?.select()
            }
        }

    init {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {
               tab?.customView?.let {
                   if (it is TabItem) {
                       it.selectedListener.onTabReselected(it, tab)
                   }
               }
            }

            override fun onTabSelected(tab: Tab?) {
                tab?.customView?.let {
                    if (it is TabItem) {
                        it.selectedListener.onTabSelected(it, tab)
                    }
                }
            }

            override fun onTabUnselected(tab: Tab?) {
                tab?.customView?.let {
                    if (it is TabItem) {
                        it.selectedListener.onTabUnselected(it, tab)
                    }
                }
            }
        })
        // A zero-height indicator hides the underline, so the icon and colour swap is the only
        // visible sign of selection.
        setSelectedTabIndicatorHeight(0)
    }

    /**
     * A vertical icon-over-title cell; default picks its starting style in the tabInfo setter and
     * whether BottomTab selects it when it is added.
     */
    class TabItem(context: Context, val default : Boolean) : LinearLayout(context) {
        /**
         * Called in insertion order on every event, before the item restyles itself; duplicates
         * are called twice.
         */
        val listeners = ArrayList<OnTabSelectedListener>()

        private val iconView = CJImageView(context).also {
            it.layoutParams = ViewGroup.LayoutParams(24f.dp(), 24f.dp())
        }

        private val titleView = TextView(context).also {
            it.textSize = 11f
            it.gravity = Gravity.CENTER
        }

        var tabInfo : TabInfo? = null
            set(value) {
                field = value
                // Assigning null clears the field but leaves the current text, icon and colour
                // shown.
                value ?: return
                titleView.text = value.text
                iconView.loadImage(default.tf(value.highLightIcon, value.icon))

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as an empty colour.
                titleView.setTextColor(Color.parseColor(default.tf(value.textHighLightColor, value.textColor)))
            }

        /**
         * If tabInfo is still null when a selection event arrives, the listeners run but the icon
         * and colour stay unchanged.
         */
        val selectedListener = object : OnTabSelectedListener {
            override fun onTabReselected(item: TabItem, tab: TabLayout.Tab?) {
                listeners.forEach { l ->
                    l.onTabReselected(item, tab)
                }
            }

            override fun onTabUnselected(item: TabItem, tab: TabLayout.Tab?) {
                listeners.forEach { l ->
                    l.onTabUnselected(item, tab)
                }

                tabInfo?.icon?.let {
                    iconView.loadImage(it)
                }

                tabInfo?.textColor?.let {
                    titleView.setTextColor(Color.parseColor(it))
                }
            }

            override fun onTabSelected(item: TabItem, tab: TabLayout.Tab?) {
                listeners.forEach { l ->
                    l.onTabSelected(item, tab)
                }

                tabInfo?.highLightIcon?.let {
                    iconView.loadImage(it)
                }
                tabInfo?.textHighLightColor?.let {
                    titleView.setTextColor(Color.parseColor(it))
                }
            }
        }

        init {
            orientation = VERTICAL
            // A freshly built view has no layoutParams, so a WRAP_CONTENT pair is made here.
            val params = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
            gravity = Gravity.CENTER_VERTICAL
            addView(iconView)
            addView(titleView)
            titleView.setTopMargin(4f.dp())
        }

        /**
         * The colour strings go through Color.parseColor, so they need a form it accepts, such as
         * "#FF0000".
         */
        class TabInfo(
            key : String,
            val text: String,
            val textColor: String,
            val textHighLightColor: String,
            val icon: String,
            val highLightIcon: String
        ) {
        }

        interface OnTabSelectedListener {
            fun onTabUnselected(item: TabItem, tab: TabLayout.Tab?)

            fun onTabReselected(item: TabItem, tab: TabLayout.Tab?)

            fun onTabSelected(item: TabItem, tab: TabLayout.Tab?)
        }
    }
}
