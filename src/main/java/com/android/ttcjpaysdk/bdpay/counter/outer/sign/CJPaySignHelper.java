/*
 * Chooses which extra parameter identifies an outer-pay signing request: the pay-score apply token
 * when the bean is marked credit-sign-only, and the pre-entrust web id otherwise.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign;

import com.android.ttcjpaysdk.base.CJOuterPayBean;

import kotlin.Pair;

public final class CJPaySignHelper {
    public static final CJPaySignHelper instance = new CJPaySignHelper();

    public final Pair<String, String> getSignKeyValue(CJOuterPayBean outerPayBean) {
        Boolean isCreditSignOnly;
        // A null bean or a null flag counts as false. The value is the extra param stored under
        // the chosen key, or an empty string when it is missing; for example, a null flag with no
        // such param gives ("pre_entrustweb_id", "").
        if (!((outerPayBean == null || (isCreditSignOnly = outerPayBean.isCreditSignOnly()) == null) ? false : isCreditSignOnly.booleanValue())) {
            String value = "";
            if (outerPayBean != null) {
                String extraParam = outerPayBean.getExtraParam("pre_entrustweb_id");
                if (extraParam != null) {
                    value = extraParam;
                }
            }
            return new Pair<>("pre_entrustweb_id", value);
        }
        String tokenValue = "";
        if (outerPayBean != null) {
            String tokenParam = outerPayBean.getExtraParam("payscore_apply_token");
            if (tokenParam != null) {
                tokenValue = tokenParam;
            }
        }
        return new Pair<>("payscore_apply_token", tokenValue);
    }
}
