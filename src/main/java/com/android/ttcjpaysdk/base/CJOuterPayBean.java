/*
 * Carries the parameters of one outer or in-host payment or sign request from the entry to its
 * pages. The string setters turn null into an empty string, while processInfo keeps null. Extra
 * params drop null keys and values, and the two sign checks read them, so a token put with an
 * empty value counts as absent.
 */
package com.android.ttcjpaysdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * What an outer app (app-to-app) or the host passed to start a payment or a withhold sign: the host
 * info, the caller, and the entry's parameters. A sign carries its token among the extra params:
 * payscore_apply_token for a credit (pay-score) sign, pre_entrustweb_id for an AP sign.
 * <p>
 * Java, because callers use both the getters and the Kotlin property forms.
 */
public class CJOuterPayBean {
    public CJPayHostInfo hostInfo;
    public int callbackId;
    /** "1" when the outer app was cold-started to pay, as its caller tells; empty when unknown. */
    public String cold_start = "";
    public String token = "";

    private String paySource = "";
    private String outerAppId = "";
    private String outerAidInLetter = "";
    private String callerPackageName = "";
    private String processInfo;
    private boolean invokeForInner;
    /**
     * getExtraParams hands out this same map, so a caller that changes it changes this bean's
     * params.
     */
    private final Map<String, String> extraParams = new HashMap<>();

    public String getExtraParam(String key) {
        // null when the key was never put.
        return extraParams.get(key);
    }

    public CJOuterPayBean putExtraParam(String key, String value) {
        // A null key or value is dropped without effect: nothing is stored or removed, and an
        // earlier value for that key stays.
        if (key != null && value != null) {
            extraParams.put(key, value);
        }
        // Returns this so that puts can be chained.
        return this;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /** A credit (pay-score) sign: the entry passed a payscore_apply_token. */
    public boolean isCreditSignOnly() {
        String token = getExtraParam("payscore_apply_token");
        // This check and isBdPayAPSign read different keys, so both can be true for the same bean.
        return token != null && !token.isEmpty();
    }

    /** An AP sign: the entry passed a pre_entrustweb_id. */
    public boolean isBdPayAPSign() {
        String id = getExtraParam("pre_entrustweb_id");
        return id != null && !id.isEmpty();
    }

    /** Started from inside the host app rather than by an outer app. */
    public boolean isInvokeForInner() {
        return invokeForInner;
    }

    public void setInvokeForInner(boolean invokeForInner) {
        this.invokeForInner = invokeForInner;
    }

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        // With null mapped to empty, getPaySource never returns null.
        this.paySource = paySource == null ? "" : paySource;
    }

    public String getOuterAppId() {
        return outerAppId;
    }

    public void setOuterAppId(String outerAppId) {
        this.outerAppId = outerAppId == null ? "" : outerAppId;
    }

    public String getOuterAidInLetter() {
        return outerAidInLetter;
    }

    public void setOuterAidInLetter(String outerAidInLetter) {
        this.outerAidInLetter = outerAidInLetter == null ? "" : outerAidInLetter;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public void setCallerPackageName(String callerPackageName) {
        this.callerPackageName = callerPackageName == null ? "" : callerPackageName;
    }

    /** The process info JSON text of the payment, or null. */
    public String getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(String processInfo) {
        this.processInfo = processInfo;
    }
}
