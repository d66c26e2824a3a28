/*
 * Home page model extending TripBaseModel; it only returns a fixed CJTag, and its static block
 * creates a Companion.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network;

import com.bytedance.caijing.sdk.biz.trip.base.network.TripBaseModel;

public final class TripHomeModel extends TripBaseModel {

    @Override
    public String CJTag() {
        return "TripHomeModel";
    }

    public static final class Companion {

    }

    static {
        new Companion();
    }
}
