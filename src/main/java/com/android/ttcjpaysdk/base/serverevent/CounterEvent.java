/*
 * Enumerates counter events; each keeps only its string value, and the integer constructor
 * argument is discarded.
 */
package com.android.ttcjpaysdk.base.serverevent;

public enum CounterEvent {
    CLOSEDESK(0, "close_cashdesk");
    
    public final String value;

    public final String getValue() {
        return this.value;
    }

    private CounterEvent(int i, String value) {
        this.value = value;
    }
}
