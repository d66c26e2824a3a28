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
        return choiceAssetInfo != null ? choiceAssetInfo : assetInfo;
    }

    public boolean isCombinePay() {
        return combineAssetInfo != null;
    }

    /** The pay type code of the paying asset, e.g. "bytepay", "wx", "alipay". */
    public String getPtCode() {
        AssetInfoBean real = getRealAssetInfo();
        return real == null || real.asset_meta_info == null ? null : real.asset_meta_info.asset_type_code;
    }

    /** Paid through a third-party channel (WeChat, Alipay), not with a wallet asset. */
    public boolean isThirdPayment() {
        String ptCode = getPtCode();
        return "wx".equalsIgnoreCase(ptCode) || "alipay".equalsIgnoreCase(ptCode);
    }

    /** A third-party method chosen in the method list is confirmed on the confirm page before it pays. */
    public boolean needSwitchThirdPaymentInteraction() {
        return isThirdPayment();
    }

    /** A card of a foreign bank ("FOREIGN_CARD" asset type code). */
    public boolean isForeignCard() {
        AssetInfoBean real = getRealAssetInfo();
        return real != null && real.asset_meta_info != null && "FOREIGN_CARD".equals(real.asset_meta_info.asset_type_code);
    }

    public ArrayList<CJOptionShowInfo> getOptionShowInfoList() {
        return optionShowInfoList;
    }

    /** The meta info of every asset that pays, the combined one included. */
    public ArrayList<AssetInfoBean.AssetMetaInfoBean> getAssetMetaInfoList() {
        ArrayList<AssetInfoBean.AssetMetaInfoBean> list = new ArrayList<>();
        AssetInfoBean real = getRealAssetInfo();
        if (real != null && real.asset_meta_info != null) {
            list.add(real.asset_meta_info);
        }
        if (combineAssetInfo != null && combineAssetInfo.asset_meta_info != null) {
            list.add(combineAssetInfo.asset_meta_info);
        }
        return list;
    }
}
