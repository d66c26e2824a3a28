/*
 * Notice data model on TripBaseModel that only overrides CJTag with a fixed tag; static block
 * makes a Companion.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network;

import com.bytedance.caijing.sdk.biz.trip.base.network.TripBaseModel;

public final class NoticeModel extends TripBaseModel {
    @Override
    public String CJTag() {
        return "NoticeModel";
    }
    public static final class Companion {}

    static {
        new Companion();
    }
}
