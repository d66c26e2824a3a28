/*
 * Two key kinds, each with a fixed prefix string that getPrefixFlag and getCacheName both return
 * unchanged.
 */
package com.bytedance.ttcjpaysdk.code.common.keystore;

public enum KeyType {
    RSA_DECRYPT("UlNBX0RFQ1JZUF="),
    LOCAL_FALLBACK("TE9DQUxfRkFMTEJBQ0=");

    public final String prefixFlag;

    KeyType(String prefixFlag) {
        this.prefixFlag = prefixFlag;
    }

    public final String getPrefixFlag() {
        return prefixFlag;
    }

    public final String getCacheName() {
        return prefixFlag;
    }
}
