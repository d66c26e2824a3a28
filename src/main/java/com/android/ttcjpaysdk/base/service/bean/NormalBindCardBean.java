/*
 * A mutable holder that callers fill through setters before startBindCardProcess reads it. Fields
 * start at Java defaults: references null, the int 0 and booleans false, and cardBinAutoFocus is
 * null because it is a boxed Boolean. exts stays a raw string, which getExtsJsonObj parses again
 * on every call and always turns into an object.
 */
package com.android.ttcjpaysdk.base.service.bean;

import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What {@code ICJPayNormalBindCardService.startBindCardProcess} binds a card for. A Java bean, so
 * Kotlin callers use both {@code setFront(true)} and {@code isFront = true}.
 */
public class NormalBindCardBean {
    /**
     * Separate from bindSourceType: setting one never updates the other, so callers keep both in
     * step.
     */
    private ICJPayNormalBindCardService.SourceType type;
    private ICJPayNormalBindCardService.BizType bizType;
    /** The bind source number, see SourceType.mType (1 and 6 are balance recharges). */
    private int bindSourceType;
    private String bizOrderType;
    private String source;
    /** See CJPayHostInfo.toJson. */
    private JSONObject hostInfoJSON;
    /** The card is bound ahead of a payment that the caller makes itself. */
    private boolean isFront;
    private boolean needAuthGuide;
    /** Only bind the card (card-add), never pay after it. */
    private boolean bindCardOnlyUsingCardAdd;
    /**
     * Boxed, so null (not set) stays distinct from an explicit false.
     */
    private Boolean cardBinAutoFocus;
    /** The bind info handed to the bind pages. */
    private String bindCardInfo;
    private JSONObject processInfo;
    /** Extra params as a JSON string (token_scene, jh_merchant_id, jh_app_id...). */
    private String exts;
    /** Sent as "exts" of the Lynx bind-card page. */
    private String schemaExtStr;
    private String payAddiTypeList;
    /** The no-password pay info (JSON) to confirm before paying with the new card; null for none. */
    private String secondaryConfirmInfo;
    private String lynxBindCardSchema;

    public ICJPayNormalBindCardService.SourceType getType() { return type; }
    public void setType(ICJPayNormalBindCardService.SourceType type) { this.type = type; }
    public ICJPayNormalBindCardService.BizType getBizType() { return bizType; }
    public void setBizType(ICJPayNormalBindCardService.BizType bizType) { this.bizType = bizType; }
    /**
     * An int, so an unset source reads as 0, the same number as SourceType.Pay.
     */
    public int getBindSourceType() { return bindSourceType; }
    public void setBindSourceType(int bindSourceType) { this.bindSourceType = bindSourceType; }
    public String getBizOrderType() { return bizOrderType; }
    public void setBizOrderType(String bizOrderType) { this.bizOrderType = bizOrderType; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public JSONObject getHostInfoJSON() { return hostInfoJSON; }
    public void setHostInfoJSON(JSONObject hostInfoJSON) { this.hostInfoJSON = hostInfoJSON; }
    /**
     * Unlike the other flags, the getter is isFront rather than getIsFront, and the setter drops
     * the prefix.
     */
    public boolean isFront() { return isFront; }
    public void setFront(boolean front) { isFront = front; }
    public boolean getNeedAuthGuide() { return needAuthGuide; }
    public void setNeedAuthGuide(boolean needAuthGuide) { this.needAuthGuide = needAuthGuide; }
    public boolean getBindCardOnlyUsingCardAdd() { return bindCardOnlyUsingCardAdd; }
    public void setBindCardOnlyUsingCardAdd(boolean only) { this.bindCardOnlyUsingCardAdd = only; }
    public Boolean getCardBinAutoFocus() { return cardBinAutoFocus; }
    public void setCardBinAutoFocus(Boolean cardBinAutoFocus) { this.cardBinAutoFocus = cardBinAutoFocus; }
    public String getBindCardInfo() { return bindCardInfo; }
    public void setBindCardInfo(String bindCardInfo) { this.bindCardInfo = bindCardInfo; }
    public JSONObject getProcessInfo() { return processInfo; }
    public void setProcessInfo(JSONObject processInfo) { this.processInfo = processInfo; }
    public String getExts() { return exts; }
    public void setExts(String exts) { this.exts = exts; }
    public String getSchemaExtStr() { return schemaExtStr; }
    public void setSchemaExtStr(String schemaExtStr) { this.schemaExtStr = schemaExtStr; }
    public String getPayAddiTypeList() { return payAddiTypeList; }
    public void setPayAddiTypeList(String payAddiTypeList) { this.payAddiTypeList = payAddiTypeList; }
    public String getSecondaryConfirmInfo() { return secondaryConfirmInfo; }
    public void setSecondaryConfirmInfo(String secondaryConfirmInfo) { this.secondaryConfirmInfo = secondaryConfirmInfo; }
    public String getLynxBindCardSchema() { return lynxBindCardSchema; }
    public void setLynxBindCardSchema(String lynxBindCardSchema) { this.lynxBindCardSchema = lynxBindCardSchema; }

    /** {@link #getExts()} as JSON; empty when unset or not a JSON object. */
    public JSONObject getExtsJsonObj() {
        // Null or empty exts skip parsing and give a new empty object.
        if (exts == null || exts.isEmpty()) return new JSONObject();
        try {
            // Each call parses again into a new object, so edits to the result never reach exts;
            // for example {"token_scene":"x"} gives an object with that one key.
            return new JSONObject(exts);
        } catch (JSONException e) {
            // Text that is not a JSON object, such as [1] or abc, is caught and answered as an
            // empty object, just like unset exts.
            return new JSONObject();
        }
    }
}
