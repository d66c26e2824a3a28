/*
 * Groups an optional icon with a title and subtitle to describe one error tip.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.error

import android.graphics.drawable.Drawable

data class ErrorTips(
    val icon: Drawable?,
    val title: String,
    val subTitle: String
)
