/*
 * TripBaseModel subclass that only adds a fixed CJTag string; its static block builds one
 * Companion at class load.
 */
package com.bytedance.caijing.sdk.biz.sidebar.network;

import com.bytedance.caijing.sdk.biz.trip.base.network.TripBaseModel;

/**
 * 边栏副标题模型
 */
public final class SideBarSubTitleModel extends TripBaseModel {
    @Override
    public String CJTag() {
        return "SideBarSubTitleModel";
    }
    public static final class Companion {}

    static {
        new Companion();
    }
}
