/*
 * Lays out a title bar from TitleBarUiInfo: the left icon controller's view at the start and the
 * title controller's view centred. setTheme passes the theme to both controllers' created views,
 * and setScrollAlpha fades only the title.
 */
package com.android.ttcjpaysdk.base.framework.container.view.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.StdViewController
import com.android.ttcjpaysdk.base.ktextension.dp

/** 44dp bar with the left icon at the start and the title centred; theme passes to both. */
@SuppressLint("ViewConstructor")
class CJPayStdTitleBar(context: Context, private val info: TitleBarUiInfo?) : FrameLayout(context), ITitleBarApiView {
    private var curTheme = Theme.SYSTEM
    /**
     * Created while the fields initialise, before init runs, and added after the icon so that it
     * draws above it.
     */
    private val titleView = info?.centerTextController?.createView(context)

    init {
        info?.leftImgController?.let { c ->
            val size = c.uiInfo?.baseInfo
            // A missing width or height falls back to 24dp; for example, no baseInfo gives a 24 by
            // 24 icon.
            addView(c.createView(context), LayoutParams(dp(size?.width ?: 24), dp(size?.height ?: 24),
                Gravity.START or Gravity.CENTER_VERTICAL).apply { marginStart = dp(16) })
        }
        titleView?.let {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
                // 56dp on both sides clears the icon, which ends 16 plus 24, so 40dp, from the
                // start.
                marginStart = dp(56); marginEnd = dp(56)
            })
        }
    }

    override fun setBgColor(color: Int) = setBackgroundColor(color)

    override fun setScrollAlpha(alpha: Float) {
        titleView?.alpha = alpha.coerceIn(0f, 1f)
    }

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
        info?.leftImgController?.apiView?.theme = theme
        info?.centerTextController?.apiView?.theme = theme
    }

    class TitleBarController(info: TitleBarUiInfo?) : StdViewController<TitleBarUiInfo, ITitleBarApiView>(info) {
        override fun onCreateView(context: Context): ITitleBarApiView = CJPayStdTitleBar(context, uiInfo)
    }
}
