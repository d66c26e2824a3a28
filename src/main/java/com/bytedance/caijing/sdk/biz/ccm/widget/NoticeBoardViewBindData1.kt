/*
 * Only delegates: the clicked view goes unchanged to the wrapped listener.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.view.View

/** The notice board's close click, handed to the page's close listener. */
class NoticeBoardViewBindData1(private val closeListener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View) = closeListener.onClick(v)
}
