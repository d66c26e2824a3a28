/*
 * Builds a loading screen in code: a dark background and one fixed-size image centered in the
 * frame.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.loading

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.ttcjpaysdk.base.ktextension.dp

class NfcRedirectLoadingView(context: Context) : FrameLayout(context, null, 0) {
    init {
        setBackgroundColor(Color.parseColor("#120C18"))
        val iv = ImageView(getContext())
        // redirect loading drawable
        iv.setImageResource(1174732874)
        val ivParams = LayoutParams(240.dp(), 48.dp())
        ivParams.gravity = Gravity.CENTER
        // FrameLayout subtracts bottomMargin from the centered top, so the image sits a full 82 dp
        // above center.
        ivParams.bottomMargin = 82.dp()
        iv.layoutParams = ivParams
        addView(iv)
    }
}
