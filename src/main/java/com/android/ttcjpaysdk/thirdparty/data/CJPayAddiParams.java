/*
 * Holds the page's add-on purchase state: a flag for whether the add-on's voucher applies, and the
 * add-on item whose price show fields replace the pay method's. Both classes are Serializable so
 * the state can travel with the page; only AddiItemInfo implements CJPayObject like the answer
 * beans.
 */
package com.android.ttcjpaysdk.thirdparty.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The add-on purchase (pay and X) of the page: whether its voucher is used, and the item's own
 * price show fields, which then take the place of the pay method's.
 */
public class CJPayAddiParams implements Serializable {
    public boolean isUseAddiVoucher = false;
    /**
     * Null until an add-on item is set, so callers of getAddiItemInfo must check for null.
     */
    public AddiItemInfo addiItemInfo = null;

    public boolean isUseAddiVoucher() {
        return isUseAddiVoucher;
    }

    public AddiItemInfo getAddiItemInfo() {
        return addiItemInfo;
    }

    public static class AddiItemInfo implements CJPayObject, Serializable {
        public String standard_show_amount = "";
        public String crossed_price = "";
        public String standard_voucher_label = "";
        public String standard_retain_voucher_label = "";
        public FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
        public ArrayList<FrontSubPayTypeInfo.PrimaryCombinePayInfo> primary_combine_pay_info_list = new ArrayList<>();
    }
}
