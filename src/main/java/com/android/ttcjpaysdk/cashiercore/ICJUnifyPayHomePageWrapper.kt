/*
 * The contract a host page calls into: it forwards its pause, resume, destroy and back events and
 * reads homePageHeight.
 */
package com.android.ttcjpaysdk.cashiercore

/**
 * The unified cashier home page as its host page drives it: lifecycle, back key and the page height.
 */
interface ICJUnifyPayHomePageWrapper {
    val homePageHeight: Int

    fun onPause()

    fun onResume()

    fun onDestroy()

    /** true when the home page consumed the back press */
    fun onBackPressed(): Boolean
}
