package com.android.ttcjpaysdk.base.framework.container.behavior

import android.content.Context
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

class DraggableBehavior(context: Context) {

    init {
        // Reads screen and status bar heights from the given context at construction.
        CJPayBasicUtils.getScreenHeight(context)
        CJPayBasicUtils.getStatusBarHeight(context)
    }

}
