/*
 * Implemented by objects whose values go into a report as extra params; the answer may be null.
 */
package com.bytedance.caijing.sdk.biz.trip.base

/** Something that adds params to a report. */
interface IReportParams {
    fun getReportParams(): Map<String, Any>?
}
