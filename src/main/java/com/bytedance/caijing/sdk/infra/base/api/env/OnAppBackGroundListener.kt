/*
 * Registered and removed through CJHostService's add and remove listener calls.
 */
package com.bytedance.caijing.sdk.infra.base.api.env

/** Told by [CJHostService] when the host app goes to the background or comes back. */
interface OnAppBackGroundListener {
    fun onAppBackGroundChanged(isBackground: Boolean)
}
