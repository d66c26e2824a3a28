/*
 * Holds a group type and its fold text, plus a list of folded items that starts empty and non-null
 * although its type allows null.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data

import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean

/** The folded rest of an asset group ([groupType]), offered behind [foldDesc] ("more methods"). */
class CJUnifyMethodFoldBean(val groupType: String, val foldDesc: String) {
    val foldItems: ArrayList<StdAssetItemBean>? = ArrayList()
}
