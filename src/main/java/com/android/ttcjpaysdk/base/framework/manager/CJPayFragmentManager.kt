/*
 * Pairs an SDK flow's CJContext with the id of the container its pages go into, which is always
 * android.R.id.content.
 */
package com.android.ttcjpaysdk.base.framework.manager

import com.bytedance.caijing.sdk.infra.base.core.CJContext

/**
 * The fragments of one SDK flow ([cjContext]): the pages it opens over the host activity go into
 * the activity's content view, whose id is [contentResId].
 */
class CJPayFragmentManager(val cjContext: CJContext) {
    /** Callers read it both as `contentResId` and as `getContentResId()`. */
    @get:JvmName("contentResIdValue")
    val contentResId: Int = android.R.id.content

    /**
     * The JvmName rename on the property getter avoids a JVM signature clash with this method.
     */
    fun getContentResId(): Int = contentResId
}
