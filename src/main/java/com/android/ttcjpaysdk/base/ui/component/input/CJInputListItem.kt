package com.android.ttcjpaysdk.base.ui.component.input

/** One choice of a CJInputView's left list: a title and an optional subtitle. */
class CJInputListItem(val title: String, val subTitle: String)
