/*
 * Holds one pay asset of a server answer as a tree that the JSON parser fills by field name. Meta
 * info identifies the asset; the basic, extension and primary show info hold what pages display;
 * ext_info holds vouchers and bank data; the combine info lists the assets it can pay together
 * with. Sub assets are the same type, so the tree nests. Nested objects start non-null, so keys
 * the answer omits still read as empty values, and most helpers also return "", false or an empty
 * list when a part is null. cp makes a separate copy, so callers can change selections or combine
 * lists without changing the shared answer.
 */
package com.android.ttcjpaysdk.base.ui.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherMsgBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pay asset (balance, bank card, credit pay...) of the cashier's asset list, with its sub
 * assets. Fields keep the server's names; Java so that callers may use both the getter and the
 * property form.
 */
public class AssetInfoBean implements CJPayObject, Serializable {
    public AssetMetaInfoBean asset_meta_info = new AssetMetaInfoBean();
    /**
     * getSelectedAsset and subPayTypeInfoList read this list; when it is empty the asset counts as
     * its own selection.
     */
    public ArrayList<AssetInfoBean> sub_asset_info_list = new ArrayList<>();
    public AssetExtInfo ext_info = new AssetExtInfo();
    /** The step before paying with this asset as the combined one. */
    public JumpInfoBean jump_info;
    public AssetBasicShowInfo asset_basic_show_info = new AssetBasicShowInfo();
    public AssetExtensionShowInfo asset_extension_show_info = new AssetExtensionShowInfo();
    public AssetPrimaryShowInfo asset_primary_show_info = new AssetPrimaryShowInfo();
    /**
     * A ticked entry in its combine list makes the asset need a combined payment; see
     * findDefaultCombineInfo.
     */
    public AssetCombinePayInfo asset_combine_pay_info = new AssetCombinePayInfo();

    /** The sub assets the user can pay with, e.g. the cards and balance of the byte-pay asset. */
    public ArrayList<AssetInfoBean> subPayTypeInfoList() {
        // Returns the asset's own list, not a copy, so adding to the result changes the asset. For
        // a null list it returns a new empty list, and anything added to that is not kept.
        return sub_asset_info_list == null ? new ArrayList<>() : sub_asset_info_list;
    }

    /** Whether the home page offers its "more discounts" entry. */
    public boolean showMoreDiscount() {
        // A null show info or a null voucher both read as false.
        return asset_primary_show_info != null && asset_primary_show_info.home_page_voucher != null
                && asset_primary_show_info.home_page_voucher.show_more_discount;
    }

    /** Whether the asset can be paid with now ("1"). */
    public boolean isEnable() {
        // Only the exact string "1" counts; null, "" or "0" all mean the asset is disabled.
        return asset_basic_show_info != null && "1".equals(asset_basic_show_info.status);
    }

    public String getSubTitle() {
        // Returns "" only when the show info itself is null; a sub_title set to null is returned
        // as null.
        return asset_basic_show_info == null ? "" : asset_basic_show_info.sub_title;
    }

    /** The asset's type, e.g. "BALANCE", "BANKCARD", "CREDITPAY", "NEWCARD". */
    public String getAssetType() {
        return asset_meta_info == null ? "" : asset_meta_info.asset_type;
    }

    /** The tips the asset shows under its title (asset_extension_show_info.tips_msg_info). */
    public ArrayList<TipsMsgInfo> getTipsMsgInfo() {
        // Unlike the other getters, this returns null rather than an empty list when the extension
        // show info is null, so callers must check the result.
        return asset_extension_show_info == null ? null : asset_extension_show_info.tips_msg_info;
    }

    /** A bank card asset paid directly through its bank. */
    public boolean isRealDirectBank() {
        // The flag is compared as text, and only "1" counts as direct.
        return ext_info != null && "1".equals(ext_info.is_direct_bank);
    }

    /** The asset's index in the answer's asset list (asset_basic_show_info.index). */
    public int getIndex() {
        // Stays -1 until the answer sets it. Group info refers to assets through asset_index_list
        // using this number.
        return asset_basic_show_info.index;
    }

