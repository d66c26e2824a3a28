/*
 * Contract for an operation card view that can be asked to refresh itself.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card;

public interface IOperationCardView {
    void refreshCard();
}
