package com.bytedance.caijing.sdk.biz.ccm.home.card;

import com.bytedance.caijing.sdk.biz.ccm.TypedCallback;
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions;

/**
 * 首页抵用券接口
 *
 */
public interface IHomeGoRidePromotion {
    /**
     * 加载乘车抵用券
     */
    void loadGoRidePromotions(GoRidePromotions goRidePromotions, TypedCallback<Long> countdownFinish);

    /**
     * 隐藏乘车券
     */
    void hideGoRidePromotion();
}