    /** The chosen sub asset (asset_basic_show_info.choose); the asset itself when it has no sub assets; null when none is chosen. */
    public AssetInfoBean getSelectedAsset() {
        // An asset without sub assets is its own selection, so null comes back only for a parent
        // that has sub assets and none of them is chosen.
        if (sub_asset_info_list == null || sub_asset_info_list.isEmpty()) return this;
        // The first sub asset with choose set wins, and any later chosen ones are ignored.
        for (AssetInfoBean sub : sub_asset_info_list) {
            if (sub.asset_basic_show_info.choose) return sub;
        }
        return null;
    }

    /** A deep copy (through JSON), so a copy may be narrowed without touching the answer. */
    public AssetInfoBean cp() {
        // Writing to JSON and parsing it back builds new nested objects and lists, so changes to
        // the copy's lists do not reach this asset.
        AssetInfoBean copy = com.android.ttcjpaysdk.base.json.CJPayJsonParser.fromJson(
                com.android.ttcjpaysdk.base.json.CJPayJsonParser.toJsonObject(this), AssetInfoBean.class);
        // When parsing gives null, the asset itself is returned, and later edits then change the
        // original.
        return copy == null ? this : copy;
    }

    public void clearCombineList() {
        // Empties the list in place, so findDefaultCombineInfo then returns null and isNeedCombine
        // returns false. Call it on a cp() copy to keep the answer's list.
        asset_combine_pay_info.asset_to_combine_asset_info_list.clear();
    }

    /** Whether the asset pays only combined with another (it has a ticked combination). */
    public boolean isNeedCombine() {
        return findDefaultCombineInfo() != null;
    }

    /** The ticked combination of the asset, or null. */
    public AssetToCombineAssetInfoBean findDefaultCombineInfo() {
        // Scans in list order and returns the first ticked entry, so if two entries are ticked the
        // second is never returned.
        for (AssetToCombineAssetInfoBean item : asset_combine_pay_info.asset_to_combine_asset_info_list) {
            if (item.btn_is_checked) return item;
        }
        return null;
    }

    public static class AssetMetaInfoBean implements CJPayObject, Serializable {
        public String asset_id = "";
        public String asset_type = "";
        public String asset_type_code = "";
        public String fund_bill_index = "";
        public String instid = "";
        public String ext = "";

        /** Identifies the asset within one asset list: its type and id. */
        public String getUniqueSymbol() {
            // Joins the two fields with an underscore, e.g. type "BANKCARD" and id "123" give
            // "BANKCARD_123". A null field is written as "null".
            return asset_type + "_" + asset_id;
        }
    }

    /**
     * Bank and voucher data kept beyond what is displayed; isRealDirectBank reads is_direct_bank
     * from here.
     */
    public static class AssetExtInfo implements CJPayObject, Serializable {
        public String is_direct_bank = "";
        public String direct_bank_campaign_info = "";
        public String bank_code = "";
        public String bank_name = "";
        public String card_type = "";
        public TrackData track_data = new TrackData();
        /** The vouchers used when the asset pays alone. */
        public VoucherInfo voucher_info = new VoucherInfo();
        /** The vouchers used when the asset pays combined with another. */
        public VoucherInfo combine_voucher_info = new VoucherInfo();
        /** The instalment plan chosen for a credit asset, "" when none. */
        public String installment = "";
        /** JSON of the account the user usually pays to (title, account_name, account_no), "" when none. */
        public String regular_account_info = "";
    }

    public static class VoucherInfo implements CJPayObject, Serializable {
        public ArrayList<Voucher> vouchers = new ArrayList<>();
    }

    /** One voucher an asset uses: its number, type ("discount_voucher" or another) and the amount it takes off, in cents. */
    public static class Voucher implements CJPayObject, Serializable {
        public String voucher_no = "";
        public String voucher_type = "";
        /**
         * In cents, so 150 takes 1.50 off the amount.
         */
        public long reduce_amount = 0;
        public String label = "";
    }

    public static class TrackData implements CJPayObject, Serializable {
        public String status = "";
    }

    public static class AssetBasicShowInfo implements CJPayObject, Serializable {
        /**
         * Starts at -1, and getIndex returns it unchanged.
         */
        public int index = -1;
        public String title = "";
        public String sub_title = "";
        public String icon_url = "";
        /** "1" when the asset can be paid with. */
        public String status = "";
        /** Whether the asset (or sub asset) is the selected one. */
        public boolean choose = false;
        /** The asset's category as the pay type reports it, e.g. "bytepay", "wx", "alipay". */
        public String primary_category = "";
        public String sub_desc_title = "";
    }

