package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

data class CJSignPageState(var selectedAsset: AssetInfo?, var signInfoBean: CJPaySignInfoQueryResponse) {
    // The sign info comes first in hashing and in the text form.
    override fun hashCode(): Int {
        // A null selectedAsset adds 0, so the hash is then the sign info's hash times 31.
        return signInfoBean.hashCode() * 31 + (selectedAsset?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "CJSignPageState(signInfoBean=$signInfoBean, selectedAsset=$selectedAsset)"
    }
}
