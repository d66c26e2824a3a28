/*
 * Enumerates encryption scenes; each constant holds a fixed snake-case string, which callers read
 * through the public final field or its getter.
 */
package com.android.ttcjpaysdk.base.encrypt;

public enum CJEncryptScene {
    TRADE_VERIFY("trade_verify"),
    RISK_INFO("risk_info"),
    PITAYA("pitaya"),
    JSB("jsb"),
    OCR("ocr"),
    FKM("fkm"),
    UNKNOWN("unknown");

    public final String sceneValue;

    public final String getSceneValue() {
        return this.sceneValue;
    }

    CJEncryptScene(String sceneValue) {
        this.sceneValue = sceneValue;
    }
}
