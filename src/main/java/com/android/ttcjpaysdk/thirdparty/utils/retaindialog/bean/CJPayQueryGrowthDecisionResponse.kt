package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

/** The growth decision's answer; the list is null when there is none or the query failed. */
class CJPayQueryGrowthDecisionResponse(
    val code: String,
    val msg: String,
    val growthModelViewList: ArrayList<CJPayGrowthModelView>?,
    val exts: Map<String, String>,
    val commonParams: Map<String, String>,
)
