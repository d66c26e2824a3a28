package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import org.json.JSONObject

/** What a retain decision is asked with, and who gets the answer (whether a dialog is decided). */
class CJPayRetainFetchParams(
    val contactInfoList: Array<CJPayRetainContactInfo>,
    val processInfo: JSONObject?,
    val merchantId: String,
    val appId: String,
    val assetMetaInfoList: List<AssetInfoBean.AssetMetaInfoBean>?,
    val callback: ((Boolean) -> Unit)?,
    val statusInfo: JSONObject?,
    val isUseAdapter: Boolean,
)
