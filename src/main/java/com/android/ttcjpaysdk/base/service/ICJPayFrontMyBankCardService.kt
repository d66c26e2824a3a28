package com.android.ttcjpaysdk.base.service

import android.content.Context
import org.json.JSONObject

/** The "my bank cards" page. */
interface ICJPayFrontMyBankCardService {
    /** Opens the page for the host given by [hostInfo] (see CJPayHostInfo.toJson). */
    fun startFrontMyBankCard(context: Context, hostInfo: JSONObject?)
}
