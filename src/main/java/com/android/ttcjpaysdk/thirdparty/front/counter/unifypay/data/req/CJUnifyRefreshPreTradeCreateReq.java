package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req;

public final class CJUnifyRefreshPreTradeCreateReq {
    public String appId;
    public String bankCardId;
    public String combineType;
    public String extParams;
    /**
     * These Boolean fields may be null, which is distinct from false. Unboxing a null one throws
     * NullPointerException.
     */
    public Boolean isCombinePay;
    public Boolean isFromCache;
    public Boolean isNeedRefresh;
    public Boolean isSupportNewCard;
    public String merchantId;
    public String payType;
    public String sceneType;
    public String tradeNo;
    public String tradeType;

    /** Why the home page reloads its pre-trade ({@link ReloadFrom}). */
    public String reloadFrom;
    /** The page (and its pay mode) the cashier opens on after a login. */
    public String loginFirstTargetPageId;
    public String loginFirstTargetPagePayMode;
    /** The process of the page that asks (its process_id). */
    public String lynx_data;
    /** "1" when the session runs on the standard cashier core. */
    public String call_standard_cashier;
    /** The pay-and-X operation as the user left it. */
    public Boolean operationSelected;
    public Boolean hasOperation;
    public String operationId;
    public String operationInfo;
    public Boolean operationChanged;
    /** The last confirm's process_info, sent while its dialog shows. */
    public String processInfo;
    /** The assets (asset_meta_info JSON array) the reload is for. */
    public String selectedAssetList;
    public String processState;
    public String targetPagePayMode;
    public String primaryCategory;
    /** The last pre-trade's answer code and message, and its log id. */
    public String preTradeCreateCode;
    public String preTradeCreateMsg;
    public String preTradeCreateProcessInfo;
    public String targetPageLogId;
    /** The pay-and-X operation's biz fields (from its exts). */
    public String tradeConfirmResponseHideFields;
    public String tradeUpdateRequestBizFields;
    public String templateBizFields;
    public String resConfirmBizParams;
    public String tunnelBizFields;

    public enum ReloadFrom {
        TOP_RIGHT_BTN("top_right_btn");

        private final String value;

        ReloadFrom(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TargetPagePayMode {
        NORMAL_PAY_MODE("normal_pay_mode");

        public final String mode;

        TargetPagePayMode(String mode) {
            this.mode = mode;
        }
    }
}
