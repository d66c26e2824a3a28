/*
 * Plain holder of a bind-card page's title and safety texts, both empty by default.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

/** The title of a bind-card page: its title and the safety line under it. */
class CJPayBindCardTitleBean {
    var singleTitle: String = ""
    var safetyText: String = ""
}
