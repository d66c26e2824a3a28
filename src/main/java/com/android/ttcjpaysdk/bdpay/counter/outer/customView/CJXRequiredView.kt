package com.android.ttcjpaysdk.bdpay.counter.outer.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The slot of the page's required add-on (shown only when the answer has one; this counter has none). */
class CJXRequiredView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
