/*
 * Builds a centred vertical error page from a 96dp icon and three wrap-content texts, and wires
 * the retry button and the link to ErrorPageUiInfo's actions. showButtonLoading and
 * resetLoadingView switch the button between its loading and retry states, and only the retry
 * state runs onBtnClick. setTheme redraws the icon and recolours the message and button.
 * ErrorPageController builds the page from its ui info.
 */
package com.android.ttcjpaysdk.base.framework.container.view.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.framework.container.abs.Theme
import com.android.ttcjpaysdk.base.framework.container.util.CJPayStdThemeManager
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.StdViewController
import com.android.ttcjpaysdk.base.framework.container.view.base.stdresource.CJPayStdIcon
import com.android.ttcjpaysdk.base.ktextension.dp

/**
 * Network error page: icon, message, a retry button and a text link. While the button is loading
 * it shows the loading text and ignores clicks.
 */
@SuppressLint("ViewConstructor")
class CJPayStdErrorPage(context: Context, private val info: ErrorPageUiInfo?) : LinearLayout(context), IApiView<ErrorPageUiInfo> {
    private var curTheme = Theme.SYSTEM
    private val icon = ImageView(context)
    private val message = TextView(context).apply { setText(R.string.cj_pay_std_error_message) }
    val button = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(dp(24), dp(8), dp(24), dp(8))
        // The isEnabled check also drops clicks triggered in code while loading; with no info,
        // nothing runs.
        setOnClickListener { if (isEnabled) info?.onBtnClick?.invoke() }
    }
    private val link = TextView(context).apply {
        setText(R.string.cj_pay_std_error_link)
        // The link has no loading guard, so it runs onTextLinkClick in either state.
        setOnClickListener { info?.onTextLinkClick?.invoke() }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(icon, LayoutParams(dp(96), dp(96)))
        // Each text sits 16dp below the view above it.
        listOf(message, button, link).forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(16) }) }
        // Starts in the retry state so that the first tap works.
        resetLoadingView()
        setTheme(curTheme)
    }

    fun showButtonLoading() {
        // Disabling the button is what makes the click listener ignore taps until
        // resetLoadingView.
        button.isEnabled = false
        button.setText(R.string.cj_pay_std_error_loading)
    }

    fun resetLoadingView() {
        button.isEnabled = true
        button.setText(R.string.cj_pay_std_error_retry)
    }

    override fun getTheme(): Theme = curTheme

    override fun setTheme(theme: Theme) {
        curTheme = theme
        icon.setImageDrawable(CJPayStdIcon.NET_ERROR.asDrawable(context, theme))
        // The message and button share the content colour; the link keeps its own colour.
        message.setTextColor(CJPayStdThemeManager.getContentColor(context, theme))
        button.setTextColor(CJPayStdThemeManager.getContentColor(context, theme))
    }

    class ErrorPageController(info: ErrorPageUiInfo?) : StdViewController<ErrorPageUiInfo, CJPayStdErrorPage>(info) {
        override fun onCreateView(context: Context) = CJPayStdErrorPage(context, uiInfo)
    }
}
