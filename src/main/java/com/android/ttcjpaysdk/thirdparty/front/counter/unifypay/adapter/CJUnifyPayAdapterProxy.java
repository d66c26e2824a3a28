/*
 * Bridges one unified cashier session to the business that opened it and to the cashier gateway.
 * The constructor fills the merchant and app id from the host info where the adapter model leaves
 * them empty, and every request then sends those ids. requestPreTradeCreate comes first: its
 * successful answer stores the process string, the trade numbers and the fe metrics on this
 * object, and later creates and confirms read them back. Each request starts from the business's
 * common params and puts its built form over them. The payment ends through onPaymentFinished,
 * which reports one result code to the host and ignores any later call.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.ttcjpaysdk.base.CJPayCallBackCenter;
import com.android.ttcjpaysdk.base.CJPayHostInfo;
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager;
import com.android.ttcjpaysdk.base.json.CJPayJsonParser;
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager;
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkRawCallback;
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils;
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp;
import com.android.ttcjpaysdk.thirdparty.data.CJPayMerchantInfo;
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean;
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeConfirmBean;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeQueryBean;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeQueryResp;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayTradeQueryCallback;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryReqParams;
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyHttpParamsUtils;
import com.bytedance.caijing.sdk.infra.base.core.CJContext;
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the unified cashier needs from the business that opened it (the host order, its merchant,
 * where the result goes) and the cashier's gateway calls: pre-trade create, trade confirm and trade
 * query, sent through the SDK's network manager. One proxy serves one cashier session.
 */
public class CJUnifyPayAdapterProxy {
    /**
     * Also the default adapterTag and the tag of every log line written here.
     */
    private static final String TAG = "CJUnifyPayAdapterProxy";
    /**
     * These method names go into each request's form and headers; a query can send another method
     * taken from its params.
     */
    public static final String PRE_TRADE_CREATE_METHOD = "tp.cashier.pre_trade_create";
    public static final String TRADE_CONFIRM_METHOD = "tp.cashier.trade_confirm";
    public static final String TRADE_QUERY_METHOD = "tp.cashier.trade_query";
    /**
     * Each request appends its endpoint to this prefix, and getRequestUrl turns the path into the
     * full URL.
     */
    private static final String PATH_PREFIX = "/gateway-cashier2/tp/cashier/";

    /** Gets the answer of a pre-trade create. */
    public interface ICJUnifyPayTradeCreateCallback {
        void onSuccess(ICJUnifyPayTradeCreateResp resp);

        void onFailure(String code, String message);
    }

    /** Told when the adapter has dealt with a failed payment itself. */
    public interface ICJUnifyPayHandlePayResultCallback {
        void onHandlePayResult();
    }

    /** What the cashier page handles for the host Activity. */
    public interface CJUnifyPayCoreCallback {
        boolean handleBackPressed();

        void onActivityDestroy(FragmentActivity activity);

        void onRenderInfoUpdate(UnifyCashierRenderInfo renderInfo);

        void onWindowFocusChanged(boolean hasFocus);
    }

    /** Called once with the payment's result code and extras. */
    public interface OnPaymentFinishedListener {
        void onFinished(int code, Map<String, String> result);
    }

    /** The state of the payment on the host side: the cashier marks each request and its end. */
    public static class PayContext {
        /**
         * processingPayment, activatePayment and completePayment set these values; only
         * activatePayment looks at the current state first.
         */
        public static final int IDLE = 0;
        public static final int PROCESSING = 1;
        public static final int ACTIVE = 2;
        public static final int COMPLETED = 3;
        private int state = IDLE;

        public void processingPayment() {
            state = PROCESSING;
        }

        public void activatePayment() {
            // COMPLETED is final for activation: after completePayment the state stays 3 here,
            // while processingPayment would still set it to 1.
            if (state != COMPLETED) {
                state = ACTIVE;
            }
        }

