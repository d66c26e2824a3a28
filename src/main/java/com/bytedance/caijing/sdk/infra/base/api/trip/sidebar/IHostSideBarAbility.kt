/*
 * The single call an entry gets to change its subtitle.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.sidebar

/** What an entry may change in the host sidebar. */
interface IHostSideBarAbility {
    fun setSubTitle(subTitle: String?)
}
