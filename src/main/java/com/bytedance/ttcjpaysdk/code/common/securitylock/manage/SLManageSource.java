/*
 * Two entry sources, each mapped to a fixed string read through getValue or value.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.manage;

public enum SLManageSource {
    JSB("settings_jsb"), FIRST_USE("first_use");
    public final String value;

    SLManageSource(String value) {
        this.value = value;
    }
    public final String getValue() {
        return value;
    }
}
