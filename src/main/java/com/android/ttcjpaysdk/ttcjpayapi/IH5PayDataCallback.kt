/*
 * One callback: a result code, with a message and data that may be null.
 */
package com.android.ttcjpaysdk.ttcjpayapi

/** Result of an H5 page the SDK opened for a caller (e.g. the bank sign page). */
interface IH5PayDataCallback {
    fun onResult(code: Int, msg: String?, data: String?)
}
