package com.android.ttcjpaysdk.base.framework.container.view.base

import com.android.ttcjpaysdk.base.framework.container.view.base.abs.BaseViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IViewUiInfo
import com.android.ttcjpaysdk.base.framework.container.view.base.stdresource.CJPayStdIcon

/** A std icon and its size. */
class ImgUiInfo(val baseInfo: BaseViewUiInfo = BaseViewUiInfo(24, 24), val icon: CJPayStdIcon? = null) : IViewUiInfo
