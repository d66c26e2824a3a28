/*
 * Serializable CJPayObject holding one display element's key, text, colors, icons and schema
 * string.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;

public final class ShowElement implements CJPayObject, Serializable {

    public ShowElement() {
        super();
    }

    /**
     * Defaults are empty strings rather than null, except the two hex color fields.
     */
    public String key = "";
    public String text = "";
    public String text_color = "#161823";
    public String text_highlight_color = "#467BFB";
    public String icon = "";
    public String highlight_icon = "";
    public String schema = "";
}