        public void completePayment() {
            state = COMPLETED;
        }

        public int getState() {
            return state;
        }
    }

    /** The order the business opened the cashier with. */
    public static class TradeInfo {
        /**
         * Both start as "" and each successful pre-trade create overwrites them; a create sends
         * the stored tradeNo only when its request carries none.
         */
        public String tradeNo = "";
        public String outTradeNo = "";

        public String getTradeNo() {
            return tradeNo;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }
    }

    public static class CommonBizModel {
        /**
         * Every request sends this merchant info's ids as the merchant and app id; each successful
         * pre-trade create replaces feMetrics.
         */
        public CJPayMerchantInfo jhMerchantInfo = new CJPayMerchantInfo();
        public JSONObject feMetrics = new JSONObject();
    }

    public static class AdapterModel {
        public CommonBizModel commonBizModel = new CommonBizModel();
        /** Params the business passes to every gateway request. */
        public Map<String, String> commonParams = new HashMap<>();
        /** Params the business passes through to the result. */
        public Map<String, String> extraParams = new HashMap<>();
    }

    /**
     * Not null after construction, because a null model is swapped for a fresh one.
     */
    public final AdapterModel adapterModel;
    public final CJPayHostInfo hostInfo;
    public final TradeInfo tradeInfo = new TradeInfo();
    public CJContext cjContext;
    public CJUnifyPayCoreCallback coreCallback;
    public CJPayFragmentManager fragmentManager;
    /**
     * The page sets these two views and release clears them, so code that reads them must allow
     * null.
     */
    public ViewGroup containerView;
    public ViewGroup darkBgContainer;
    /**
     * onPaymentFinished calls it once, between setting the result code and notifying the callback
     * center.
     */
    public OnPaymentFinishedListener finishedListener;
    /** The process string of the latest pre-trade create; later requests send it back. */
    public String process = "";
    public String payLink = "";
    public String bizContent = "";
    public String extParams = "";
    public String productCode = "";
    public String subAppId = "";
    public String adapterTag = TAG;
    private final PayContext payContext = new PayContext();
    /**
     * Set by the first onPaymentFinished and never reset, so one proxy finishes one payment.
     */
    private boolean finished;

    public CJUnifyPayAdapterProxy(CJPayHostInfo hostInfo, AdapterModel adapterModel) {
        this.hostInfo = hostInfo;
        // A fresh AdapterModel comes with its own empty maps and merchant info.
        this.adapterModel = adapterModel != null ? adapterModel : new AdapterModel();
        if (hostInfo != null) {
            // Only empty ids are filled: a model merchant id "" with a host merchantId "m1"
            // becomes "m1", while a model that already holds "m2" keeps "m2".
            if (this.adapterModel.commonBizModel.jhMerchantInfo.getMerchant_id().isEmpty()) {
                this.adapterModel.commonBizModel.jhMerchantInfo.setMerchant_id(hostInfo.merchantId);
            }
            if (this.adapterModel.commonBizModel.jhMerchantInfo.getApp_id().isEmpty()) {
                this.adapterModel.commonBizModel.jhMerchantInfo.setApp_id(hostInfo.appId);
            }
        }
    }

    /** Page events are built off the UI thread. */
    public boolean monitorAsync;
    /** The pay methods show outside the cashier, in the business's own page. */
    public boolean outerExposed;
    /** The first confirm reports the download attribution. */
    public boolean actReportEnable;
    /** The retain dialog's info is fetched off the UI thread. */
    public boolean useAdapter;
    /** How the business lists the methods, for the page events. */
    public String methodPageType = "";

    public boolean isMonitorAsync() {
        return monitorAsync;
    }

    public boolean isOuterExposed() {
        return outerExposed;
    }

    public boolean isActReportEnable() {
        return actReportEnable;
    }

    public boolean isUseAdapter() {
        return useAdapter;
    }

    public String getMethodPageType() {
        return methodPageType;
    }

