/*
 * Shows a CJPayStdIcon whose drawable is rebuilt for each theme; ImgViewController creates the
 * view from its ui info.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.StdViewController

/** Shows a std icon drawn in the colour of its theme. */
@SuppressLint("ViewConstructor")
class CJPayStdImgView(context: Context, private val info: ImgUiInfo?) : AppCompatImageView(context), IApiView<ImgUiInfo> {
    private var curTheme = Theme.SYSTEM

    init {
        // Applies the starting SYSTEM theme so the icon is drawn as soon as the view exists.
        setTheme(curTheme)
    }

    fun setClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
        // With no info or no icon, this clears the image.
        setImageDrawable(info?.icon?.asDrawable(context, theme))
    }

    class ImgViewController(info: ImgUiInfo?) : StdViewController<ImgUiInfo, CJPayStdImgView>(info) {
        /**
         * The controller's uiInfo is passed on; CJPayStdTitleBar reads its baseInfo size when
         * placing the view.
         */
        override fun onCreateView(context: Context) = CJPayStdImgView(context, uiInfo)
    }
}
