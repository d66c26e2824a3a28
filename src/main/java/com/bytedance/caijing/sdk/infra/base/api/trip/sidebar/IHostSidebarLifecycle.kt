/*
 * The calls the host makes to one entry as its sidebar opens, shows, hides and closes, and as the
 * entry itself is shown, hidden or clicked.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.sidebar

/** The host sidebar's lifecycle, as seen by one entry in it. */
interface IHostSidebarLifecycle {
    fun onViewCreated()
    fun onSideBarOpen()
    fun onSideBarShow()
    fun onSideBarHide()
    fun onSideBarClose()
    fun onComponentShow()
    fun onComponentHide()
    fun onComponentWillClick()
    fun onComponentClick()
}