    public PayContext getContext() {
        return payContext;
    }

    public TradeInfo getTradeInfo() {
        return tradeInfo;
    }

    public CJPayFragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public String getPayLink() {
        return payLink;
    }

    public String getBizContent() {
        return bizContent;
    }

    public String getExtParams() {
        return extParams;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public String getAdapterTag() {
        return adapterTag;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public ViewGroup getDarkBgContainer() {
        return darkBgContainer;
    }

    /**
     * Both ids are read on every request, so a change to the merchant info after construction
     * reaches the next request.
     */
    private String merchantId() {
        return adapterModel.commonBizModel.jhMerchantInfo.getMerchant_id();
    }

    private String appId() {
        return adapterModel.commonBizModel.jhMerchantInfo.getApp_id();
    }

    /** Creates the order's cashier session: what to render and the process of the payment. */
    public void requestPreTradeCreate(CJUnifyRefreshPreTradeCreateReq req, final ICJUnifyPayTradeCreateCallback callback) {
        // A null request gives an empty biz content; otherwise the request bean is turned into
        // JSON.
        JSONObject biz = req == null ? new JSONObject() : CJPayJsonParser.toJsonObject(req);
        // The stored tradeNo is only added when the request has none and an earlier create stored
        // one, so the first create without a tradeNo sends no such key.
        if (!biz.has("tradeNo") && !tradeInfo.tradeNo.isEmpty()) {
            try {
                biz.put("tradeNo", tradeInfo.tradeNo);
            } catch (Exception ignored) {
            }
        }
        // The process is sent as "" when null; on the first create it is still the initial "".
        Map<String, String> form = CJUnifyHttpParamsUtils.INSTANCE.buildTradeConfirmMapWithContent(
                PRE_TRADE_CREATE_METHOD, biz.toString(), appId(), merchantId(), process == null ? "" : process);
        // Common params go in first and the built form is put over them, so on a key clash the
        // form's value wins.
        Map<String, String> params = new HashMap<>(adapterModel.commonParams);
        params.putAll(form);
        String url = CJUnifyHttpParamsUtils.getRequestUrl(true, PATH_PREFIX + "pre_trade_create");
        CJPayNetworkManager.postForm(url, params, CJPayParamsUtils.getNetHeaderData(url, PRE_TRADE_CREATE_METHOD, null),
                new ICJPayNetWorkRawCallback<CJUnifyPayTradeCreateResponseBean>() {
                    @Override
                    public void onSuccess(CJUnifyPayTradeCreateResponseBean data, String raw) {
                        // A missing bean gives a null resp, and it still goes to onSuccess, as
                        // does an answer without the success code; only a success updates the
                        // stored process, trade numbers and fe metrics, so a failed create keeps
                        // the earlier ones.
                        TradeCreateResp resp = data == null ? null : new TradeCreateResp(data, raw);
                        if (resp != null && resp.isSuccess()) {
                            process = resp.getProcess();
                            tradeInfo.tradeNo = data.getTrade_info().getTrade_no();
                            tradeInfo.outTradeNo = data.getTrade_info().getOut_trade_no();
                            adapterModel.commonBizModel.feMetrics = data.getFe_metrics();
                        }
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        // Only a network-level failure reaches this branch; the code and message
                        // are passed on unchanged.
                        CJLogger.i(TAG, "pre trade create failed: " + errorCode);
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    /** Creates the cashier session again, e.g. after the asset list changed. */
    public void refreshPreTradeCreate(CJUnifyRefreshPreTradeCreateReq req, ICJUnifyPayTradeCreateCallback callback) {
        // The refresh sends the process and tradeNo stored by the last successful create, and a
        // success replaces them as for the first create.
        requestPreTradeCreate(req, callback);
    }

    /**
     * Sends the unified cashier's confirm ([unifyCashierJson], its method and biz content) inside
     * the integrated gateway's trade confirm.
     */
    public void doTradeConfirm(CJUnifyPayProcessParams params, JSONObject unifyCashierJson, CJPayHostInfo hostInfo,
                               final com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayTradeConfirmCallback callback) {
        // A process already on the params is kept; only an empty one takes this proxy's process
        // from the last successful create.
        if (params.getProcess().isEmpty()) {
            params.setProcess(process == null ? "" : process);
        }
        // The host info passed in wins, then this proxy's, then a new empty CJPayHostInfo, so the
        // builder always gets one.
        Map<String, String> req = CJUnifyHttpParamsUtils.INSTANCE.buildTradeConfirmRequestMap(params, unifyCashierJson,
                hostInfo != null ? hostInfo : this.hostInfo != null ? this.hostInfo : new CJPayHostInfo());
        // Same merge order as the create: the confirm's built fields override common params with
        // the same key.
        Map<String, String> form = new HashMap<>(adapterModel.commonParams);
        form.putAll(CJUnifyHttpParamsUtils.INSTANCE.buildTradeConfirmMap(TRADE_CONFIRM_METHOD, appId(), merchantId(), req));
        String url = CJUnifyHttpParamsUtils.getRequestUrl(true, PATH_PREFIX + "trade_confirm");
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, TRADE_CONFIRM_METHOD, null),
                new ICJPayNetWorkRawCallback<CJUnifyPayTradeConfirmBean>() {
                    @Override
                    public void onSuccess(CJUnifyPayTradeConfirmBean data, String raw) {
                        // The answer goes straight to the callback and nothing is stored here, so
                        // a confirm changes no state of this proxy; the callback is called without
                        // a null check, so callers must pass one.
                        callback.onResponse(data);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                });
    }

    /** Gets the answer of a trade query; a failed request answers null. */
    public interface ICJUnifyPayTradeQueryResultCallback {
        void onResult(ICJUnifyPayTradeQueryResp resp);
    }

    /** Asks the gateway for the trade's state. */
    public void doTradeQuery(CJUnifyTradeQueryReqParams params, final ICJUnifyPayTradeQueryResultCallback callback) {
        // An empty query path falls back to the default method; the URL below stays trade_query
        // either way, and only the method in the form and headers changes.
        String method = params.getQueryPath().isEmpty() ? TRADE_QUERY_METHOD : params.getQueryPath();
        Map<String, String> form = new HashMap<>(adapterModel.commonParams);
        // Unlike the create and confirm, the query takes its app id, merchant id and process info
        // from its params, not from this proxy's merchant info or stored process.
        form.putAll(CJUnifyHttpParamsUtils.INSTANCE.buildTradeConfirmMapWithContent(method,
                CJUnifyHttpParamsUtils.INSTANCE.buildTradeQueryBizContent(params), params.getAppId(), params.getMerchantId(),
                params.getIntegratedProcessInfo()));
        String url = CJUnifyHttpParamsUtils.getRequestUrl(true, PATH_PREFIX + "trade_query");
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, method, null),
                new ICJPayNetWorkRawCallback<CJUnifyPayTradeQueryBean>() {
                    @Override
                    public void onSuccess(CJUnifyPayTradeQueryBean data, String raw) {
                        callback.onResult(data);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        CJLogger.i(TAG, "trade query failed: " + errorCode);
                        // Every failure becomes a null answer, so the callback can't see the error
                        // code; it only reaches the log.
                        callback.onResult(null);
                    }
                });
    }

    /** Whether the business takes this confirm answer over; this adapter lets the cashier handle all. */
    public boolean interceptTradeConfirmResp(CJUnifyPayProcessParams params, ICJUnifyPayTradeConfirmResp resp) {
        return false;
    }

    /** Whether the business handled this confirm answer itself (starting the query through [queryCallback]). */
    public boolean handleInterceptedTradeConfirm(CJUnifyPayProcessParams params, ICJUnifyPayTradeConfirmResp resp,
                                                 CJUnifyPayProcessCallback processCallback, Activity activity, CJPayHostInfo hostInfo,
                                                 CJUnifyTradeQueryReqParams queryParams, CJUnifyPayTradeQueryCallback queryCallback) {
        return false;
    }

    /** A confirm failed with no dialog to show: the payment ends (the callback finishes with 104). */
    public void handleTradeConfirmFail(ICJUnifyPayTradeConfirmResp resp, Activity activity, ICJUnifyPayHandlePayResultCallback callback) {
        // resp may be null; the log then shows null as the code.
        CJLogger.i(TAG, "handleTradeConfirmFail " + (resp == null ? null : resp.getCode()));
        // Only the callback is told; this method itself doesn't end the payment.
        if (callback != null) {
            callback.onHandlePayResult();
        }
    }

    /** Ends the payment with [code]; only the first call counts. The host gets the code. */
    public void onPaymentFinished(int code, Map<String, String> result) {
        // Only the first call reaches the host: onPaymentFinished(0, ...) followed by
        // finishPayment(104, ...) reports 0, and the second call returns here.
        if (finished) {
            return;
        }
        finished = true;
        CJLogger.i(TAG, "onPaymentFinished " + code);
        // The code is set on the callback center before the listener runs, and notifyPayResult
        // comes last, after both.
        CJPayCallBackCenter.getInstance().setResultCode(code);
        if (finishedListener != null) {
            // A null result reaches the listener as an empty map, never as null.
            finishedListener.onFinished(code, result == null ? new HashMap<String, String>() : result);
        }
        CJPayCallBackCenter.getInstance().notifyPayResult();
    }

    /**
     * Same as onPaymentFinished, including the rule that only the first call counts.
     */
    public void finishPayment(int code, Map<String, String> result) {
        onPaymentFinished(code, result);
    }

    /**
     * True from the first onPaymentFinished on.
     */
    public boolean isFinished() {
        return finished;
    }

    public void onHomePageShown() {
        CJLogger.i(TAG, "home page shown");
    }

    public void onResume() {
    }

    /** Drops the page's callbacks when the page goes away. */
    public void release() {
        // Only the page's references go; finishedListener, fragmentManager, cjContext and the
        // stored process stay, so the payment can still finish after release.
        coreCallback = null;
        containerView = null;
        darkBgContainer = null;
    }

    /** A pre-trade create answer read from the gateway's JSON. */
    public static class TradeCreateResp implements ICJUnifyPayTradeCreateResp {
        /**
         * Code, message, fe metrics and render info come from the bean; process and log_id come
         * from the raw JSON instead.
         */
        private final CJUnifyPayTradeCreateResponseBean bean;
        private final JSONObject raw;

        public TradeCreateResp(CJUnifyPayTradeCreateResponseBean bean, String raw) {
            this.bean = bean;
            JSONObject json;
            // Raw text that doesn't parse gives an empty object, so getProcess and getPageLogId
            // then answer "" and don't throw.
            try {
                json = new JSONObject(raw);
            } catch (Exception e) {
                json = new JSONObject();
            }
            this.raw = json;
        }

        public CJUnifyPayTradeCreateResponseBean getBean() {
            return bean;
        }

        @Override
        public boolean isSuccess() {
            // Success is an exact match of the bean's code with this constant, so a null code is
            // never success.
            return "CA0000".equals(bean.getCode());
        }

        @Override
        public String getCode() {
            return bean.getCode();
        }

        @Override
        public String getErrorMsg() {
            return bean.getMsg();
        }

        @Override
        public JSONObject getFeMetrics() {
            return bean.getFe_metrics();
        }

        @Override
        public String getProcess() {
            return raw.optString("process");
        }

        @Override
        public UnifyCashierRenderInfo getUnifyCashierRenderInfo() {
            return bean.getUnify_cashier_render_info();
        }

        @Override
        public String getPageLogId() {
            return raw.optString("log_id");
        }
    }
}
