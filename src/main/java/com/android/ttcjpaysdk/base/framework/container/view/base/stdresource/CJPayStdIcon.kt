/*
 * Pairs each standard icon with a drawable resource id; asDrawable resolves that id through
 * CJPayStdThemeManager with the given context and optional theme, which is passed on as is when
 * null.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base.stdresource

import android.content.Context
import android.graphics.drawable.Drawable
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.util.CJPayStdThemeManager

enum class CJPayStdIcon(val res: Int) {
    LEFT_ARROW_CLOSE(R.drawable.cj_pay_icon_left_arrow),
    NET_ERROR(R.drawable.cj_pay_icon_net_error);

    fun asDrawable(context: Context, theme: Theme? = null): Drawable? =
        CJPayStdThemeManager.getDrawable(context, res, theme)
}
