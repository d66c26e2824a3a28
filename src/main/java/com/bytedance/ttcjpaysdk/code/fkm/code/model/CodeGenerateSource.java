/*
 * Four ways a code is produced, online or offline, numbered 0 to 3 in declaration order; getValue
 * returns that number.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.model;

public enum CodeGenerateSource {

    OPEN_ONLINE(0),
    APPLY_ONLINE(1),
    APPLY_OFFLINE(2),
    LOCAL_OFFLINE(3),
    ;

    public final int value;

    CodeGenerateSource(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
