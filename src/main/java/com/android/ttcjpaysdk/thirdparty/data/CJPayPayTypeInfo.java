/*
 * Models the counter's method list: every pay type in one flat list, plus groups that point at
 * those types by index, once for the full list and once for the home page.
 */
package com.android.ttcjpaysdk.thirdparty.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The counter answer's paytype_info: every pay type, the groups the full list shows, and the
 * groups the home page shows (with the text of the fold row that opens the rest).
 */
public class CJPayPayTypeInfo implements CJPayObject, Serializable {
    public SubPayTypeSumInfo sub_pay_type_sum_info = new SubPayTypeSumInfo();
    public ArrayList<SubPayTypeGroupInfo> sub_pay_type_group_info_list = new ArrayList<>();
    /**
     * Null when the answer gives the home page no groups of its own; check it before calling
     * isNotEmpty.
     */
    public HomePageGroupInfo home_page_group_info = null;

    public static class SubPayTypeSumInfo implements CJPayObject, Serializable {
        public ArrayList<FrontSubPayTypeInfo> sub_pay_type_info_list = new ArrayList<>();
    }

    public static class HomePageGroupInfo implements CJPayObject, Serializable {
        public ArrayList<SubPayTypeGroupInfo> sub_pay_type_group_info_list = new ArrayList<>();
        public String fold_describe = "";

        /**
         * True when at least one group is listed; fold_describe plays no part in it.
         */
        public boolean isNotEmpty() {
            return !sub_pay_type_group_info_list.isEmpty();
        }
    }
}
