package com.android.ttcjpaysdk.base.ui.component.input

/** Alignment of an amount field: the amount starts at the left or ends at the right. */
enum class AmountType { LEFT, RIGHT }
