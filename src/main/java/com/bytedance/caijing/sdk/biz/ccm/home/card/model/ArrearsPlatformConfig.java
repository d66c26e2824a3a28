/*
 * Gson maps this holder's three arrears display entries from the keys UNOPEN, REVIEWING and
 * OPENED; getNoCardInfo returns the UNOPEN entry.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model;

import com.google.gson.annotations.SerializedName;

public final class ArrearsPlatformConfig {

    @SerializedName("UNOPEN")
    public ArrearsShowInfo unopenInfo;
    @SerializedName("REVIEWING")
    public ArrearsShowInfo reviewingInfo;
    @SerializedName("OPENED")
    public ArrearsShowInfo openedInfo;

    public ArrearsShowInfo getNoCardInfo() {
        return unopenInfo;
    }
}
