/*
 * Enumerates tip icon types, question or info, each carrying the lowercase string returned by
 * getType.
 */
package com.android.ttcjpaysdk.base.ui.data;

public enum CJPayIconTipsType {
    QUESTION("question"),
    INFO("info");
    
    public final String type;

    public final String getType() {
        return this.type;
    }

    private CJPayIconTipsType(String type) {
        this.type = type;
    }
}
