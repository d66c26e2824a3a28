package com.bytedance.caijing.sdk.biz.ccm.home.card;

import android.view.View;

/**
 * A card of the ride-code home page: its view, what it shows (status and type for the events), and
 * the lifecycle the card container and the home page give it.
 */
public interface ICardView {
    View getView();

    int getCardStatus();

    default int getCardType() {
        return 0;
    }

    default int getCardHeight() {
        return 0;
    }

    /** The card's rank when it would replace another alone card. */
    default int getPriority() {
        return 0;
    }

    void onShow();

    void onHide();

    void onRemoved();

    void onDestroy();

    void onHomeResume();

    void onHomePause();

    void onHomeDestroy();
}
