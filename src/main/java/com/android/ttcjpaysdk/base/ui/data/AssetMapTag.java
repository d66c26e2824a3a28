/*
 * Enumerates asset map tags, each paired with a lowercase string returned by getTag.
 */
package com.android.ttcjpaysdk.base.ui.data;

public enum AssetMapTag {
    DEFAULT("default"),
    RETAIN("retain");
    
    public final String tag;

    public final String getTag() {
        return this.tag;
    }

    private AssetMapTag(String tag) {
        this.tag = tag;
    }
}
