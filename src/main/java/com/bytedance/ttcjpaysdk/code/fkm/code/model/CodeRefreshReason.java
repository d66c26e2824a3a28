/*
 * Seven refresh reasons whose ints match their declaration positions, 0 to 6; getValue and the
 * value field both return that int.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.model;

public enum CodeRefreshReason {
    AFTER_OPEN(0),
    FIRST_AFTER_ENTER(1),
    AUTO_REFRESH(2),
    AFTER_INVALID(3),
    CLICK_RETRY(4),
    SAME_CODE_VALUE(5),
    CANCEL_PAY(6),
    ;
    public final int value;

    CodeRefreshReason(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
