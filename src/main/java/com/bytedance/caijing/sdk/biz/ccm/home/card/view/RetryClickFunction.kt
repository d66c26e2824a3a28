/*
 * Adapts a View.OnClickListener to a (Button) -> Unit function, calling onClick with the invoked
 * button.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.view.View
import android.widget.Button

/**
 * 点击类型转换
 */
class RetryClickFunction(val retryClick: View.OnClickListener) : Function1<Button, Unit> {

    override fun invoke(button: Button) {
        retryClick.onClick(button)
    }

}
