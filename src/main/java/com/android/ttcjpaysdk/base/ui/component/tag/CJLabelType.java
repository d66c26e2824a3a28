/*
 * Enumerates label types, text or picture, each carrying its lowercase string through typeStr and
 * getTypeStr.
 */
package com.android.ttcjpaysdk.base.ui.component.tag;

public enum CJLabelType {
    TEXT("text"),
    PICTURE("picture");
    
    public final String typeStr;

    public final String getTypeStr() {
        return this.typeStr;
    }

    private CJLabelType(String typeStr) {
        this.typeStr = typeStr;
    }
}
