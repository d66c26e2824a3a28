/*
 * Both methods are the same lookup; a detached fragment has no context, so they give an empty
 * string instead of throwing.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Base of the ride-code page fragments: string resources that read as empty once the fragment is detached. */
open class CcmAnimateFragment : Fragment() {
    fun getResString(@StringRes resId: Int): String = context?.getString(resId).orEmpty()

    fun getStringRes(@StringRes resId: Int): String = getResString(resId)
}
