/*
 * Enumerates tip content alignments, center or left, each carrying the lowercase style string
 * returned by getStyle.
 */
package com.android.ttcjpaysdk.base.ui.data;

public enum CJPayTipsContentAlign {
    CENTER("center"),
    LEFT("left");
    
    public final String style;

    public final String getStyle() {
        return this.style;
    }

    private CJPayTipsContentAlign(String style) {
        this.style = style;
    }
}
