package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd;

import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo;

/**
 * 行为接口
 */
public interface CJSignContract$IAction {

    /**
     * Receives the AssetInfo picked in the sign flow.
     */
    void onAssetSelected(AssetInfo info);

    void onNext();

    void onBack();

    void onFinish();
}
