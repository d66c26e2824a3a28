/*
 * Holds one agreement's title and default check state; @JvmField exposes both as plain Java fields
 * with no getters.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** One user agreement shown beside an input: its title and whether it starts checked. */
class CJPayUserAgreement : CJPayObject {
    @JvmField var title: String = ""
    @JvmField var default_choose: Boolean = false
}
