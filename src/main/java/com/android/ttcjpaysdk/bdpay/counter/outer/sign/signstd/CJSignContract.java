/*
 * The calls a std page UI makes on its wrapper when the user acts on the page.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd;

import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo;

/**
 * The standard sign pages' contract between the page UI and its wrapper.
 */
public interface CJSignContract {

    /**
     * 行为接口
     */
    interface IAction {

        /**
         * Receives the AssetInfo picked in the sign flow.
         */
        void onAssetSelected(AssetInfo info);

        /**
         * The sign button calls this once the agreement check passes.
         */
        void onNext();

        void onBack();

        void onFinish();
    }
}
