package com.android.ttcjpaysdk.base.framework.container.view.components

import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdImgView
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdTextView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IViewUiInfo

/** Parts of a std title bar: a left icon and a centred title, each optional. */
class TitleBarUiInfo(
    val leftImgController: CJPayStdImgView.ImgViewController? = null,
    val centerTextController: CJPayStdTextView.TextViewController? = null,
) : IViewUiInfo
