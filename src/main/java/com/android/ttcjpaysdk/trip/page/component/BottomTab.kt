/*
 * Bottom tab bar whose tabs are TabItem views. Assigning tabList rebuilds every tab and selects
 * the default one or the first. TabLayout selection events go to each TabItem's own
 * selectedListener. That listener notifies the item's registered listeners and then swaps its icon
 * and text colour between normal and highlight. The selection indicator is hidden, so the icon and
 * colour swap is the only visible sign of selection.
 */
package com.android.ttcjpaysdk.trip.page.component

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

class BottomTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : TabLayout(context, attrs) {

    /**
     * With three items and none default, each tab is added unselected and then tab 0 is selected.
     * With several defaults, each addTab(tab, true) selects in turn, so the last one ends up
     * selected. An empty list leaves no tab to select.
     */
    var tabList: List<TabItem> = listOf()
        set(value) {
            field = value
            removeAllTabs()
            value.forEach {
                val tab = newTab()
                tab.customView = it
                addTab(tab, it.default)
            }
            if (value.find { it.default } == null) {
                val tab = getTabAt(0)
                tab?.select()
            }
        }

    init {
        // Tabs whose custom view is not a TabItem are ignored.
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {
                val customView = tab?.customView
                if (customView is TabItem) {
                    customView.selectedListener.onTabReselected(customView, tab)
                }
            }

            override fun onTabSelected(tab: Tab?) {
                val customView = tab?.customView
                if (customView is TabItem) {
                    customView.selectedListener.onTabSelected(customView, tab)
                }
            }

            override fun onTabUnselected(tab: Tab?) {
                val customView = tab?.customView
                if (customView is TabItem) {
                    customView.selectedListener.onTabUnselected(customView, tab)
                }
            }

        })
        setSelectedTabIndicatorHeight(0)
    }


    /**
     * default fixes how tabInfo first styles the item: highlighted if true, normal if false.
     */
    class TabItem(context: Context, val default: Boolean) : LinearLayout(context) {
        /**
         * Colour strings go through Color.parseColor, so they must be in a form it accepts, such
         * as "#RRGGBB"; otherwise it throws IllegalArgumentException.
         */
        class TabInfo(
            key: String,
            val text: String,
            val textColor: String,
            val textHighLightColor: String,
            val icon: String,
            val highLightIcon: String
        )

        val textView: TextView
        val icon: CJImageView

        init {
            icon = CJImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(dp(24f), dp(24f))
            }
            textView = TextView(context).apply {
                textSize = 11f
                gravity = Gravity.CENTER
            }
            orientation = VERTICAL
            // A freshly built view has no layout params, so the WRAP_CONTENT fallback is normally
            // the branch used.
            layoutParams = layoutParams?.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_VERTICAL
            addView(icon)
            addView(textView)

            textView.setTopMargin(dp(4f))
        }

        /**
         * The style follows default, not the current selection. For example, with default = true
         * the item gets highLightIcon and textHighLightColor until a selection event changes them.
         */
        var tabInfo: TabInfo? = null
            get() = field
            set(value) {
                field = value
                textView.text = value?.text
                icon.loadImage(default.tf(value?.highLightIcon, value?.icon))
                textView.setTextColor(
                    Color.parseColor(
                        default.tf(
                            value?.textHighLightColor,
                            value?.textColor
                        )
                    )
                )
            }

        /**
         * Listeners run in the order they were added, and nothing removes duplicates, so adding a
         * listener twice makes it fire twice.
         */
        var selectedListeners: ArrayList<OnTabSelectedListener> = arrayListOf()
        fun addSelectedListener(listener: OnTabSelectedListener) {
            selectedListeners.add(listener)
        }

        val selectedListener = object : OnTabSelectedListener {
            override fun onTabReselected(item: TabItem, tab: Tab?) {
                selectedListeners.forEach {
                    it.onTabReselected(item, tab)
                }
            }

            // Registered listeners are notified before the icon and colour switch to the highlight
            // values.
            override fun onTabSelected(item: TabItem, tab: Tab?) {
                selectedListeners.forEach {
                    it.onTabSelected(item, tab)
                }
                tabInfo?.highLightIcon?.let {
                    icon.loadImage(it)
                }
                tabInfo?.textHighLightColor?.let {
                    textView.setTextColor(Color.parseColor(it))
                }
            }

            override fun onTabUnselected(item: TabItem, tab: Tab?) {
                selectedListeners.forEach {
                    it.onTabUnselected(item, tab)
                }
                tabInfo?.icon?.let {
                    icon.loadImage(it)
                }
                tabInfo?.textColor?.let {
                    textView.setTextColor(Color.parseColor(it))
                }
            }

        }

        /**
         * The empty default bodies let an implementer override only the events it needs.
         */
        interface OnTabSelectedListener {
            fun onTabSelected(item: TabItem, tab: Tab?) {}
            fun onTabUnselected(item: TabItem, tab: Tab?) {}
            fun onTabReselected(item: TabItem, tab: Tab?) {}
        }
    }


    fun getCurrentTab(): Tab? {
        // If no tab is selected, selectedTabPosition is -1 and getTabAt returns null.
        return getTabAt(selectedTabPosition)
    }

}
