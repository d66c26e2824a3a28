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
}
