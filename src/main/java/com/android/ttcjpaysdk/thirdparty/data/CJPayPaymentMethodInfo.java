/*
 * Holds the pay method the page currently pays with as one flat record, whether it came from a
 * list pay type or a standard asset. Its fields copy the pay type's index, texts, status, card
 * data and price show fields, and the asset helpers read asset_info while tolerating its absence.
 */
package com.android.ttcjpaysdk.thirdparty.data;

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean;
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pay method the page pays with: made from a pay type of the list (paymentType balance,
 * quickpay, addcard, creditpay, combinepay) or from a standard asset (isAssetStandard, asset_info),
 * with the price show fields the header reads.
 */
public class CJPayPaymentMethodInfo implements Serializable {
    /**
     * -1 until a pay type's index is copied in.
     */
    public int index = -1;
    public String paymentType = "";
    public String title = "";
    public String sub_title = "";
    public String icon_url = "";
    /**
     * Starts as "1", the value the list uses for a payable type, so a fresh record counts as
     * payable.
     */
    public String status = "1";
    public String card_show_name = "";
    public int card_level = 0;
    public String front_bank_code = "";
    public boolean show_combine_pay = false;
    public String trade_confirm_button_label = "";
    public String promotionScene = "";
    public String standardShowAmount = "";
    public String crossed_price = "";
    public String standard_voucher_label = "";
    public String standard_retain_voucher_label = "";
    public FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
    public ArrayList<String> voucher_msg_list = new ArrayList<>();
    /**
     * Start as empty instances, so a new record can be read without null checks.
     */
    public FrontSubPayTypeInfo.VoucherInfo voucher_info = new FrontSubPayTypeInfo.VoucherInfo();
    public FrontSubPayTypeInfo.PayTypeData pay_type_data = new FrontSubPayTypeInfo.PayTypeData();
    public boolean isAssetStandard = false;
    public AssetInfoBean asset_info = null;

    public boolean isAssetStandard() {
        return isAssetStandard;
    }

    /**
     * False when asset_info is null or has no sub assets.
     */
    public boolean hasSubAsset() {
        return asset_info != null && !asset_info.sub_asset_info_list.isEmpty();
    }

    /** The chosen sub asset of asset_info (e.g. the card of the card group), or null. */
    public AssetInfoBean getSubChooseAssetInfo() {
        return asset_info == null ? null : asset_info.getSelectedAsset();
    }
}
