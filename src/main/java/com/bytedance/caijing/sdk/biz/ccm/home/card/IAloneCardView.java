package com.bytedance.caijing.sdk.biz.ccm.home.card;

/** A card that takes the container alone: showing it removes the cards there (see HomeCardViewManager.tryReplaceCard). */
public interface IAloneCardView extends ICardView {
    default boolean isAloneCard() {
        return DefaultImpls.isAloneCard(this);
    }

    /** True for a card that always replaces the current one (the loading cards). */
    default boolean skipPriorityCheck() {
        return false;
    }

    final class DefaultImpls {
        public static boolean isAloneCard(IAloneCardView view) {
            return true;
        }
    }
}
