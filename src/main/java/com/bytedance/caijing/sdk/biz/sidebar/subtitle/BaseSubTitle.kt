/*
 * Base for sidebar subtitles that are ordered by priority, with show, click and exposure hooks
 * that do nothing unless a subclass overrides them.
 */
package com.bytedance.caijing.sdk.biz.sidebar.subtitle

import com.bytedance.memoryx.StringBuilderCache

abstract class BaseSubTitle(val subTitle:String, val priority:Int):Comparable<BaseSubTitle> {
    open fun onShow(){}
    open fun onClick(){}
    open fun onExposed(){}

    /** Becoming the subtitle on display counts as its exposure. */
    fun onSelected() = onExposed()

    val subtitle: String get() = subTitle

    open override fun toString(): String =
        StringBuilderCache.release(
            StringBuilderCache.get().append("BaseSubTitle(subTitle='").append(subTitle).append("', priority=").append(priority).append(")")
        )


    /**
     * The comparison is reversed so that an ascending sort puts higher priority first: priorities
     * 3 and 7 sort as 7, 3.
     */
    override fun compareTo(other: BaseSubTitle): Int {
        return other.priority.compareTo(this.priority)  // 大值在前
    }
}
