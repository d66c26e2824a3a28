/*
 * Declares what the home page exposes to other code: refreshing itself, taking in city, traffic
 * and activation data, showing traffic info, and reporting its source, page, login-guide, session
 * and city values. getSource is the only method with a body.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card;

import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams;
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo;
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo;
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo;
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.ITripPagePreRenderBridge;

/**
 * HomeFragment 提供对外的调用方法
 *
 */
public interface IHomeFragmentBridge extends IHomeGoRidePromotion,
        ITripPagePreRenderBridge {

    /**
     * 刷新City
     */
    void refreshFragment();

    /**
     * 更新 LaunchShowInfo 和 TrafficInfo
     *
     * @param launchShowInfo 已开通城市 入口卡片信息
     */
    void updateCityOpenInfo(EntryPageCityOpenInfo launchShowInfo, EntryTrafficInfo mTrafficInfo);
    /**
     * Takes only the name; the code returned by getCityCode is not passed here.
     */
    void updateCityName(String cityName);

    /**
     * Traffic Api 缓存
     */
    void updateTrafficInfo(TrafficBasicInfo trafficBasicInfo);

    /**
     * 激活回调
     */
    void handleActivate(CcmActivateParams params);


    /**
     * 显示traffic info
     * @param withArrearsWithCReg 解约正常，有欠费，与银行卡签约正常
     */
    void showTrafficInfo(String trafficErrorCode, String trafficErrorMsg, TrafficBasicInfo trafficBasicInfo, boolean withArrearsWithCReg);

    String getSourceName();

    String getPageFromName();

    boolean isGuideLoginFlag();

    /** The session the page's events carry. */
    String getSessionId();

    /**
     * Default alias that returns exactly what getSourceName returns, so implementers supply only
     * getSourceName.
     */
    default String getSource() {
        return getSourceName();
    }

    String getCityCode();
    String getCityName();
}
