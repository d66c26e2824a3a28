package com.bytedance.caijing.sdk.biz.ccm.home.card;

/** A card laid over the cards in the container, which stay. */
public interface ICoverCardView extends ICardView {
}
