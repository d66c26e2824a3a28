package com.bytedance.caijing.sdk.biz.ccm.home.card;

import com.bytedance.caijing.sdk.biz.ccm.home.card.view.MainCardView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 管理 ICardView 类
 *
 */
public interface IHomeCardViewManager extends IHomeLifecycleCallback {

    /**
     * 获取当前的卡片View
     */
    ICardView getCardView();

    /**
     * 显示卡片View，切换卡片可以提高执行速度
     * 如果需要更新卡片内容，直接通过ICardView修改
     */
    void showCardView(ICardView cardView, Function0<Unit> relocateMap, Function0<Unit> onBack);

    /**
     * 获取主卡片视图
     */
    MainCardView getMainCardView();

    default ICardView getCurrentView() {
        return getCardView();
    }

    default void showCardView(ICardView cardView) {
        showCardView(cardView, null, null);
    }

    /** Shows the card; [onShown] runs (the show report) once it is on the page. */
    default void showCardView(ICardView cardView, Function0<Unit> onShown) {
        showCardView(cardView, onShown, null);
    }

    default void showCard(ICardView cardView, Function0<Unit> onShown) {
        showCardView(cardView, onShown, null);
    }

    /**
     * Helper for callers that omit arguments; the handler argument is never read.
     */
    final class DefaultImpls {
        // 默认参数调用：mask 第 2 位表示未传 relocateMap，onBack 固定为 null
        public static void showCardView$default(IHomeCardViewManager manager, ICardView cardView, Function0 relocateMap,
                Function0 onBack, int mask, Object handler) {
            // Example: mask 2 passes null relocateMap, mask 0 passes the given one; onBack is null
            // either way.
            manager.showCardView(cardView, (mask & 2) != 0 ? null : relocateMap, null);
        }
    }
}
