/*
 * A mutable holder of a chosen pay method, whose getters derive their answers from the paying
 * asset. getRealAssetInfo picks choiceAssetInfo over assetInfo, and nearly every other getter
 * reads through it. A non-null combineAssetInfo turns on the combined-pay branches for the amount
 * and the voucher tags. The fields are public and only assetInfo is final, so callers can set the
 * choice, combine and super assets after construction, and the getters follow the new values at
 * once.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data;

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean;
import com.android.ttcjpaysdk.base.ui.data.CJOptionShowInfo;

import java.util.ArrayList;

/**
 * The pay method the user chose: the asset (assetInfo), the sub asset chosen inside it
 * (choiceAssetInfo, e.g. a card of the card group) and, for combined pay, the asset paying the rest.
 */
public class CJUnifyPayMethodTuple {
    public final AssetInfoBean assetInfo;
    public AssetInfoBean choiceAssetInfo;
    public AssetInfoBean combineAssetInfo;
    public AssetInfoBean superAssetInfo;
    /**
     * Starts empty and non-null; getOptionShowInfoList returns this same list, so changes made
     * through the getter show here.
     */
    public ArrayList<CJOptionShowInfo> optionShowInfoList = new ArrayList<>();

    public CJUnifyPayMethodTuple(AssetInfoBean assetInfo) {
        this.assetInfo = assetInfo;
    }

    /** A combined payment: [assetInfo] pays first and [combineAssetInfo] pays the rest. */
    public CJUnifyPayMethodTuple(AssetInfoBean assetInfo, AssetInfoBean combineAssetInfo) {
        this.assetInfo = assetInfo;
        this.combineAssetInfo = combineAssetInfo;
    }

    /** The asset that pays: the chosen sub asset, else the asset itself. */
    public AssetInfoBean getRealAssetInfo() {
        // With no chosen sub asset the asset itself pays; for a card group with a chosen card, the
        // card pays.
        return choiceAssetInfo != null ? choiceAssetInfo : assetInfo;
    }

    public boolean isCombinePay() {
        // Only combineAssetInfo decides combined pay; the one-argument constructor leaves it null.
        return combineAssetInfo != null;
    }

    /** The pay type code of the paying asset, e.g. "bytepay", "wx", "alipay". */
    public String getPtCode() {
        AssetInfoBean real = getRealAssetInfo();
        // Null when there is no paying asset or the asset has no meta info.
        return real == null || real.asset_meta_info == null ? null : real.asset_meta_info.asset_type_code;
    }

    /** Paid through a third-party channel (WeChat, Alipay), not with a wallet asset. */
    public boolean isThirdPayment() {
        String ptCode = getPtCode();
        // Compared case-insensitively, so "WX" also counts; a null code gives false.
        return "wx".equalsIgnoreCase(ptCode) || "alipay".equalsIgnoreCase(ptCode);
    }

    /** A third-party method chosen in the method list is confirmed on the confirm page before it pays. */
    public boolean needSwitchThirdPaymentInteraction() {
        return isThirdPayment();
    }

    /** A card of a foreign bank ("FOREIGN_CARD" asset type code). */
    public boolean isForeignCard() {
        AssetInfoBean real = getRealAssetInfo();
        // An exact, case-sensitive match, unlike the case-insensitive third-party check.
        return real != null && real.asset_meta_info != null && "FOREIGN_CARD".equals(real.asset_meta_info.asset_type_code);
    }

    public ArrayList<CJOptionShowInfo> getOptionShowInfoList() {
        return optionShowInfoList;
    }

    /** The meta info of every asset that pays, the combined one included. */
    public ArrayList<AssetInfoBean.AssetMetaInfoBean> getAssetMetaInfoList() {
        ArrayList<AssetInfoBean.AssetMetaInfoBean> list = new ArrayList<>();
        AssetInfoBean real = getRealAssetInfo();
        // The paying asset's meta comes first and the combine asset's second; missing meta is
        // skipped, so the list holds zero to two entries.
        if (real != null && real.asset_meta_info != null) {
            list.add(real.asset_meta_info);
        }
        if (combineAssetInfo != null && combineAssetInfo.asset_meta_info != null) {
            list.add(combineAssetInfo.asset_meta_info);
        }
        return list;
    }

    /** The amount the page shows for this method: the combined pay's amount, else the paying asset's. */
    public String getUsedStandardShowAmount() {
        if (isCombinePay()) {
            // The combined amount comes from the main assetInfo's default combine info, not from
            // the chosen sub asset.
            AssetInfoBean.AssetToCombineAssetInfoBean combine = assetInfo == null ? null : assetInfo.findDefaultCombineInfo();
            // A null or empty combined amount falls through to the paying asset's own amount.
            if (combine != null && combine.standard_show_amount != null && !combine.standard_show_amount.isEmpty()) {
                return combine.standard_show_amount;
            }
        }
        AssetInfoBean real = getRealAssetInfo();
        return real == null ? null : real.asset_extension_show_info.standard_show_amount;
    }

    /** The price the page shows crossed out (the "default" scene's), or null. */
    public String getUsedCrossedPrice() {
        AssetInfoBean real = getRealAssetInfo();
        // Only the "default" key is read; a missing key gives null.
        return real == null ? null : real.asset_extension_show_info.crossed_price_map.get("default");
    }

    /**
     * The voucher tags the page shows for this method: the text labels of the paying asset's
     * "combine" tag in a combined pay, else of its "default" tag.
     */
    public ArrayList<AssetInfoBean.VoucherMsgInfo> getUsedVoucherMsgInfoMap() {
        ArrayList<AssetInfoBean.VoucherMsgInfo> list = new ArrayList<>();
        AssetInfoBean real = getRealAssetInfo();
        if (real == null) {
            return list;
        }
        for (AssetInfoBean.VoucherTag tag : real.asset_extension_show_info.voucher_msg_map.tag34) {
            // In combined pay only combine-type tags count; otherwise only default-type tags
            // count. For example, tags [default, combine] yield only the combine tag's labels when
            // combineAssetInfo is set.
            if (isCombinePay() ? !tag.isCombineType() : !tag.isDefaultType()) {
                continue;
            }
            for (AssetInfoBean.VoucherLabel label : tag.label) {
                // Only text labels with non-empty text become entries, each with the label text as
                // right_msg and the show type pure_msg.
                if (label.isTextType() && !label.text.isEmpty()) {
                    AssetInfoBean.VoucherMsgInfo info = new AssetInfoBean.VoucherMsgInfo();
                    info.right_msg = label.text;
                    info.tag_show_type = "pure_msg";
                    list.add(info);
                }
            }
        }
        return list;
    }
}
