/*
 * Online and offline code kinds, each carrying a fixed type-name string that getValue returns.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.model;

public enum FkmCodeType {
    ONLINE("OnlinePayMoneyCode"),
    OFFLINE("OtpPayMoneyCode");

    public final String value;

    FkmCodeType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
