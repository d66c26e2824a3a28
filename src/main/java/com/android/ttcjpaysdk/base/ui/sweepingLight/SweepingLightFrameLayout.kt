/*
 * A FrameLayout subclass that adds no behavior and passes the attributes through with default
 * style 0.
 */
package com.android.ttcjpaysdk.base.ui.sweepingLight

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SweepingLightFrameLayout constructor(context: Context, attributeSet: AttributeSet?)
    : FrameLayout(context, attributeSet, 0)
