/*
 * Decides whether a text view pair can show both pieces of text on one line or only the left one.
 * Both views are forced to one line with end ellipsis. The left text keeps its natural width
 * unless even the shortest right-side offer would not fit beside it, in which case the right view
 * is hidden.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.uitls

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

object CJUnifyPaymentMethodUtils {

    fun fitTwoInfos(
        context: Context?,
        leftTv: TextView?,
        rightTv: TextView?,
        leftInfo: String,
        rightInfo: String,
        reWidth: Int?,
    ) {
        if (leftTv == null) {
            return
        }

        if (rightTv == null) {
            return
        }

        listOf(leftTv, rightTv).forEach {
            it.ellipsize = TextUtils.TruncateAt.END
            it.maxLines = 1
        }

        val leftWidth = leftTv.paint.measureText(leftInfo).toInt()
        // Available row width is reWidth when given, otherwise the screen width minus 112dp.
        val reserveWidth = reWidth ?: (CJPayBasicUtils.getScreenWidth(context) - 112f.dp())
        // 右侧至少要放得下一条优惠信息
        val rightWidth =
            rightTv.paint.measureText("立减10元") +
                    10.dp()
        // Example at density 3: with 700px available and a sample width of 150 plus 30 (180), a
        // left text of 600px exceeds 520, so only the left view shows.
        val onlyLeftVisible: Boolean = leftWidth > reserveWidth - rightWidth
        if (onlyLeftVisible) {
            leftTv.maxWidth = reserveWidth
            leftTv.setTextAndVisible(leftInfo)
            rightTv.viewGone()
        } else {
            leftTv.setTextAndVisible(leftInfo)
            // Leaves a 10dp gap after the measured left text; the right view ellipsizes within
            // what remains.
            rightTv.maxWidth =
                reserveWidth - leftWidth - 10.dp()
            rightTv.setTextAndVisible(rightInfo)
        }
    }
}
