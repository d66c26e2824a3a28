package com.bytedance.caijing.sdk.infra.base.compat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object CJLayoutInflater {
    /** Inflates [layoutId] with [context], adds it to [parent] and returns the new view. */
    @JvmStatic
    fun inflate(context: Context, parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, parent, false).also { parent.addView(it) }
}
