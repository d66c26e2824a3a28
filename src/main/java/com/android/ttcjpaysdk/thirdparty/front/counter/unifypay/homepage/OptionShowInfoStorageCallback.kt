/*
 * Every hook has an empty body and returns nothing, so the storage calls them without checks, and
 * an instance of this base class acts as a no-op listener.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/**
 * Told when the option type kept by [OptionShowInfoStorage] is set from the server (onInit), picked
 * by the user (onChoose) or dropped (onUnchoose). The home page needs none of them; a page that does
 * overrides what it needs.
 */
open class OptionShowInfoStorageCallback {
    open fun onInit() {}

    open fun onChoose(optionType: String) {}

    open fun onUnchoose() {}
}
