/*
 * The new-card flow asks its starter three things: the config JSON, whether to mask the screen
 * while loading, and to show or hide a loading with a message.
 */
package com.android.ttcjpaysdk.base.service

import org.json.JSONObject

/** What the pay-with-new-card flow asks of the page that started it. */
interface ICJPayNewCardCallback {
    fun getPayNewCardConfigs(): JSONObject

    fun isShowLoadingMask(): Boolean

    fun showLoading(show: Boolean, message: String?)
}
