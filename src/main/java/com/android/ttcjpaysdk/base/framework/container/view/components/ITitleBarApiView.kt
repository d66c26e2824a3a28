/*
 * Declares what a created title bar offers beyond its theme: background colour and title opacity.
 */
package com.android.ttcjpaysdk.base.framework.container.view.components

import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IApiView

interface ITitleBarApiView : IApiView<TitleBarUiInfo> {
    fun setBgColor(color: Int)

    /** Opacity of the title; values outside 0..1 are clamped. */
    fun setScrollAlpha(alpha: Float)
}
