/*
 * Builds its rows once, at construction, one text row per pay type of the config. The choice
 * leaves only through config.callback, and the dialog keeps no selection of its own.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.thirdparty.data.CJPayPayTypeInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

/**
 * The half-screen list of the pay types a combined payment can pair with the balance (the cards
 * and the new card; with [CJPayOHalfMethodCnf.isCombine] the balance itself is left out). A tap on
 * an enabled one closes the list and hands it to the config's callback.
 */
class CJPayOHalfMethodDialog(activity: Activity, private val config: CJPayOHalfMethodCnf) : Dialog(activity) {

    class CJPayOHalfMethodCnf(
        val payTypeInfo: CJPayPayTypeInfo,
        val isCombine: Boolean,
        val selectedIndex: Int?,
        val isRetain: Boolean,
        val title: String,
        val logger: CJPayOFullScreenLogger,
        val retainRewardBeanProvider: () -> Boolean,
        val callback: (FrontSubPayTypeInfo) -> Unit,
    )

    init {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        /**
         * With isCombine, rows whose sub_pay_type is "balance" are dropped. E.g. [balance, card A]
         * gives only card A when combining, and both rows otherwise.
         */
        config.payTypeInfo.sub_pay_type_sum_info.sub_pay_type_info_list
            .filter { !config.isCombine || it.sub_pay_type != "balance" }
            .forEach { info ->
                list.addView(TextView(activity).apply {
                    // A filled dot marks the row whose index equals selectedIndex; a null
                    // selectedIndex marks no row.
                    text = (if (info.index == config.selectedIndex) "● " else "○ ") + info.title
                    isEnabled = info.isEnable()
                    setPadding(32, 24, 32, 24)
                    setOnClickListener {
                        // Dismisses before calling back, so the list is already closing when the
                        // callback acts on the pick.
                        dismissSafely()
                        config.callback(info)
                    }
                })
            }
        setContentView(list)
        /**
         * The impression event is sent each time the dialog is shown, not when it is built.
         */
        setOnShowListener { config.logger.trackEvent("wallet_cashier_method_page_imp", mapOf("page_source" to "组合支付")) }
    }
}
