/*
 * Draws a title as one 17sp bold line, cut with an ellipsis at the end, and colours it with
 * CJPayStdThemeManager's content colour for its theme.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.util.CJPayStdThemeManager
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.BaseViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.StdViewController
import com.android.ttcjpaysdk.base.ui.component.CJTextView

/** One-line bold title text in the content colour of its theme. */
@SuppressLint("ViewConstructor")
class CJPayStdTextView(context: Context) : CJTextView(context, null), IApiView<BaseViewUiInfo> {
    private var curTheme = Theme.SYSTEM

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        // Colours the text at once with the SYSTEM theme, so an unthemed title still follows night
        // mode.
        setTheme(curTheme)
    }

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
        // Only the text colour changes; size, weight and line limit stay as set in init.
        setTextColor(CJPayStdThemeManager.getContentColor(context, theme))
    }

    class TextViewController(info: BaseViewUiInfo?) : StdViewController<BaseViewUiInfo, CJPayStdTextView>(info) {
        /**
         * The view gets no ui info; the title bar lays it out at wrap-content size.
         */
        override fun onCreateView(context: Context) = CJPayStdTextView(context)
    }
}
