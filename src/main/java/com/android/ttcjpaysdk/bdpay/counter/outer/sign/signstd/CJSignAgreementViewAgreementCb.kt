/*
 * Looks up, on each call, the agreement check box by id inside the given CJSignAgreementView; null
 * when it is not found.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox
import com.ss.android.ugc.aweme.cjplugin.R

class CJSignAgreementViewAgreementCb(val view: CJSignAgreementView): () -> CJPayCircleCheckBox? {
    override fun invoke(): CJPayCircleCheckBox? {
        return view.findViewById<CJPayCircleCheckBox?>(R.id.vw)
    }
}
