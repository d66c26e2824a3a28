/*
 * Declares what a std page exposes to its parts: content, error-view toggling, and error-page and
 * title-bar click handlers.
 */
package com.android.ttcjpaysdk.base.framework.container.abs

import android.view.View

/** What a std page offers its parts: content, error page and title bar callbacks. */
interface IStdPageView {
    fun addContentView(view: View?)
    fun showErrorView()
    fun hideErrorView()
    fun onErrorViewBtnClicked()
    fun onErrorViewTextLinkClicked()
    fun onTitleLeftViewClicked()
    fun onTitleRightViewClicked()
}
