/*
 * Passed to openPage and redirectTraffic to tell the home page why it is shown again.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

/** Why the home page is opened again for a traffic. */
enum class RedirectTrafficType {
    OPEN_PAGE,
    CITY_LIST_CLICK_USE,
    OPEN_CARD_SUCCESS,
    RE_LAUNCH,
}
