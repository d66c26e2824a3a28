/*
 * Error-status cards count as alone cards: DefaultImpls forwards isAloneCard unchanged to the
 * IAloneCardView default.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card;

/**
 * 用于处理各种应用标准错误态的卡片需要实现的接口
 */
public interface IErrorStatusCardView extends IAloneCardView {

    final class DefaultImpls {
        // 沿用 IAloneCardView 的默认实现
        public static boolean isAloneCard(IErrorStatusCardView view) {
            return IAloneCardView.DefaultImpls.isAloneCard(view);
        }
    }
}
