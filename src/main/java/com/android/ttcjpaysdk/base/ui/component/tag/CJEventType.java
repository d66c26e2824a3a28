/*
 * Enumerates tag component event types; each is paired with a snake-case string exposed through
 * the typeStr field and its getter.
 */
package com.android.ttcjpaysdk.base.ui.component.tag;

public enum CJEventType {
    DEFAULT("default"),
    COMBINE("combine"),
    BRAND_TEXT("brand_text"),
    BRAND_COMBINE("brand_combine"),
    TAG_ICON("tag_icon");
    
    public final String typeStr;

    public final String getTypeStr() {
        return this.typeStr;
    }

    private CJEventType(String typeStr) {
        this.typeStr = typeStr;
    }
}