    /**
     * Display data beyond the basics: show amounts, voucher tags, fold texts, options, guide texts
     * and tips. getTipsMsgInfo reads tips_msg_info from here.
     */
    public static class AssetExtensionShowInfo implements CJPayObject, Serializable {
        public String trade_confirm_button_label = "";
        public String standard_show_amount = "";
        public boolean need_resign = false;
        public VoucherMsgMap voucher_msg_map = new VoucherMsgMap();
        /**
         * Unlike the other fields here, this one starts null, so readers must check it before use.
         */
        public com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
        /** Scene-keyed show amounts, voucher texts and crossed prices ("default", "pay_and_x", "retain", ...). */
        public java.util.HashMap<String, String> standard_show_amount_map = new java.util.HashMap<>();
        public java.util.HashMap<String, String> standard_rec_desc_map = new java.util.HashMap<>();
        public java.util.HashMap<String, String> crossed_price_map = new java.util.HashMap<>();
        /**
         * This is separate from the asset's own jump_info: that one starts null, while this one
         * starts as an empty bean.
         */
        public JumpInfoBean jump_info = new JumpInfoBean();
        /** The display options (instalment plans, promotions) the asset offers. */
        public ArrayList<CJOptionShowInfo> option_show_info_list = new ArrayList<>();
        /** The guide texts of the asset on the method select page. */
        public SelectPageShowInfo select_page_show_info = new SelectPageShowInfo();
        public ArrayList<TipsMsgInfo> tips_msg_info = new ArrayList<>();
    }

    public static class SelectPageShowInfo implements CJPayObject, Serializable {
        /** Shown when the asset is not the chosen one. */
        public String select_page_guide_text = "";
        /** Shown when the asset is the chosen one. */
        public String select_page_guide_choice_text = "";
    }

    public static class TipsMsgInfo implements CJPayObject, Serializable {
        public String content = "";
    }

    /**
     * tag34 holds one VoucherTag per show style, and isDefaultType and isCombineType tell the
     * styles apart.
     */
    public static class VoucherMsgMap implements CJPayObject, Serializable {
        public ArrayList<VoucherTag> tag34 = new ArrayList<>();
    }

    /** Voucher labels of one show style: "default" (the asset alone) or "combine" (combined pay). */
    public static class VoucherTag implements CJPayObject, Serializable {
        public String style_type = "";
        public ArrayList<VoucherLabel> label = new ArrayList<>();

        /**
         * The match is exact and case-sensitive; a null or unknown style_type is neither default
         * nor combine.
         */
        public boolean isDefaultType() {
            return "default".equals(style_type);
        }

        public boolean isCombineType() {
            return "combine".equals(style_type);
        }
    }

    public static class VoucherLabel implements CJPayObject, Serializable {
        /** "text" or "picture". */
        public String type = "";
        public String text = "";
        public String icon_url = "";

        /**
         * The match is exact; a null type is neither text nor picture.
         */
        public boolean isTextType() {
            return "text".equals(type);
        }

        public boolean isPictureType() {
            return "picture".equals(type);
        }
    }

    /**
     * Home page data: the banner, the voucher line that showMoreDiscount reads, and the grouping
     * of sub assets.
     */
    public static class AssetPrimaryShowInfo implements CJPayObject, Serializable {
        public HomePageBanner asset_home_page_banner = new HomePageBanner();
        public HomePageVoucher home_page_voucher = new HomePageVoucher();
        /** How the home page groups the sub assets (by their asset_basic_show_info.index). */
        public AssetHomePageGroupInfo asset_home_page_group_info = new AssetHomePageGroupInfo();
    }

    public static class AssetHomePageGroupInfo implements CJPayObject, Serializable {
        public ArrayList<AssetSelectPageGroupInfoBean> home_page_group_info_list = new ArrayList<>();
        public FoldStyleDisplayInfo fold_style_display_info = new FoldStyleDisplayInfo();
    }

