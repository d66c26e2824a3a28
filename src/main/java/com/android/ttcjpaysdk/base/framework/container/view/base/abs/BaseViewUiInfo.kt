package com.android.ttcjpaysdk.base.framework.container.view.base.abs

/** Size of a std view in dp; null wraps the content. */
open class BaseViewUiInfo(val width: Int? = null, val height: Int? = null) : IViewUiInfo
