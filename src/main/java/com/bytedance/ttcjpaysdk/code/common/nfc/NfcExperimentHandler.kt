/*
 * Keeps two boolean switches in the key-value store named cj_nfc_config_data and exposes them
 * through the INfcExperimentApi getters. Each setter writes the same key its getter reads, and
 * both switches read false until something sets them.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc

import android.content.SharedPreferences

import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore
import com.bytedance.ttcjpaysdk.code.common.CJCodeCommon

internal object NfcExperimentHandler : INfcExperimentApi {
    /**
     * Opened on first use, so nothing touches the store until a getter or setter runs.
     */
    private val sharedPreferences by lazy {
        CJKvStore.getSp("cj_nfc_config_data")
    }

    override fun isAllowBizByNoNfcWay(): Boolean {
        return sharedPreferences.getBoolean("allow_biz_by_no_nfc_way", false)
    }

    override fun isAllowRouteByPassWhiteList(): Boolean {
        return sharedPreferences.getBoolean("allow_route_by_pass_white_list", false)
    }

    fun uninstallMiniAppPlugin() {
        CJCodeCommon.getPluginAbility().uninstallPlugin("com.ss.android.ugc.aweme.miniapp")
    }

    fun allowBizByNoNfcWay(allow: Boolean) {
        // apply() updates the in-memory value at once, so the getter sees it right away, while the
        // disk write happens in the background.
        sharedPreferences.edit().putBoolean("allow_biz_by_no_nfc_way", allow).apply()
    }

    fun allowRouteByPassWhiteList(allow: Boolean) {
        sharedPreferences.edit().putBoolean("allow_route_by_pass_white_list", allow).apply()
    }


}
