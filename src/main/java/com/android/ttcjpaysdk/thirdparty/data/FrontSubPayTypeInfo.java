/*
 * Models one entry of the counter's method list and its nested data. The outer fields say how the
 * row looks and whether it is chosen or payable; PayTypeData carries what paying with it needs,
 * including combined pay parts and credit instalments. Each instalment repeats the price show
 * fields, so a chosen instalment can show its own price instead of the pay type's.
 */
package com.android.ttcjpaysdk.thirdparty.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pay type of the counter's method list (paytype_info.sub_pay_type_sum_info): its kind
 * (sub_pay_type: balance, bank_card, new_bank_card, credit_pay, ...), the texts it shows, whether
 * it is chosen, and its pay data.
 */
public class FrontSubPayTypeInfo implements CJPayObject, Serializable {
    /**
     * -1 until parsed.
     */
    public int index = -1;
    public String sub_pay_type = "";
    public String title = "";
    public String sub_title = "";
    public String icon_url = "";
    /** "1" when it can be paid with. */
    public String status = "1";
    public boolean choose = false;
    public String label = "";
    public String card_show_name = "";
    public int card_level = 0;
    public String front_bank_code = "";
    public ArrayList<String> voucher_msg_list = new ArrayList<>();
    public VoucherInfo voucher_info = new VoucherInfo();
    public PayTypeData pay_type_data = new PayTypeData();
    /** The tag background colour the home page sets on every row. */
    public transient int tagBgColor = 0;

    /**
     * Compares from the constant side, so a null status gives false instead of throwing.
     */
    public boolean isEnable() {
        return "1".equals(status);
    }

    public static class VoucherInfo implements CJPayObject, Serializable {
        public String vouchers_label = "";
    }

    /** The pay data of a pay type: card, combined pay, credit pay, and its price show fields. */
    public static class PayTypeData implements CJPayObject, Serializable {
        public boolean show_combine_pay = false;
        /**
         * Defaults to true, unlike the other flags, so a missing value reads as activated.
         */
        public boolean is_credit_activate = true;
        /** The bound card's sign number (bank_card), which the trade confirm pays with. */
        public String sign_no = "";
        public String bank_card_id = "";
        public String standard_show_amount = "";
        public String crossed_price = "";
        public String standard_voucher_label = "";
        public String standard_retain_voucher_label = "";
        public String promotion_scene = "";
        public FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
        public CombinePayInfo combine_pay_info = new CombinePayInfo();
        public ArrayList<CreditPayMethod> credit_pay_methods = new ArrayList<>();
    }

    public static class CombinePayInfo implements CJPayObject, Serializable {
        public ArrayList<PrimaryCombinePayInfo> primary_combine_pay_info_list = new ArrayList<>();
    }

    /** What each part of a combined payment pays, as shown (e.g. "￥10.00"). */
    public static class PrimaryCombinePayInfo implements CJPayObject, Serializable {
        public String primary_pay_type_msg = "";
        public String secondary_pay_type_msg = "";
    }

    /** One instalment choice of credit pay, with its own price show fields. */
    public static class CreditPayMethod implements CJPayObject, Serializable {
        public int index = -1;
        public boolean choose = false;
        public String title = "";
        public String standard_show_amount = "";
        /**
         * Unlike the other price fields these default to null rather than empty, so readers must
         * handle null when the answer leaves them out.
         */
        public String crossed_price = null;
        public String standard_voucher_label = null;
        public String standard_retain_voucher_label = null;
        public FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
    }
}
