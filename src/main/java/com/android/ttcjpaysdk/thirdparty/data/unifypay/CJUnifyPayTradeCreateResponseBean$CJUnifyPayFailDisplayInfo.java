package com.android.ttcjpaysdk.thirdparty.data.unifypay;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * String fields and the list start non-null, so reading a field that was never set gives an empty
 * value instead of null.
 */
public final class CJUnifyPayTradeCreateResponseBean$CJUnifyPayFailDisplayInfo implements CJPayObject, Serializable {
    public String button_tips = "";
    public int fail_pay_type_index;
    public String guide_icon = "";
    public String guide_title = "";
    public boolean is_combine_pay_again;
    public String pay_card_show_name = "";
    public String pay_err_desc = "";
    public String pay_err_detail = "";
    public ArrayList<Integer> rec_pay_type_index_list = new ArrayList<>();
    public String rec_area_guide_title = "";
    public String top_right_desc = "";
    public String super_link = "";
    public String show_combine_style = "";
    /**
     * Starts at -1 rather than 0, because 0 is a valid list index. fail_pay_type_index keeps the
     * int default of 0.
     */
    public int single_combine_pay_type_index = -1;
}
