package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A promotion bubble: a short text on a rounded background. */
class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
