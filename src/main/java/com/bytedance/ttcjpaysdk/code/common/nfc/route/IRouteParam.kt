/*
 * param is untyped, so a route casts it to its own type, such as SchemeParams.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.route

/** The parameter a route hands to its target. */
interface IRouteParam {
    val param: Any
}
