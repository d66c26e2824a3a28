package com.bytedance.caijing.sdk.biz.ccm.home.card;

import android.view.View;

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertServerRetCmd;
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam;
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo;
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageRegInfo;
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.CardCertPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 包含首页 card 各种展现和交互
 */
public interface IHomeCardManager extends IHomeGoRidePromotion {
    /**
     * 绑定入口卡片
     */
    void showEntryPageCard(int errorCode, EntryPageRegInfo regInfo);

    /**
     * 刷新信息流卡片
     */
    void registerTripActionEventListener();

    /**
     * 绑定卡片
     * @param launchInfo scan server ret
     */
    void bindLaunchCard(LaunchParam.LaunchInfo launchInfo, TrafficBasicInfo trafficBasicInfo);

    /**
     * 绑定卡片增加点击事件
     */
    void bindLaunchCardWithClick(LaunchParam.LaunchInfo launchInfo, TrafficBasicInfo trafficBasicInfo, View.OnClickListener callback);

    /**
     * 绑定卡片并增加点击正在处理事件
     */
    void bindCertCard(LaunchParam.LaunchInfo launchInfo, TrafficBasicInfo trafficBasicInfo, CardCertServerRetCmd retCmd, View.OnClickListener clickListener);

    /**
     * 绑定卡片并增加回调
     */
    void bindCardWithCallback(LaunchParam.LaunchInfo launchInfo, TrafficBasicInfo trafficInfo, String extMsg, Function0<Unit> onClick);

    /**
     * 展示行程卡片
     */
    void showTrafficCard(String trafficErrorCode,String trafficErrorMsg,TrafficBasicInfo trafficBasicInfo);
    /**
     * 展示行程卡片
     */
    void showTrafficCardWithStyle(String trafficErrorCode,String trafficErrorMsg,TrafficBasicInfo trafficBasicInfo, int withArrearsWithCReg, boolean canArrearsReg);

    /**
     * 绑定扫码卡片
     */
    void bindLaunchCardOnClick(LaunchParam.LaunchInfo launchInfo, TrafficBasicInfo trafficBasicInfo, View.OnClickListener callback);

    /**
     * 获取卡片认证 Presenter
     */
    /** The main card left the page. */
    void onCardRemoved();

    /** The main card shows a new code. */
    void onQrCodeRefreshed();

    /** Shows the traffic's main card again with a fresh cert (see showTrafficCardWithStyle). */
    default void loadCard(String scene, String showReason, TrafficBasicInfo trafficBasicInfo, int statusCode, boolean isFullReload) {
        showTrafficCardWithStyle(scene, showReason, trafficBasicInfo, statusCode, isFullReload);
    }

    /**
     * 获取traffic basic info。即获取最后一次设置的traffic basic info
     */
    TrafficBasicInfo getTrafficBasicInfo();
}
