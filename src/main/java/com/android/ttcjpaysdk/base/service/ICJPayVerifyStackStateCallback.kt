/*
 * Verify pages read the panel height through getUnknownFragmentHeight and resize the panel through
 * performPageHeightAnimation.
 */
package com.android.ttcjpaysdk.base.service

/** Lets the verify pages stacked over a panel size the panel. */
interface ICJPayVerifyStackStateCallback {
    /** The height of the panel below the verify pages. */
    fun getUnknownFragmentHeight(): Int

    fun performPageHeightAnimation(height: Int, show: Boolean, immediately: Boolean, needCancel: Boolean)
}