    /**
     * One group of the asset list: its type ("..._combine" groups list the assets of a combined
     * payment), title, the indexes of its assets, and how many show before the rest fold behind
     * fold_desc (0: all show).
     */
    public static class AssetSelectPageGroupInfoBean implements CJPayObject, Serializable {
        public String group_type = "";
        public String group_title = "";
        public String fold_desc = "";
        /**
         * For example, display_count 2 with five indexes in asset_index_list shows two assets and
         * folds three behind fold_desc.
         */
        public int display_count = 0;
        public ArrayList<Integer> asset_index_list = new ArrayList<>();
    }

    /** How folded assets are offered: "arrow_down" shows a down arrow for more assets. */
    public static class FoldStyleDisplayInfo implements CJPayObject, Serializable {
        public String fold_style = "";

        /**
         * Any other fold_style, including "" or null, gives false.
         */
        public boolean isArrowDownForeMoreAsset() {
            return "arrow_down".equals(fold_style);
        }
    }

    public static class HomePageBanner implements CJPayObject, Serializable {
        public String banner_text = "";
        public BtnJumpInfo btn_jump_info = new BtnJumpInfo();
    }

    /**
     * action says what tapping the banner button does; show_info holds its text pieces.
     */
    public static class BtnJumpInfo implements CJPayObject, Serializable {
        public String action = "";
        public ExtMap ext_map = new ExtMap();
        public ArrayList<ShowInfo> show_info = new ArrayList<>();
    }

    public static class ExtMap implements CJPayObject, Serializable {
        /**
         * Kept as text, unlike AssetBasicShowInfo.index, which is an int.
         */
        public String index = "";
    }

    public static class ShowInfo implements CJPayObject, Serializable {
        public String text = "";
    }

    public static class HomePageVoucher implements CJPayObject, Serializable {
        public String voucher_text = "";
        public String more_discount_voucher_text = "";
        /**
         * showMoreDiscount returns this flag when the voucher object is present.
         */
        public boolean show_more_discount = false;
    }

    public static class AssetCombinePayInfo implements CJPayObject, Serializable {
        public ArrayList<AssetToCombineAssetInfoBean> asset_to_combine_asset_info_list = new ArrayList<>();
        /** "limit": the asset pays up to its limit and the combined asset pays the rest. */
        public String combine_type = "";

        public boolean isLimit() {
            // Any combine_type other than exactly "limit" gives false.
            return "limit".equals(combine_type);
        }
    }

    /** The asset that the selected one is combined with in a combined payment. */
    public static class AssetToCombineAssetInfoBean implements CJPayObject, Serializable {
        /**
         * Stays -1 until the answer sets it.
         */
        public int to_combine_asset_index = -1;
        public String trade_confirm_button_label = "";
        public String standard_show_amount = "";
        public String to_combine_asset_short_desc = "";
        public AssetMetaInfoBean asset_meta_info = new AssetMetaInfoBean();
        /** Whether this combination is the ticked one. */
        public boolean btn_is_checked = false;
        /**
         * Starts null, unlike the maps below, so readers must check it before use.
         */
        public com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData.HomePageFoldVoucherInfo fold_voucher_info = null;
        /** Scene-keyed show amounts, voucher texts and crossed prices ("default", "pay_and_x", "retain", ...). */
        public java.util.HashMap<String, String> standard_show_amount_map = new java.util.HashMap<>();
        public java.util.HashMap<String, String> standard_rec_desc_map = new java.util.HashMap<>();
        public java.util.HashMap<String, String> crossed_price_map = new java.util.HashMap<>();
    }

    /** The voucher message (its "tag56" tag list) of an asset, read per event type. */
    public static class VoucherMsgBean extends CJVoucherMsgBean {
        /** The scene the tags are shown in; its value is the tag's event_type. */
        public enum VoucherEventType {
            /**
             * Compare a tag's event_type with value, not with the constant's name: the name is
             * DEFAULT but the value is "default".
             */
            DEFAULT("default"),
            COMBINE_PAY("combine_pay");

            public final String value;

            VoucherEventType(String value) {
                this.value = value;
            }
        }
    }

    /** One voucher tag of an asset: the left (brand) and right (discount) texts and its show style. */
    public static class VoucherMsgInfo implements CJPayObject, Serializable {
        /**
         * Has the same three fields as FrontPayTypeData.VoucherMsgInfo, but this class is
         * Serializable and the other is not.
         */
        public String left_msg = "";
        public String right_msg = "";
        /** platform, platform_enhance, channel, pure_msg or retain_voucher_platform. */
        public String tag_show_type = "";
    }
}
