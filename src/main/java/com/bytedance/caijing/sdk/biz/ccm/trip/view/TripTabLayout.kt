/*
 * A horizontally scrolling tab bar that mirrors a ViewPager: each adapter page becomes a TabItem
 * shown by a TabView, and all TabViews sit inside one SlidingTabStrip child, which also draws the
 * selection indicator. Linking through setupWithViewPagerInternal registers a page-change listener
 * that feeds scroll offsets into updateScrollPosition and page selections into selectTab, while a
 * ViewPagerOnTabSelectedListener pushes tab clicks back to the pager. populateFromAdapter rebuilds
 * every tab from the current adapter, recycling items and views through two pools, and picks
 * scrollable mode for more than five pages and fixed mode otherwise. Mode, gravity, padding, text
 * size and colors are fields that TabView and SlidingTabStrip read during refresh, measure and
 * draw, so the mode, gravity, text size and color setters refresh or relayout the existing tabs.
 */
package com.bytedance.caijing.sdk.biz.ccm.trip.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.PointerIcon
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pools
import androidx.core.view.PointerIconCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.caijing.sdk.biz.ccm.trip.TripSceneFragmentAdapter
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.ss.android.ugc.bytex.async.stack.broken_chain.DelegateAnimatorListener
import com.ss.android.ugc.bytex.async.stack.broken_chain.TransmitDelegateUtil
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TripTabLayout(context: Context, attrs: AttributeSet?) :
  HorizontalScrollView(context, attrs, 0) {
  companion object {
    private val scrollInterpolator = FastOutSlowInInterpolator()
    /**
     * In dp; animateIndicatorToTab converts it with dpToPx and starts a jump to a non-adjacent tab
     * this far outside the target tab's near edge.
     */
    private const val MIN_INDICATOR_WIDTH = 24

    private const val MAX_TAB_TEXT_LINES = 2

    /**
     * In dp; when no max width was requested, onMeasure sets tabMaxWidth to the measured width
     * minus this margin, e.g. a width of 1080 px at density 3 gives 1080 - 168 = 912.
     */
    private const val TAB_MIN_WIDTH_MARGIN = 56

    /**
     * In dp; onMeasure adds vertical padding to it when the height spec is AT_MOST or UNSPECIFIED.
     */
    private const val DEFAULT_HEIGHT = 40

    /**
     * Scrollable mode keeps tabs at wrap width and scrolls to center the selected one; in fixed
     * mode calculateScrollXForPosition returns 0 and, with fill gravity, every tab gets an equal
     * weight share.
     */
    private const val MODE_SCROLLABLE = 0

    private const val MODE_FIXED = 1

    /**
     * Fill shares the width by weight in fixed mode; center lets SlidingTabStrip give every tab
     * the widest tab's width when they all fit, and switches back to fill when they don't.
     */
    private const val GRAVITY_FILL = 0

    private const val GRAVITY_CENTER = 1

  }

  /**
   * Owned by this TripTabLayout instance. populateFromAdapter clears every field before it
   * releases an item, so a reused item carries nothing over.
   */
  private val tabItemPool = Pools.SynchronizedPool<TabItem>(16)

  /**
   * Created lazily by ensureScrollAnimator; animates scrollX for smoothScrollToTab and is
   * cancelled whenever updateScrollPosition jumps directly.
   */
  private var scrollAnimator: ValueAnimator? = null

  private var viewPager: ViewPager? = null

  private var pagerAdapter: PagerAdapter? = null

  /**
   * Registered on pagerAdapter only when setPagerAdapter is called with addObserver;
   * setPagerAdapter unregisters it from the old adapter before switching.
   */
  private var adapterObserver: DataSetObserver? = null

  private var pageChangeListener: TabLayoutOnPageChangeListener? = null

  private var adapterChangeListener: AdapterChangeListener? = null

  /**
   * Holds the flag passed to setupWithViewPagerInternal; true only for the link made in
   * onAttachedToWindow, so onDetachedFromWindow undoes just that link.
   */
  private var linkedToPager = false

  //选中的tab
  private var selectedTab: TripTabLayout.TabItem? = null

  /**
   * Stored in pixels because setTabMargin converts from dp; updateTabLayoutParams applies it to
   * both sides, and calculateScrollXForPosition counts it four times in its offset.
   */
  private var tabMargin = 0

  /**
   * When positive, populateFromAdapter inflates this layout as each tab's customView in place of
   * the built-in icon and text.
   */
  private var customTabViewResId = 0

  /**
   * Kept so the next setupWithViewPagerInternal call can remove this listener from
   * tabSelectedListeners before adding a new one.
   */
  private var viewPagerTabListener: ViewPagerOnTabSelectedListener? = null

  /**
   * Each item's index in this list equals its position and its child index in tabStrip;
   * populateFromAdapter renumbers the following items after every insert.
   */
  val tabs = ArrayList<TabItem>()

  /**
   * Recomputed by onMeasure whenever the width spec is constrained; TabView.onMeasure caps each
   * tab's width to it.
   */
  private var tabMaxWidth = Int.MAX_VALUE

  /**
   * selectTab walks this list by index from last to first for every callback.
   */
  private val tabSelectedListeners = ArrayList<OnTabSelectedListener>()

  //每一个tab视图
  private val tabViewPool = Pools.SimplePool<TabView>(12)
  /**
   * The only direct child; the addView overrides drop any other view.
   */
  private val tabStrip: SlidingTabStrip

  /**
   * Pixels; taken from the first styled-attribute set, and from the text appearance only when that
   * gave 0 or less.
   */
  private var tabTextSize = 0f

  //tab的上下左右padding
  private var tabPaddingStart = 0

  private var tabPaddingTop = 0

  private var tabPaddingEnd = 0

  private var tabPaddingBottom = 0

  /**
   * Style resource applied to each built-in tab TextView in refreshTab.
   */
  private val tabTextAppearance: Int
  /**
   * TabLayoutOnPageChangeListener reads its selected and default colors from this once, when that
   * listener is created.
   */
  private var tabTextColors: ColorStateList? = null

  /**
   * -1 means not requested, in which case tabMinWidth falls back by mode.
   */
  private var requestedTabMinWidth = 0

  /**
   * 0 or less lets onMeasure derive tabMaxWidth from the measured width.
   */
  private var requestedTabMaxWidth = 0

  private var tabBackgroundResId = 0

  /**
   * Read from a dimension resource in init; the minimum width for scrollable tabs when none was
   * requested.
   */
  private val fixedTabMinWidth: Int

  /**
   * Used only in scrollable mode, where applyModeAndGravity pads the strip's start by this minus
   * tabPaddingStart, floored at 0.
   */
  private var contentInsetStart = 0

  /**
   * scrollable : tabmode > 5个
   * FIXED ： 平分屏幕宽度 拉伸项
   * */
  private var tabMode = 0

  /**
   * Return the current gravity for the {@link TabItem}'s view groups.*/
  private var tabGravity = 0

  /**
   * The text size TabView.onMeasure switches to when a title without a visible icon wraps to more
   * than one line.
   */
  private val multiLineTextSize: Float

  fun getTabGravity(): Int {
    return tabGravity
  }

  fun getTabMaxWidth(): Int {
    return tabMaxWidth
  }

  fun getTabMode(): Int {
    return tabMode
  }

  fun getTabTextColors(): ColorStateList? {
    return tabTextColors
  }

  fun getTabCount(): Int {
    return tabs.size
  }

  fun getSelectedTabPosition(): Int {
    val tab = selectedTab
    // -1 when nothing is selected, for example right after populateFromAdapter clears selectedTab.
    return tab?.position ?: -1
  }

  fun getTabStripLeftPadding(): Int {
    return tabStrip.paddingLeft
  }

  fun getTabStripRightPadding(): Int {
    return tabStrip.paddingRight
  }

  /**
   * Fractional index of the indicator, e.g. 2.5 when it is halfway from tab 2 to tab 3.
   */
  private fun getScrollPosition(): Float {
    return tabStrip.getIndicatorPosition()
  }

  /**
   * A requested minimum wins, including 0; otherwise scrollable tabs use fixedTabMinWidth and
   * fixed tabs get no minimum.
   */
  private val tabMinWidth
    get() = when {
      requestedTabMinWidth != -1 -> {
        requestedTabMinWidth
      }
      tabMode == MODE_SCROLLABLE -> {
        fixedTabMinWidth
      }
      else -> {
        0
      }
    }


  /**
   *tab超出屏幕范围返回滑动到的tab的范围 ，否则返回0
   */
  private val tabScrollRange: Int
    get() = max(0, tabStrip.width - width - paddingLeft - paddingRight)

  /**
   * Delays press feedback only when the strip is wider than the visible area, e.g. a 1500 px strip
   * in a 1080 px view with no padding leaves a range of 420, so a touch that turns into a scroll
   * doesn't show a tab as pressed first.
   */
  override fun shouldDelayChildPressedState(): Boolean {
    return tabScrollRange > 0
  }

  /**
   * 父view是ViewPager时自动与其关联
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Links only when no pager is set yet; the true flag marks this as an automatic link that
    // onDetachedFromWindow undoes.
    if (viewPager == null) {
      val vp = parent
      if (vp is ViewPager) {
        setupWithViewPagerInternal(vp, true)
      }
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // A link made through setupWithViewPager leaves the flag false and so survives detaching.
    if (linkedToPager) {
      setupWithViewPager(null)
      linkedToPager = false
    }
  }

  /**
   * Pushes tabMode into the strip: start padding only in scrollable mode, start gravity for
   * scrollable and horizontal centering for fixed. It then reapplies every tab's minimum width and
   * weight, which also reflects tabGravity. Example: contentInsetStart 40 and tabPaddingStart 12
   * give a strip start padding of 28.
   */
  fun applyModeAndGravity() {
    var paddingStart = 0
    if (tabMode == MODE_SCROLLABLE) {
      paddingStart = max(0, contentInsetStart - tabPaddingStart)
    }
    ViewCompat.setPaddingRelative(tabStrip, paddingStart, 0, 0, 0)

    when (tabMode) {
      MODE_SCROLLABLE -> {
        tabStrip.setGravity(Gravity.START)
      }
      MODE_FIXED -> {
        tabStrip.setGravity(Gravity.CENTER_HORIZONTAL)

      }
    }
    updateChildLayoutParams(true)
  }

  /**
   * Builds the shared 200 ms scroll animator once; each frame scrolls horizontally to the animated
   * int, so callers must set int values before starting it.
   */
  fun ensureScrollAnimator() {
    if (scrollAnimator == null) {
      scrollAnimator = ValueAnimator().apply {
        interpolator = scrollInterpolator
        duration = 200
        addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator -> scrollTo(animator.animatedValue as Int, 0) })
      }
    }
  }


  /**
   * Rebuilds all tabs from pagerAdapter in three phases: detach and pool every TabView, wipe and
   * pool every TabItem, then create one item and view per page. The selection is cleared first and
   * restored from the pager's current item at the end, which runs selectTab and its listeners.
   */
  fun populateFromAdapter() {
    // Walks backwards so removeViewAt doesn't shift the indices still to visit.
    var i = tabStrip.childCount - 1
    while (i >= 0) {
      val child = tabStrip.getChildAt(i)
      val tabView = if (child is TabView) child else null
      tabStrip.removeViewAt(i)
      if (tabView != null) {
        // Unbinds with a refresh and clears the selected state before the view goes back into the
        // pool.
        tabView.setTab(null, true)
        tabView.setSelected(false)
        tabViewPool.release(tabView)
      }
      requestLayout()
      i--
    }

    val iterator = tabs.iterator()
    while (iterator.hasNext()) {
      val item = iterator.next()
      iterator.remove()
      item.parent = null
      item.view = null
      item.imageUrl = null
      item.selectedImageUrl = null
      item.title = null
      item.position = -1
      item.customView = null
      tabItemPool.release(item)
    }

    // Cleared so the restore step at the end sees position -1 and selects again.
    selectedTab = null

    // With no adapter the tabs stay empty.
    val adapter = pagerAdapter ?: return
    val count = adapter.count
    // More than five pages scroll and five or fewer share the width, e.g. 6 pages give scrollable
    // and 5 give fixed; setTabMode relayouts only when the mode changes.
    if (count > 5) {
      setTabMode(MODE_SCROLLABLE)
    } else {
      setTabMode(MODE_FIXED)
    }
    for (i in 0 until count) {

      val customTabView = customTabViewResId
      // Pooled items and views are reused when available; a fresh one is created when a pool is
      // empty.
      val item = tabItemPool.acquire() ?: TabItem()
      item.parent = this
      val view = tabViewPool.acquire() ?: TabView(context)
      view.isFocusable = true
      view.minimumWidth = tabMinWidth
      // A custom layout is bound without a refresh and inflated with this view as the parent for
      // its layout params but not attached; the refresh after the title is set adds it to the
      // TabView.
      if (customTabView > 0) {
        view.setTab(item, false)
        item.customView = LayoutInflater.from(view.context).inflate(customTabView,
            view,
            false)
        item.view?.refreshTab()
      } else {
        view.setTab(item, true)
      }
      item.view = view

      // Each field is set and followed by a refresh, so the view shows the title, then the normal
      // icon, then the selected icon as each one arrives.
      item.title = adapter.getPageTitle(i)
      item.view?.refreshTab()


      // Icon URLs come only from a TripSceneFragmentAdapter with showIcon set and an index inside
      // scenes; otherwise the URL is empty for that adapter or null for any other, and
      // updateTabLayoutParams-independent updateTextAndIcon hides the icon in both cases.
      item.imageUrl = when (val sceneAdapter = pagerAdapter) {
        is TripSceneFragmentAdapter -> {
          if (sceneAdapter.showIcon && i >= 0 && i < sceneAdapter.scenes.size) {
            sceneAdapter.scenes.getOrNull(i)?.getIconConfig()?.getIconUrl()
          } else {
            ""
          }
        }
        else -> null
      }
      item.view?.refreshTab()

      item.selectedImageUrl = when (val sceneAdapter = pagerAdapter) {
        is TripSceneFragmentAdapter -> {
          if (sceneAdapter.showIcon && i >= 0 && i < sceneAdapter.scenes.size) {
            sceneAdapter.scenes.getOrNull(i)?.getIconConfig()?.getSelectedIconUrl()
          } else {
            ""
          }
        }
        else -> null
      }
      item.view?.refreshTab()

      // 将tab加入列表，并把它的视图添加到tabstrip
      var position = tabs.size
      // The item was given this parent a few lines above, so the check passes here; the loop after
      // the insert renumbers later items, which has nothing to do when appending at the end.
      if (item.parent != this) {
        throw IllegalArgumentException("TabItem belongs to a different TabLayout.")
      }
      item.position = position
      tabs.add(position, item)
      val size = tabs.size
      while (++position < size) {
        tabs[position].position = position
      }

      val tabView = item.view
      // Fresh params for each tab, filled by updateTabLayoutParams from the current mode, gravity
      // and margin.
      val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      updateTabLayoutParams(lp)
      // Inserted at the item's position, keeping the strip's child index equal to the tab
      // position.
      tabStrip.addView(tabView, item.position, lp)
    }

    val pager = viewPager
    // Restores the selection from the pager; selectedTab is null at this point, so selectTab draws
    // the indicator directly instead of animating it.
    if (pager != null && count > 0) {
      val curItem = pager.currentItem
      if (curItem != getSelectedTabPosition() && curItem < getTabCount()) {
        selectTab((if (curItem in 0 until getTabCount()) tabs[curItem] else null)!!, true)
      }
    }
  }

  /**
   * Stored only; takes effect at the next applyModeAndGravity call.
   */
  fun setContentInsetStart(contentInsetStart: Int) {
    this.contentInsetStart = contentInsetStart
  }

  /**
   * Read at the next populateFromAdapter.
   */
  fun setCustomTabViewResId(resId: Int) {
    this.customTabViewResId = resId
  }

  /**
   * Read only when a TabView is constructed, so existing and pooled tab views keep their old
   * background.
   */
  fun setTabBackgroundResId(backgroundResId: Int) {
    this.tabBackgroundResId = backgroundResId
  }

  /**
   * Read by the next onMeasure to recompute tabMaxWidth.
   */
  fun setTabMaxWidth(maxWidth: Int) {
    this.requestedTabMaxWidth = maxWidth
  }

  /**
   * Read through tabMinWidth when tabs are next created or updateChildLayoutParams runs.
   */
  fun setTabMinWidth(minWidth: Int) {
    this.requestedTabMinWidth = minWidth
  }

  /**
   * The padding setters store values that only TabView's init reads, so existing and pooled tab
   * views keep their old padding.
   */
  fun setTabPaddingBottom(paddingBottom: Int) {
    this.tabPaddingBottom = paddingBottom
  }

  fun setTabPaddingEnd(paddingEnd: Int) {
    this.tabPaddingEnd = paddingEnd
  }

  /**
   * @param tabPaddingStart padding left
   */
  fun setTabPaddingStart(tabPaddingStart: Int) {
    this.tabPaddingStart = tabPaddingStart
  }

  fun setTabPaddingTop(paddingTop: Int) {
    this.tabPaddingTop = paddingTop
  }

  /**
   * Draw shrinks the indicator by this many pixels on each side.
   */
  fun setSelectedTabHorizontalPadding(tabHorizontalPadding: Int) {
    tabStrip.setSelectedTabHorizontalPadding(tabHorizontalPadding)
  }

  fun setSelectedTabIndicatorColor(@ColorInt color: Int) {
    tabStrip.setSelectedIndicatorColor(color)
  }

  fun setSelectedTabIndicatorHeight(height: Int) {
    tabStrip.setSelectedIndicatorHeight(height)

  }

  fun setSelectedTabIndicatorWidth(width: Int) {
    tabStrip.setSelectedIndicatorWidth(width)

  }


  @Deprecated("""Use {@link #setupWithViewPager(ViewPager)} to link a TabLayout with a ViewPager
      together. When that method is used, the TabLayout will be automatically updated
      when the {@link PagerAdapter} is changed.""")
  /**
   * Sets the adapter without registering the data observer, so later adapter changes don't rebuild
   * the tabs.
   */
  fun setTabsFromPagerAdapter(adapter: PagerAdapter?) {
    setPagerAdapter(adapter, false)
  }

  /**
   * Links without the automatic flag, so this link stays when the view detaches from the window;
   * null unlinks and empties the tabs.
   */
  fun setupWithViewPager(
    viewPager: ViewPager?) {
    setupWithViewPagerInternal(viewPager, false)
  }

  /**
   * Removes this layout's listeners from the previous pager and drops the previous tab listener.
   * For a non-null pager it registers the page-change listener, adds a tab listener that moves the
   * pager, takes the pager's adapter with an observer, and jumps the indicator to the current
   * page; null clears both pager and adapter.
   */
  fun setupWithViewPagerInternal(vp: ViewPager?, addViewPagerScrollListener: Boolean) {
    if (viewPager != null) {
      pageChangeListener?.let {
        viewPager!!.removeOnPageChangeListener(it)
      }
      adapterChangeListener?.let {
        viewPager!!.removeOnAdapterChangeListener(it)
      }
    }
    viewPagerTabListener?.let {
      tabSelectedListeners.remove(it)
      viewPagerTabListener = null
    }

    if (vp != null) {
      viewPager = vp
      if (pageChangeListener == null) {
        pageChangeListener = TabLayoutOnPageChangeListener(this)
      }
      // Reset so scroll states left from an earlier pager don't steer the first scroll callbacks.
      pageChangeListener!!.previousScrollState = ViewPager.SCROLL_STATE_IDLE
      pageChangeListener!!.scrollState = ViewPager.SCROLL_STATE_IDLE
      vp.addOnPageChangeListener(pageChangeListener!!)

      viewPagerTabListener = ViewPagerOnTabSelectedListener(vp)
      if (viewPagerTabListener != null) {
        if (!tabSelectedListeners.contains(viewPagerTabListener)) {
          tabSelectedListeners.add(viewPagerTabListener!!)
        }
      }

      // setPagerAdapter runs only when the pager already has an adapter.
      val adapter = vp.adapter
      adapter?.let {
        setPagerAdapter(it, true)
      }

      if (adapterChangeListener == null) {
        adapterChangeListener = AdapterChangeListener()
      }
      vp.addOnAdapterChangeListener(adapterChangeListener!!)

      // Places indicator and scroll directly at the current page without animation; it returns
      // early when there are no tabs.
      updateScrollPosition(vp.currentItem, 0f, true, true)
    } else {
      viewPager = null
      setPagerAdapter(null, false)
    }
    linkedToPager = addViewPagerScrollListener
  }


  /**
   * All addView overloads route here, so the index and params callers pass are ignored.
   */
  override fun addView(child: View) {
    addViewInternal(child)
  }

  override fun addView(child: View, index: Int) {
    addViewInternal(child)
  }

  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
    addViewInternal(child)
  }

  override fun addView(child: View, params: ViewGroup.LayoutParams?) {
    addViewInternal(child)
  }

  override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
    // We don't care about the layout params of any views added to us, since we don't actually
    // add them. The only view we add is the SlidingTabStrip, which is done manually.
    // We return the default layout params so that we don't blow up if we're given a TabItem
    // without android:layout_* values.
    return generateDefaultLayoutParams()
  }


  fun setTabGravity(gravity: Int) {
    if (tabGravity != gravity) {
      tabGravity = gravity
      applyModeAndGravity()
    }
  }

  fun setTabMode(mode: Int) {
    if (mode != tabMode) {
      tabMode = mode
      applyModeAndGravity()
    }
  }

  /**
   * Adds a SlidingTabStrip that isn't already a child, at index 0 with wrap width and full height;
   * any other view is not added.
   */
  fun addViewInternal(child: View) {

    if (child is SlidingTabStrip && indexOfChild(child) == -1) {
      val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      super.addView(child, 0, lp)
    }
  }


  /**
   * Rounds dp times density, e.g. 16 dp at density 2.75 gives 44.
   */
  fun dpToPx(dps: Int): Int {
    return Math.round(resources.displayMetrics.density * dps)
  }


  /**
   * Fixed mode with fill gravity gives each tab width 0 and weight 1, so the tabs split the
   * strip's width equally; every other combination wraps content. Margins are written only when
   * nonzero.
   */
  fun updateTabLayoutParams(lp: LinearLayout.LayoutParams) {
    if (tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL) {
      lp.width = 0
      lp.weight = 1f
    } else {
      lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
      lp.weight = 0f
    }

    if (tabMargin != 0) {
      lp.leftMargin = tabMargin
      lp.rightMargin = tabMargin
    }
  }

  fun setOnTabClickListener(tabClickListener: OnTabClickListener?) {

  }

  /**
   * Adds a [Animator.AnimatorListener] to the animator that scrolls the tabs.
   *
   * @param listener The listener that will be called
   */
  fun setScrollAnimatorListener(listener: Animator.AnimatorListener?) {
    ensureScrollAnimator()
    // A non-null listener goes through TransmitDelegateUtil.setDelegateAndReturn together with a
    // DelegateAnimatorListener wrapping it, and the result is added; each call adds another
    // listener.
    scrollAnimator!!.addListener(if (listener != null) TransmitDelegateUtil.setDelegateAndReturn(listener,
        "_d_p",
        DelegateAnimatorListener(listener)) as Animator.AnimatorListener else listener)
  }


  /**
   * Marks the child at position selected and every other child unselected; a position at or past
   * the child count changes nothing. TabView.setSelected also switches bold text and the icon URL.
   */
  private fun setSelectedTabView(position: Int) {
    val tabCount = tabStrip.childCount
    if (position < tabCount) {
      for (i in 0 until tabCount) {
        val child = tabStrip.getChildAt(i)
        child.isSelected = (i == position)
      }
    }
  }

  /**
   * Reapplies the minimum width and the weight and margin params to every existing tab; since the
   * params are edited in place, a layout request is needed for them to take effect, and the
   * strip's own measure pass passes false.
   */
  fun updateChildLayoutParams(requestLayout: Boolean) {
    for (i in 0 until tabStrip.childCount) {
      val child = tabStrip.getChildAt(i)
      child.minimumWidth = tabMinWidth
      updateTabLayoutParams(child.layoutParams as LinearLayout.LayoutParams)
      if (requestLayout) {
        // Now request layout if needed
        child.requestLayout()
      }
    }
  }

  /**
   * Takes dp; stores the pixel value for tabs created later and writes the converted value to both
   * side margins of each existing tab view.
   */
  fun setTabMargin(tabMargin: Int) {
    this.tabMargin = dpToPx(tabMargin)
    val count = getTabCount()
    for (i in 0 until count) {
      val child = tabStrip.getChildAt(i)
      val lp = child.layoutParams as ViewGroup.MarginLayoutParams
      lp.leftMargin = dpToPx(tabMargin)
      lp.rightMargin = dpToPx(tabMargin)
      child.layoutParams = lp

    }
  }

  /**
   * Compared by identity, so an equal but different instance still refreshes every tab.
   */
  fun setTabTextColors(textColor: ColorStateList?) {
    if (tabTextColors !== textColor) {
      tabTextColors = textColor
      for (tab in tabs) {
        tab.view?.refreshTab()
      }
    }
  }

  /**
   * The refreshed tabs pick up the new size in TabView.onMeasure, which is where the text size is
   * actually applied.
   */
  fun setTabTextSize(textSize: Float) {
    if (tabTextSize != textSize) {
      tabTextSize = textSize
      for (tab in tabs) {
        tab.view?.refreshTab()
      }
    }
  }

  /**
   * Animates both the scroll offset and the indicator to pos over 200 ms, but jumps directly when
   * the view has no window, hasn't been laid out, or any tab still has width 0, since targets
   * computed from unmeasured tabs would be wrong.
   */
  fun smoothScrollToTab(pos: Int) {
    if (pos == -1) {
      return
    }

    val windowToken = windowToken
    if (windowToken == null || !ViewCompat.isLaidOut(this)) {
      // If we don't have a window token, or we haven't been laid out yet just draw the new
      // position now
      updateScrollPosition(pos, 0f, true, true)
      return
    }

    val slidingTabStrip = tabStrip
    var shouldScroll = false
    for (i in 0 until slidingTabStrip.childCount) {
      if (slidingTabStrip.getChildAt(i).width <= 0) {
        // If the child is currently laid out with a width of <= 0, we need the tab strip to be laid out now.
        shouldScroll = true
        break
      }
    }

    if (shouldScroll) {
      updateScrollPosition(pos, 0f, true, true)
    } else {
      val scrollX = scrollX
      val toScrollX = calculateScrollXForPosition(pos, 0f)
      // Skips the scroll animation when already at the target, e.g. in fixed mode once scrollX is
      // 0.
      if (scrollX != toScrollX) {
        ensureScrollAnimator()
        scrollAnimator!!.setIntValues(scrollX, toScrollX)
        scrollAnimator!!.start()
      }
      // Update the indicator scroll position
      slidingTabStrip.animateIndicatorToTab(pos, 200)
    }
  }


  /**
   * Detaches the observer from the old adapter, attaches it to the new one when asked, and
   * rebuilds the tabs in every case; one observer instance is created and reused.
   */
  fun setPagerAdapter(adapter: PagerAdapter?, addObserver: Boolean) {

    if (pagerAdapter != null && adapterObserver != null) {
      pagerAdapter!!.unregisterDataSetObserver(adapterObserver!!)
    }
    pagerAdapter = adapter
    if (addObserver && adapter != null) {
      if (adapterObserver == null) {
        adapterObserver = PagerAdapterObserver()
      }
      adapter.registerDataSetObserver(adapterObserver!!)
    }
    populateFromAdapter()

  }

  /**
   * 选中的index = position，positionOffset 滑动到两个tab的偏移量
   * @see updateScrollPosition
   */
  fun calculateScrollXForPosition(position: Int, positionOffset: Float): Int {
    // Scrollable mode centers the selected tab in the view, then shifts by half the combined width
    // of it and its neighbour plus four margins, scaled by positionOffset. Example: tab left 400
    // and width 200, view width 1000, next width 300, margin 0, offset 0.5 give a base of 0 and an
    // offset of 125, so 125, or -125 in RTL. HorizontalScrollView.scrollTo clamps values outside
    // the scroll range.
    return if (tabMode == MODE_SCROLLABLE) {
      val selectedChild: View? = tabStrip.getChildAt(position)
      val nextChild: View? =
        if (position + 1 < tabStrip.childCount) tabStrip.getChildAt(position + 1) else null
      val selectedWidth = if (selectedChild == null) 0 else selectedChild.width
      val nextWidth = if (nextChild == null) 0 else nextChild.width

      // base scroll amount: places center of tab in center of parent
      val scrollBase = (selectedChild?.left ?: 0) + selectedWidth / 2 - width / 2

      // offset amount:
      val scrollOffset = ((selectedWidth + nextWidth + tabMargin * 4) * 0.5f * positionOffset).toInt()
      if (ViewCompat.getLayoutDirection(this) != View.LAYOUT_DIRECTION_RTL) {
        scrollBase + scrollOffset
      } else {
        scrollBase - scrollOffset
      }
    } else {
      0
    }
  }

  /**
   * Choosing the current tab again fires onTabReselected and recenters it. A different tab either
   * draws the indicator directly when nothing was selected or animates to it, marks its view
   * selected, then fires onTabUnselected and onTabSelected. selectedTab is set before
   * onTabSelected, so when ViewPagerOnTabSelectedListener moves the pager, onPageSelected finds
   * the tab already selected and doesn't call back in.
   */
  fun selectTab(tab: TabItem, updateIndicator: Boolean) {
    val currentTab = selectedTab
    if (currentTab === tab) {
      if (currentTab != null) {
        for (i in tabSelectedListeners.size - 1 downTo 0) {
          tabSelectedListeners[i].onTabReselected()
        }
        smoothScrollToTab(tab.position)
      }
    } else {
      val newPosition = tab.position
      if (updateIndicator) {
        if ((currentTab == null || currentTab.position == -1)
            && newPosition != -1) {
          // If we don't currently have a tab, just draw the indicator
          updateScrollPosition(
              newPosition, 0f, true, true)
        } else {

          // UI 滚动 缓慢滑到tab
          smoothScrollToTab(newPosition)
        }
        if (newPosition != -1) {
          // ui 改变 选中状态 View的selected
          setSelectedTabView(newPosition)
        }
      }
      if (currentTab != null) {
        for (i in tabSelectedListeners.size - 1 downTo 0) {
          tabSelectedListeners[i].onTabUnselected()
        }
      }
      selectedTab = tab
      for (i in tabSelectedListeners.size - 1 downTo 0) {
        tabSelectedListeners[i].onTabSelected(tab)
      }
    }
  }


  /**
   * Places the indicator and scroll immediately for a fractional position, cancelling any running
   * indicator or scroll animation. roundedPosition decides which tab looks selected: position 2
   * with offset 0.6 rounds to 3, so tab 3 is marked selected while the indicator sits 60% of the
   * way from tab 2 to tab 3. A rounded position outside the tabs returns without any change.
   */
  fun updateScrollPosition(position: Int,
    positionOffset: Float,
    updateSelectedText: Boolean,
    updateIndicatorPosition: Boolean) {
    val roundedPosition = Math.round(position + positionOffset)
    if (roundedPosition < 0 || roundedPosition >= tabStrip.childCount) {
      return
    }

    // Now update the scroll position, canceling any running animation
    if (updateIndicatorPosition) {
      val strip = tabStrip
      val indicatorAnimator = strip.indicatorAnimator
      if (indicatorAnimator != null && indicatorAnimator.isRunning) {
        indicatorAnimator.cancel()
      }
      strip.selectedPosition = position
      strip.selectionOffset = positionOffset
      strip.updateIndicatorBounds()
    }
    if (scrollAnimator != null && scrollAnimator!!.isRunning) {
      scrollAnimator!!.cancel()
    }
    scrollTo(calculateScrollXForPosition(position, positionOffset), 0)


    // Update the 'selected state' view as we scroll, if requested
    if (updateSelectedText) {
      setSelectedTabView(roundedPosition)
    }
  }


  /**
   * Height becomes DEFAULT_HEIGHT dp plus vertical padding when unspecified, or the smaller of
   * that and the limit under AT_MOST; EXACTLY passes through. Example: density 3, no padding and
   * AT_MOST 200 give exactly 120.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var heightSpec = heightMeasureSpec
    // 高度未限定时使用默认高度
    val idealHeight = dpToPx(getDefaultHeight()) + paddingTop + paddingBottom
    when (MeasureSpec.getMode(heightSpec)) {
      MeasureSpec.AT_MOST -> {
        heightSpec = MeasureSpec.makeMeasureSpec(min(idealHeight, MeasureSpec.getSize(heightSpec)),
            MeasureSpec.EXACTLY)
      }
      MeasureSpec.UNSPECIFIED -> {
        heightSpec = MeasureSpec.makeMeasureSpec(idealHeight, MeasureSpec.EXACTLY)
      }
    }

    val specWidth = MeasureSpec.getSize(widthMeasureSpec)
    // Only a constrained width spec updates tabMaxWidth; an unspecified one keeps the previous
    // value.
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      tabMaxWidth = if (requestedTabMaxWidth <= 0) specWidth - dpToPx(TAB_MIN_WIDTH_MARGIN) else requestedTabMaxWidth
    }

    super.onMeasure(widthMeasureSpec, heightSpec)

    // After the normal pass the strip is remeasured at exactly this view's width when it is
    // narrower in scrollable mode, or any different width in fixed mode, so fixed tabs fill the
    // bar and a short scrollable strip still spans it.
    if (childCount == 1) {
      val child = getChildAt(0)
      val remeasure = when (tabMode) {
        MODE_SCROLLABLE -> child.measuredWidth < measuredWidth
        MODE_FIXED -> child.measuredWidth != measuredWidth
        else -> false
      }
      if (remeasure) {
        val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightSpec,
            paddingTop + paddingBottom, child.layoutParams.height)
        child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), childHeightMeasureSpec)
      }
    }
  }


  /**
   * Only the horizontal over-scroll limit is replaced; every other argument passes through.
   */
  override fun overScrollBy(deltaX: Int,
    deltaY: Int,
    scrollX: Int,
    scrollY: Int,
    scrollRangeX: Int,
    scrollRangeY: Int,
    maxOverScrollX: Int,
    maxOverScrollY: Int,
    isTouchEvent: Boolean): Boolean {
    // 横向最多允许80px的越界滑动
    return super.overScrollBy(deltaX,
        deltaY,
        scrollX,
        scrollY,
        scrollRangeX,
        scrollRangeY,
        80,
        maxOverScrollY,
        isTouchEvent)
  }

  private fun getDefaultHeight(): Int {
    return DEFAULT_HEIGHT
  }


  /**
   * Adds the strip as the sole child, then reads indicator and text settings from two
   * styled-attribute sets and a text appearance. It ends with applyModeAndGravity so the strip's
   * padding and gravity match the mode read from the attributes.
   */
  init {
    setHorizontalScrollBarEnabled(false)
    tabStrip = SlidingTabStrip(context)
    super.addView(tabStrip,
        0,
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

    val a = context.obtainStyledAttributes(attrs,
        intArrayOf(1174536349,
            1174536356,
            1174536357,
            1174536364))
    // The first attribute set supplies the full-width indicator flag (default true), a fixed
    // indicator width, the bottom line flag and the text size; the typed array is recycled even if
    // a read throws.
    try {
      tabStrip.setSelectedIndicatorFullWidth(a.getBoolean(1, true))
      tabStrip.setSelectedIndicatorWidth(a.getDimensionPixelSize(2, 0))
      tabStrip.setShowBottomLine(a.getBoolean(0, false))
      tabTextSize = a.getDimensionPixelSize(3,0).toFloat()

    } finally {
      a.recycle()
    }

    val a1 = context.obtainStyledAttributes(attrs,
        intArrayOf(2130970900, 2130970902, 2130970905, 2130970907, 2130970908, 2130970909, 2130970910,
            2130970914, 2130970915, 2130970916, 2130970917, 2130970918, 2130970919, 2130970920, 2130970921,
            2130970922, 2130970923, 2130970925, 2130970926, 2130970927, 2130971627, 2130971628, 2130971629,
            2130971630, 2130971633), 0, 2131887029)
    tabStrip.setSelectedIndicatorHeight(a1.getDimensionPixelSize(6, 0))
    tabStrip.setSelectedIndicatorColor(a1.getColor(3, 0))

    // One padding value seeds all four sides, then each side-specific attribute overrides it when
    // present.
    val tabPadding = a1.getDimensionPixelSize(10, 0)
    tabPaddingBottom = tabPadding
    tabPaddingEnd = tabPadding
    tabPaddingStart = tabPadding
    tabPaddingTop = tabPadding
    tabPaddingStart = a1.getDimensionPixelSize(13, tabPaddingStart)
    tabPaddingTop = a1.getDimensionPixelSize(14, tabPaddingTop)
    tabPaddingEnd = a1.getDimensionPixelSize(12, tabPaddingEnd)
    tabPaddingBottom = a1.getDimensionPixelSize(11, tabPaddingBottom)

    tabTextAppearance = a1.getResourceId(17, 2131886815)

    // The text appearance fills in the size only when the attributes gave none, and supplies the
    // base colors.
    val ta = context.obtainStyledAttributes(tabTextAppearance,
        intArrayOf(android.R.attr.textSize, android.R.attr.textColor))
    try {
      if (tabTextSize <= 0f) {
        tabTextSize = ta.getDimensionPixelSize(0, 0).toFloat()
      }
      tabTextColors = ta.getColorStateList(1)
    } finally {
      ta.recycle()
    }

    // An explicit color list attribute replaces the appearance colors.
    if (a1.hasValue(18)) {
      tabTextColors = a1.getColorStateList(18)
    }
    // The selected state goes first because ColorStateList takes the first matching entry, and the
    // empty state matches everything else with the previous default color.
    if (a1.hasValue(16)) {
      // If we have an explicit selected text color set, use it for the selected state
      val selected = a1.getColor(16, 0)
      val defaultColor = tabTextColors?.defaultColor ?: 0
      val states = arrayOfNulls<IntArray>(2)
      val colors = IntArray(2)
      states[0] = HorizontalScrollView.SELECTED_STATE_SET
      colors[0] = selected
      states[1] = HorizontalScrollView.EMPTY_STATE_SET
      colors[1] = defaultColor
      tabTextColors = ColorStateList(states, colors)
    }


    // -1 defaults mark the minimum and maximum widths as not requested.
    requestedTabMinWidth = a1.getDimensionPixelSize(8, -1)
    requestedTabMaxWidth = a1.getDimensionPixelSize(7, -1)
    tabBackgroundResId = a1.getResourceId(0, 0)
    contentInsetStart = a1.getDimensionPixelSize(20, 0)
    // Defaults are fixed mode and fill gravity; populateFromAdapter later sets the mode from the
    // page count.
    tabMode = a1.getInt(9, MODE_FIXED)
    tabGravity = a1.getInt(1, GRAVITY_FILL)

    a1.recycle()
    val r = resources
    multiLineTextSize = r.getDimensionPixelSize(2131165810).toFloat()
    fixedTabMinWidth = r.getDimensionPixelSize(2131165808)
    resources.configuration
    applyModeAndGravity()
  }


  interface OnTabSelectedListener {

    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    fun onTabSelected(tab: TripTabLayout.TabItem?)

    /**
     * Called when a tab exits the selected state.
     */
    fun onTabUnselected()

    /**
     * Called when a tab that is already selected is chosen again.
     */
    fun onTabReselected()
  }

  interface OnTabClickListener

  /**
   * Data for one page: title, icon URLs, an optional custom view, the owning layout and its
   * TabView, and a position that is -1 while the item isn't in the tabs list. Being inner, each
   * item belongs to one TripTabLayout instance.
   */
  inner class TabItem {
    var imageUrl: String? = null

    var selectedImageUrl: String? = null

    var title: CharSequence? = null

    var customView: View? = null

    var parent: TripTabLayout? = null

    var view: TabView? = null

    var position = -1
  }

  /**
   * One tab's view, a horizontal LinearLayout holding either the built-in icon and text or an
   * inflated custom view. refreshTab rebuilds its children from the bound TabItem, setSelected
   * switches boldness and the icon URL, and onMeasure caps the width at tabMaxWidth and adjusts
   * text size and line count.
   */
  inner class TabView(context: Context) : LinearLayout(context) {

    private var tabItem: TabItem? = null

    private var textView: TextView? = null
    private var iconView: ImageView? = null

    private var customView: View? = null
    private var customTextView: TextView? = null
    private var customIconView: ImageView? = null

    private var maxLines = MAX_TAB_TEXT_LINES

    /**
     * Background, padding and pointer come from the layout's fields at construction, so views
     * taken from tabViewPool keep the settings from when they were first built.
     */
    init {

      if (tabBackgroundResId != 0) {
        ViewCompat.setBackground(this,
            AppCompatResources.getDrawable(context, tabBackgroundResId))
      }

      ViewCompat.setPaddingRelative(this,
          tabPaddingStart,
          tabPaddingTop,
          tabPaddingEnd,
          tabPaddingBottom)
      gravity = Gravity.CENTER
      orientation = HORIZONTAL
      isClickable = true
      ViewCompat.setPointerIcon(this,
          PointerIconCompat.getSystemIcon(getContext(), PointerIcon.TYPE_HAND))
    }

    /**
     * Plays the click sound only when no click listener handled it, then selects this tab in its
     * layout; a bound tab reports the click as handled in every case.
     */
    override fun performClick(): Boolean {
      val handled = super.performClick()
      if (tabItem != null) {
        if (!handled) {
          playSoundEffect(SoundEffectConstants.CLICK)
        }
        tabItem?.parent?.selectTab(tabItem!!, true)
        return true
      } else {
        return handled
      }
    }


    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
      super.onInitializeAccessibilityEvent(event)
      // Accessibility events and nodes carry the AppCompat action-bar tab class name in place of
      // this class's name.
      event.className = "androidx.appcompat.app.ActionBar\$Tab"
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
      super.onInitializeAccessibilityNodeInfo(info)
      info.className = "androidx.appcompat.app.ActionBar\$Tab"
    }

    override fun setSelected(selected: Boolean) {
      // Always dispatch this to the child views, regardless of whether the value has
      // changed
      super.setSelected(selected)

      if (textView != null) {
        textView!!.isSelected = (selected)

        textView!!.setTypeface(if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)

      }
      // The icon is loaded again through the image service on each call: the selected URL when
      // selected and non-empty, otherwise the normal URL. With no normal URL nothing is loaded and
      // the current drawable stays.
      val icon = iconView
      if (icon != null) {
        icon.isSelected = (selected)
        tabItem?.let {
          val urlNormal = tabItem!!.imageUrl
          val urlSelect = tabItem!!.selectedImageUrl

          if (urlNormal != null && urlNormal.isNotEmpty() && !TextUtils.isEmpty(urlNormal) && (urlNormal.length > 0)) {

            var url = urlSelect
            if (tabItem == null || url == null || url.isEmpty()) {
              url = urlNormal
            }

            // When CJServiceManager returns no service the image isn't loaded.
            val service = CJServiceManager.getService(FrescoGifService::class.java)
            service?.loadImage(icon, if (selected) url else urlNormal, TabViewSetSelectedImageListener())
          }
        }
      }

      if (customView != null) {
        customView!!.isSelected = (selected)
      }
    }


    /**
     * Caps the width at tabMaxWidth when the spec is unbounded or wider, measures, then adjusts
     * the built-in text: one line when the icon is visible, the multi-line size when the text
     * wrapped, with a second measure only if size or max lines change. Example: tabMaxWidth 912
     * turns an EXACTLY 1000 spec into AT_MOST 912.
     */
    override fun onMeasure(origWidthMeasureSpec: Int, origHeightMeasureSpec: Int) {
      val specWidthSize = MeasureSpec.getSize(origWidthMeasureSpec)
      val specWidthMode = MeasureSpec.getMode(origWidthMeasureSpec)
      val maxWidth = getTabMaxWidth()

      val widthMeasureSpec = if (maxWidth > 0 && (specWidthMode == MeasureSpec.UNSPECIFIED || specWidthSize > maxWidth)) {
        //未限定宽度 或 tab宽度>maxwidth
        MeasureSpec.makeMeasureSpec(tabMaxWidth, MeasureSpec.AT_MOST)
      } else {
        origWidthMeasureSpec
      }

      super.onMeasure(widthMeasureSpec, origHeightMeasureSpec)

      //文字的大小以及行数 与icon关系
      if (textView != null) {
        val resources = resources
        var textSize = tabTextSize
        var maxLines = maxLines

        if (iconView != null && iconView!!.visibility == View.VISIBLE) {
          // If the icon view is being displayed, we limit the text to 1 line
          maxLines = 1
        } else if (textView!!.lineCount > 1) {
          textSize = multiLineTextSize
        }

        val curTextSize = textView!!.textSize
        val curLineCount = textView!!.lineCount
        val curMaxLines = TextViewCompat.getMaxLines(textView!!)
        // A negative curMaxLines leaves only the text-size comparison.
        if (textSize != curTextSize || curMaxLines >= 0 && maxLines != curMaxLines) {
          // We've got a new text size and/or max lines...
          var updateTextView = true
          if (tabMode == MODE_FIXED && textSize > curTextSize && curLineCount == 1) {
            // If we're in fixed mode, going up in text size and currently have 1 line
            // then it's very easy to get into an infinite recursion.
            // To combat that we check to see if the change in text size
            // will cause a line count change. If so, abort the size change and stick
            // to the smaller size.
            val layout = textView!!.layout
            // Scales the first line's width by the size ratio: a 300 px line at 14 px growing to
            // 16 px needs about 343 px, and if that exceeds the content width, or there is no
            // layout yet, the smaller size stays.
            if (layout == null || layout.getLineWidth(0) * (textSize / layout.paint.textSize)
                > measuredWidth - paddingLeft - paddingRight) {
              updateTextView = false
            }
          }
          if (updateTextView) {
            textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            textView!!.maxLines = (maxLines)
            // Second measure with the new size and line limit.
            super.onMeasure(widthMeasureSpec, origHeightMeasureSpec)
          }
        }
      }
    }


    /**
     * Binding the same item again is ignored and skips the refresh; populateFromAdapter passes
     * false for custom layouts and refreshes later.
     */
    fun setTab(tab: TabItem?, refreshTab: Boolean) {
      if (tab !== tabItem) {
        tabItem = tab
        if (refreshTab) {
          // Only refresh if we're supposed to...
          refreshTab()
        }
      }
    }

    /**
     * Synchronises the children with the bound item. A custom view is moved from any other parent
     * into this view, the built-in icon and text are hidden and cleared, and optional text and
     * icon children are looked up inside it; without one, any earlier custom view is removed. The
     * built-in icon and text are inflated once each, the icon at index 0 ahead of the text, and
     * the selected state is then derived from the parent.
     */
    fun refreshTab() {
      val tab = tabItem
      val custom = tab?.customView
      if (custom != null) {
        val customParent = custom.parent
        if (customParent !== this) {

          if (customParent != null) {
            (customParent as ViewGroup).removeView(custom)
          }
          addView(custom)
        }
        customView = custom

        if (textView != null) {
          textView!!.visibility = View.GONE
        }
        if (iconView != null) {
          iconView!!.visibility = View.GONE
          iconView!!.setImageDrawable(null)
        }
        // Both children are optional; a custom text view's max lines replace the built-in limit
        // that onMeasure uses.
        customTextView = custom.findViewById<View>(2131383327) as? TextView
        if (customTextView != null) {
          maxLines = TextViewCompat.getMaxLines(customTextView!!)
        }
        customIconView = custom.findViewById<View>(2131370802) as? ImageView

      } else {
        // Else, we'll see if there is a custom view we can get hold of, and reuse it
        if (customView != null) {
          removeView(customView)
          customView = null
        }
        customTextView = null
        customIconView = null
      }

      if (customView == null) {
        if (iconView == null) {
          val iconView = LayoutInflater.from(context).inflate(1174864468,
              this,
              false) as ImageView
          addView(iconView, 0)
          this.iconView = iconView
        }
        if (textView == null) {
          val textView = LayoutInflater.from(context).inflate(1174864469,
              this,
              false) as TextView
          addView(textView)
          this.textView = textView
          maxLines = TextViewCompat.getMaxLines(this.textView!!)
        }
        if (textView != null) {
          TextViewCompat.setTextAppearance(textView!!, tabTextAppearance)
        }

        if (tabTextColors != null) {
          textView?.setTextColor(tabTextColors)
        }
        updateTextAndIcon(textView, iconView)
      } else {
        if (customTextView != null || customIconView != null) {
          updateTextAndIcon(customTextView, customIconView)
        }
      }

      // Selected when the parent's selected position equals this tab's position; a null tab or a
      // tab without a parent gives false.
      isSelected = tab != null && tab.parent != null && tab.parent!!.getSelectedTabPosition() == tab.position
    }

    /**
     * 按tab的标题与图标url更新文字和图标，选中时优先使用选中图标；
     * 文字和图标同时可见时给图标设置margin-right
     */
    fun updateTextAndIcon(textView: TextView?,
      iconView: ImageView?) {

      // Without a bound item the URLs and text stay null, which hides both icon and text.
      var urlNormal: String? = null
      var urlSelected: String? = null
      var tabText: CharSequence? = null
      if (tabItem != null) {
        urlNormal = tabItem!!.imageUrl
        urlSelected = tabItem!!.selectedImageUrl
        tabText = tabItem!!.title
      }

      if (iconView != null) {

        // A selected tab prefers the selected URL and falls back to the normal one when it is
        // empty; with no service nothing loads, but the icon is still made visible.
        if (!TextUtils.isEmpty(urlNormal)) {
          var url = urlNormal

          if (tabItem != null) {
            val selectItem = tabItem!!
            val isTabSelected = (selectItem.parent != null &&
                selectItem.parent!!.getSelectedTabPosition() == selectItem.position)
            if (isTabSelected) {
              if (!TextUtils.isEmpty(urlSelected)) {
                url = urlSelected
              }
            }
          }

          val service = CJServiceManager.getService(FrescoGifService::class.java)
          service?.loadImage(iconView, (url ?: ""), TabViewUpdateTextAndIconListener())

          iconView.visibility = View.VISIBLE
          // Showing either child also makes the TabView itself visible.
          visibility = View.VISIBLE

        } else {
          iconView.visibility = View.GONE
          iconView.setImageDrawable(null)
        }
        iconView.contentDescription = null
      }

      val hasText = !TextUtils.isEmpty(tabText)
      if (textView != null) {
        if (hasText) {
          textView.text = tabText
          textView.visibility = View.VISIBLE
          visibility = View.VISIBLE
        } else {
          textView.visibility = View.GONE
          textView.text = null
        }
        textView.contentDescription = null
      }

      // A 4 dp right margin applies only when text and a visible icon sit side by side, and a
      // layout is requested only when the margin actually changes.
      if (iconView != null) {
        val lp = iconView.layoutParams as ViewGroup.MarginLayoutParams
        var iconRightMargin = 0
        if (hasText && iconView.visibility == View.VISIBLE) {
          // Only apply the right margin if we're being shown with the text

          iconRightMargin = dpToPx(4)
        }
        if (iconRightMargin != lp.rightMargin) {
          lp.rightMargin = iconRightMargin
          iconView.requestLayout()
        }
      }

      TooltipCompat.setTooltipText(this, null)

    }

    /**
     * Span from the leftmost to the rightmost visible child among text, icon and custom view, e.g.
     * an icon at 10..40 and text at 52..180 give 170; 0 when none is visible. The strip centers a
     * content-width indicator with it.
     */
    val contentWidth: Int
      get() {
        var initialized = false
        var left = 0
        var right = 0
        for (view in arrayOf<View?>(textView, iconView, customView)) {
          if (view != null && view!!.visibility == View.VISIBLE) {
            left = if (initialized) min(left, view.left) else view.left
            right = if (initialized) max(right, view.right) else view.right
            initialized = true
          }
        }
        return right - left
      }
  }

  /**
   * Moves the pager to the selected tab's position; a null tab maps to page 0.
   */
  class ViewPagerOnTabSelectedListener(private val viewPager: ViewPager) :
      OnTabSelectedListener {
    override fun onTabSelected(tab: TripTabLayout.TabItem?) {
      viewPager.setCurrentItem(tab?.position ?: 0)
    }

    override fun onTabUnselected() {
    }

    override fun onTabReselected() {
    }
  }

  class AdapterChangeListener :ViewPager.OnAdapterChangeListener {

    override fun onAdapterChanged(viewPager: ViewPager,
      oldAdapter: PagerAdapter?,
      newAdapter: PagerAdapter?) {

    }
  }

  /**
   * Any change or invalidation on the registered adapter rebuilds all tabs from scratch.
   */
  inner class PagerAdapterObserver : DataSetObserver() {
    override fun onChanged() {
      populateFromAdapter()
    }

    override fun onInvalidated() {
      populateFromAdapter()
    }
  }

  /**
   * Holds the TabViews and draws the indicator under the selected one. indicatorStartX and
   * indicatorEndX track the selected tab's bounds, interpolated during scrolls and animations,
   * while indicatorLeft and indicatorRight are set by the page listener during drags; draw chooses
   * between them depending on whether the selected tab contains a particular child view.
   */
  inner class SlidingTabStrip(context: Context) : LinearLayout(context) {


    private val indicatorPaint = Paint()

    /**
     * -1 means no bounds; draw shows the indicator only when start is at least 0 and end is past
     * start.
     */
    private var indicatorStartX = -1
    private var indicatorEndX = -1

    /**
     * Public so updateScrollPosition can cancel it before jumping.
     */
    var indicatorAnimator: ValueAnimator? = null

    private var smallestTabWidth = Int.MAX_VALUE

    /**
     * Written by TabLayoutOnPageChangeListener during drags and by draw otherwise; used only for
     * tabs that contain the particular child view.
     */
    var indicatorLeft = 0f

    var indicatorRight = 0f

    /**
     * Together they form the fractional indicator position; updateScrollPosition sets them and the
     * end of animateIndicatorToTab commits the target with offset 0.
     */
    var selectedPosition = -1
    var selectionOffset = 0f
    private var indicatorHeight = 0
    private var indicatorWidth = 0
    private var showBottomLine = false
    private var bottomLinePaint: Paint? = null

    private var selectedTabHorizontalPadding = 0

    /**
     * Set by the page listener; while true and a pager is linked, draw keeps indicatorLeft and
     * indicatorRight from the drag instead of recomputing them from the bounds.
     */
    var dragged = false

    fun setSelectedTabHorizontalPadding(selectedTabHorizontalPadding: Int) {
      this.selectedTabHorizontalPadding = selectedTabHorizontalPadding
    }

    fun setSelectedIndicatorHeight(indicatorHeight: Int) {
      if (this.indicatorHeight != indicatorHeight) {
        this.indicatorHeight = indicatorHeight
        ViewCompat.postInvalidateOnAnimation(this)
      }
    }

    fun setSelectedIndicatorWidth(indicatorWidth: Int) {
      if (this.indicatorWidth != indicatorWidth) {
        this.indicatorWidth = indicatorWidth
        ViewCompat.postInvalidateOnAnimation(this)
      }
    }

    private var selectedIndicatorFullWidth = false

    init {
      // A ViewGroup skips its own drawing by default, and draw is needed here for the indicator
      // and bottom line.
      setWillNotDraw(false)
    }

    fun getIndicatorPosition(): Float {
      return selectedPosition + selectionOffset
    }

    fun setSelectedIndicatorColor(color: Int) {
      if (indicatorPaint.color != color) {
        indicatorPaint.color = color
        ViewCompat.postInvalidateOnAnimation(this)
      }

    }

    /**
     * 根据选中位置和偏移量更新指示器的左右边界
     */
    fun updateIndicatorBounds() {
      // Interpolates between the selected and next tab edges, e.g. selected 0..200, next 200..500
      // and offset 0.25 give 50..275. A missing or zero-width child yields -1, which hides the
      // indicator, and invalidation happens only when the bounds change.
      var left = -1
      var right = -1

      val selectedChild = getChildAt(selectedPosition)
      if (selectedChild != null && selectedChild.width > 0) {
        left = selectedChild.left
        right = selectedChild.right

        if (selectionOffset > 0 && selectedPosition < childCount - 1) {
          // Draw the selection partway between the tabs
          val nextChild = getChildAt(selectedPosition + 1)
          left = (selectionOffset * nextChild.left + (1.0f - selectionOffset) * left).toInt()
          right = (selectionOffset * nextChild.right + (1.0f - selectionOffset) * right).toInt()
        }
      }

      if (left != indicatorStartX || right != indicatorEndX) {
        indicatorStartX = left
        indicatorEndX = right
        ViewCompat.postInvalidateOnAnimation(this)
      }
    }

    fun setSelectedIndicatorFullWidth(fullWidth: Boolean) {
      if (selectedIndicatorFullWidth != fullWidth) {
        selectedIndicatorFullWidth = fullWidth
        ViewCompat.postInvalidateOnAnimation(this)
      }

    }

    /**
     * The paint is created only when enabled; draw checks the flag as well as the paint.
     */
    fun setShowBottomLine(showBottomLine: Boolean) {
      this.showBottomLine = showBottomLine
      if (showBottomLine) {
        bottomLinePaint = Paint().apply {
          color = ContextCompat.getColor(context, 1174601728)
          style = Paint.Style.FILL
        }
      }
    }

    /**
     * Animates the indicator bounds to the target tab. Adjacent moves start from the current
     * bounds, while longer jumps start as a zero-width point MIN_INDICATOR_WIDTH dp outside the
     * target's near edge. Example: moving from tab 1 to tab 4 with target left 600 at density 3
     * starts at 528..528 and grows to the target's 600..right.
     */
    fun animateIndicatorToTab(position: Int, duration: Int) {
      if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
        indicatorAnimator!!.cancel()
      }

      val targetView = getChildAt(position)
      if (targetView == null) {
        // If we don't have a view, just update the position now and return
        updateIndicatorBounds()
        return
      }
      val targetLeft = targetView.left
      val targetRight = targetView.right

      val startLeft: Int
      val startRight: Int

      if (abs(position - selectedPosition) <= 1) {
        // If the views are adjacent, we'll animate from edge-to-edge
        startLeft = indicatorStartX
        startRight = indicatorEndX
      } else {
        // Else, we'll just grow from the nearest edge
        val offset = dpToPx(MIN_INDICATOR_WIDTH)
        if (position < selectedPosition) {
          // We're going end-to-start
          startLeft = targetRight + offset
          startRight = startLeft
        } else {
          // We're going start-to-end
          startLeft = targetLeft - offset
          startRight = startLeft
        }
      }

      // When the start bounds already match the target nothing animates, and selectedPosition
      // stays as it was.
      if (startLeft != targetLeft || startRight != targetRight) {
        val animator = ValueAnimator()
        indicatorAnimator = animator
        animator.interpolator = scrollInterpolator
        animator.duration = duration.toLong()
        animator.setFloatValues(0F, 1F)
        animator.addUpdateListener { animator ->
          val fraction = animator.animatedFraction
          val left = startLeft + ((targetLeft - startLeft) * fraction).roundToInt()
          val right = startRight + (fraction * (targetRight - startRight)).roundToInt()
          if (left != indicatorStartX || right != indicatorEndX) {
            indicatorStartX = left
            indicatorEndX = right
            ViewCompat.postInvalidateOnAnimation(this)
          }
        }
        // Commits the target position and zero offset when the animation ends, which Animator also
        // reports after a cancel; the listener is passed through TransmitDelegateUtil as in
        // setScrollAnimatorListener.
        val endListener = object : AnimatorListenerAdapter() {
          @JvmField
          var _d_p: DelegateAnimatorListener? = null

          override fun onAnimationEnd(animator: Animator) {
            this@SlidingTabStrip.selectedPosition = position
            this@SlidingTabStrip.selectionOffset = 0f
          }
        }
        animator.addListener(TransmitDelegateUtil.setDelegateAndReturn(endListener,
            "_d_p",
            DelegateAnimatorListener(endListener)) as Animator.AnimatorListener)
        animator.start()
      }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
      super.onLayout(changed, l, t, r, b)
      if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
        // If we're currently running an animation, lets update it with the new
        // layout bounds
        val animator = indicatorAnimator
        animator!!.cancel()
        // Cancel runs the end listener, which sets selectedPosition to the target, so the restart
        // aims at the same tab with the unplayed remainder, e.g. 200 ms at fraction 0.75 leaves 50
        // ms.
        val duration = animator.duration
        animateIndicatorToTab(selectedPosition,
            Math.round((1f - animator.animatedFraction) * duration).toInt())
      } else {
        // If we've been layed out, update the indicator position
        updateIndicatorBounds()
      }
    }

    /**
     * In fixed mode with center gravity, gives every tab the widest tab's width when all of them
     * fit within the strip minus 16 dp per side, and otherwise sets tabGravity to fill and
     * remeasures. Example: 4 tabs with the widest at 200 in 1080 px at density 3 need 800, which
     * fits in 984, so each tab gets 200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)

      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
        // HorizontalScrollView will first measure use with UNSPECIFIED, and then with
        // EXACTLY. Ignore the first call since anything we do will be overwritten anyway
        return
      }

      var largestTabWidth = 0

      for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.visibility == View.VISIBLE) {
          largestTabWidth = max(largestTabWidth, child.measuredWidth)
          smallestTabWidth = min(smallestTabWidth, child.measuredWidth)
        }
      }

      if (tabMode == MODE_FIXED) {
        if (tabGravity == GRAVITY_CENTER) {
          if (largestTabWidth <= 0) {
            // If we don't have a largest child yet, skip until the next measure pass
            return
          }

          val margin = dpToPx(16)
          if (largestTabWidth * childCount <= measuredWidth - margin * 2) {
            var remeasure = false

            for (i in 0 until childCount) {
              val lp = getChildAt(i).layoutParams as LinearLayout.LayoutParams
              if (lp.width != largestTabWidth || lp.weight != 0f) {
                lp.width = largestTabWidth
                lp.weight = 0f
                remeasure = true
              }
            }

            if (remeasure) {
              super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
          } else {
            // If the tabs don't fit when centered, we need to switch gravity to GRAVITY_FILL
            tabGravity = GRAVITY_FILL
            updateChildLayoutParams(false)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
          }
        }
      }
    }

    /**
     * Draws the children, then the optional bottom line, then the indicator over the selected tab.
     */
    override fun draw(canvas: Canvas) {
      super.draw(canvas)

      if (showBottomLine && bottomLinePaint != null) {
        canvas.drawLine(
            left.toFloat(),
            bottom.toFloat() - 1,
            right.toFloat() * 2,
            bottom.toFloat(),
            bottomLinePaint!!)
      }

      if (indicatorStartX >= 0 && indicatorEndX > indicatorStartX) {
        // The selected tab is found by getSelectedTabPosition; whether it contains the particular
        // child view decides which indicator shape is drawn.
        val selectedTab = getChildAt(getSelectedTabPosition())
        val tabRoot = selectedTab?.findViewById<View>(2131373854)

        if (tabRoot != null) {
          // 选中的tab有根视图时 按其宽度绘制指示器，拖动中沿用滑动时设置的位置
          if (viewPager == null || !dragged) {
            indicatorLeft = (indicatorStartX + (indicatorEndX - indicatorStartX - tabRoot.width) / 2).toFloat()
            indicatorRight = indicatorLeft + tabRoot.width
          }
          canvas.drawRect(indicatorLeft + selectedTabHorizontalPadding,
              (height - indicatorHeight).toFloat(),
              indicatorRight - selectedTabHorizontalPadding,
              height.toFloat(),
              indicatorPaint)
        } else {

          var selectLeft: Float
          var selectRight: Float

          // A fixed indicatorWidth narrower than the bounds is centered, e.g. 30 within 100..400
          // gives 235..265; otherwise the full bounds are used when requested or when the child
          // isn't a TabView, and the tab's contentWidth centered in the bounds in the remaining
          // case.
          if (indicatorWidth > 0 && indicatorWidth < (indicatorEndX - indicatorStartX)) {
            val center = (indicatorStartX + indicatorEndX) * 0.5f
            selectLeft = center - indicatorWidth * 0.5f
            selectRight = center + indicatorWidth * 0.5f
          } else if (selectedIndicatorFullWidth || selectedTab !is TabView) {
            selectLeft = indicatorStartX.toFloat()
            selectRight = indicatorEndX.toFloat()
          } else {
            val center = (indicatorStartX + indicatorEndX) * 0.5f
            selectLeft = center - selectedTab.contentWidth * 0.5f
            selectRight = center + selectedTab.contentWidth * 0.5f
          }
          // A corner radius of half the height gives rounded ends.
          val radius = indicatorHeight * 0.5f
          canvas.drawRoundRect(selectLeft + selectedTabHorizontalPadding,
              (height - indicatorHeight).toFloat(),
              selectRight - selectedTabHorizontalPadding,
              height.toFloat(),
              radius,
              radius,
              indicatorPaint)
        }

      }
    }

  }


  /**
   * Turns pager callbacks into tab updates, holding the layout only weakly. The current and
   * previous scroll states tell a drag apart from a settle that started from idle. During drags it
   * also blends text color and icon alpha between the current and next tab and moves indicatorLeft
   * and indicatorRight along an accelerating curve, for tabs that contain the particular child
   * views.
   */
  class TabLayoutOnPageChangeListener(tabLayout: TripTabLayout) :
      ViewPager.OnPageChangeListener {
    private val tabLayoutRef: WeakReference<TripTabLayout>
    var previousScrollState = 0
    var scrollState = 0

    private var argbEvaluator: ArgbEvaluator
    private var interpolator: AccelerateInterpolator
    private var selectedColor: Int
    private var unselectedColor: Int

    /**
     * The states shift on each change, so tapping a tab shows idle then settling, and a swipe
     * shows dragging then settling.
     */
    override fun onPageScrollStateChanged(state: Int) {
      previousScrollState = scrollState
      scrollState = state
    }

    /**
     *@param position 滑动到当前的tab
     */
    override fun onPageScrolled(position: Int,
      positionOffset: Float,
      positionOffsetPixels: Int) {

      val tabLayout = tabLayoutRef.get()

      if (tabLayout != null) {
        // Only update the text selection if we're not settling, or we are settling after
        // being dragged
        val updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING

        // The indicator follows unless settling started straight from idle, which is the case
        // where selectTab animates it.
        val updateIndicator = scrollState != ViewPager.SCROLL_STATE_SETTLING || previousScrollState != ViewPager.SCROLL_STATE_IDLE

        tabLayout.updateScrollPosition(position, positionOffset, updateText, updateIndicator)
        // Settling from idle clears dragged so draw recomputes the indicator from the bounds;
        // every other combination, idle included, marks it dragged.
        if (scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_IDLE) {
          //非拖动触发的滑动（如点击tab）
          tabLayout.tabStrip.dragged = false
        } else {
          tabLayout.tabStrip.dragged = true
          // 手动左右滑的动画
          val currentTab = tabLayout.tabStrip.getChildAt(tabLayout.tabStrip.selectedPosition)
          val nextTab = tabLayout.tabStrip.getChildAt(tabLayout.tabStrip.selectedPosition + 1)

          // Uses the strip's selectedPosition, just set by updateScrollPosition when it updated
          // the indicator, and the tab after it.
          if (currentTab != null && nextTab != null) {

            val curTabView = currentTab.findViewById<View>(2131373854)
            val nextTabView = nextTab.findViewById<View>(2131373854)

            if (curTabView != null && nextTabView != null) {
              // The child views are centered in their tabs: tab left 0, width 360 and a child
              // width of 120 give 120..240.
              val curTabLeft = currentTab.left + ((currentTab.width - curTabView.width) / 2).toFloat()
              val curTabRight = curTabLeft + curTabView.width

              val nextTabLeft = nextTab.left + ((nextTab.width - nextTabView.width) / 2).toFloat()
              val nextTabRight = nextTabLeft + nextTabView.width

              val selectedIcon = curTabView.findViewById<ImageView>(2131383038)
              val selectedText = curTabView.findViewById<TextView>(2131383040)

              val nextIcon = nextTabView.findViewById<ImageView>(2131383038)
              val nextText = nextTabView.findViewById<TextView>(2131383040)

              // Offset 0 keeps the current tab at selectedColor and the next at unselectedColor,
              // and offset 1 swaps them; icons take only the alpha of the blended color.
              val color1 = argbEvaluator.evaluate(positionOffset,
                  selectedColor,
                  unselectedColor) as Int

              selectedText?.let {
                selectedText.setTextColor(color1)
              }

              selectedIcon?.let {
                selectedIcon.imageAlpha = Color.alpha(color1)
              }

              val color2 = argbEvaluator.evaluate(positionOffset,
                  unselectedColor,
                  selectedColor) as Int

              nextText?.setTextColor(color2)
              nextIcon?.imageAlpha = Color.alpha(color2)

              // AccelerateInterpolator with its default factor maps an offset t to t squared, so
              // at offset 0.5 the indicator has moved a quarter of the way.
              tabLayout.tabStrip.indicatorLeft = curTabLeft + (nextTabLeft - curTabLeft) * interpolator.getInterpolation(
                  positionOffset)

              tabLayout.tabStrip.indicatorRight = curTabRight + (nextTabRight - curTabRight) * interpolator.getInterpolation(
                  positionOffset)

            }
          }
        }

        // Redraws after each callback so draw picks up the new indicator values.
        ViewCompat.postInvalidateOnAnimation(tabLayout.tabStrip)
      }
    }


    /**
     * Selects the tab for a page the layout doesn't already show, animating the indicator only
     * when idle or settling from idle; during drags onPageScrolled has already moved it.
     */
    override fun onPageSelected(position: Int) {
      val tabLayout = tabLayoutRef.get()
      if (tabLayout != null && tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
        val updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE || scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_IDLE
        // 选中位置ui效果改变 包括索引
        tabLayout.selectTab((if (position in 0 until tabLayout.getTabCount()) tabLayout.tabs[position] else null)!!,
            updateIndicator)
      }
    }


    /**
     * Colors are read once from the layout's current text colors, and each falls back to 0 when
     * the layout has no color list.
     */
    init {
      tabLayoutRef = WeakReference(tabLayout)
      argbEvaluator = ArgbEvaluator()
      interpolator = AccelerateInterpolator()
      DecelerateInterpolator(1.6f)
      selectedColor = tabLayout.getTabTextColors()?.getColorForState(HorizontalScrollView.SELECTED_STATE_SET, 0) ?: 0
      unselectedColor = tabLayout.getTabTextColors()?.defaultColor ?: 0
    }
  }


}
