/*
 * Looks up, on each call, the agreement text view by id inside the given CJSignAgreementView.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.widget.TextView
import com.ss.android.ugc.aweme.cjplugin.R

class CJSignAgreementViewAgreementTv(val view: CJSignAgreementView): () -> TextView?{
    override fun invoke(): TextView? {
        return view.findViewById<TextView>(R.id.vx)
    }
}
