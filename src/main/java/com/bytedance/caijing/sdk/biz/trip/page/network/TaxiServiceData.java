/*
 * Serializable CJPayObject grouping taxi brand ShowElements, a more-brands element, two schema
 * strings and JSON data.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public final class TaxiServiceData implements CJPayObject, Serializable {
    /**
     * Every field starts non-null: empty list, blank ShowElement, empty strings and an empty
     * JSONObject.
     */
    public ArrayList<ShowElement> supplier_brand_list = new ArrayList<>();
    public ShowElement more_brands_desc = new ShowElement();
    public String gaode_h5_schema = "";
    public String biz_schema = "";
    public JSONObject biz_data = new JSONObject();

    public TaxiServiceData() {
        super();
    }
}
