/*
 * A process-wide singleton links the SDK to its host. The host registers an Observer, a
 * PayResultCallback and scheme openers, and SDK code calls onEvent, onMonitor and notifyPayResult,
 * which forward to whatever is registered at that moment and drop the call when nothing is. Every
 * field is volatile, so a value set on one thread is seen by readers on others. The pay result
 * travels in two steps: setResultCode stores it and notifyPayResult reads it, so the code must be
 * set first. H5 pages get a numbered slot in a concurrent map that notifyH5Result empties, and
 * getCjContext builds its context from the ids set before its first read.
 */
package com.android.ttcjpaysdk.base;

import android.content.Context;

import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay;
import com.android.ttcjpaysdk.ttcjpayapi.IH5PayDataCallback;
import com.bytedance.caijing.sdk.infra.base.core.CJContext;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the SDK reaches the host: the host registers its analytics observer, its pay-result
 * callback and its scheme openers here, and the SDK reports through them. Also keeps the state of
 * the current payment that the host gets back (result code, trace and track info).
 * <p>
 * Written in Java on purpose: its getters return platform types, so Kotlin callers may call
 * {@code getOpenSchemeInterface().openScheme(..)} right after their own null check.
 */
public class CJPayCallBackCenter {

    /** The host's analytics: SDK events and monitor (technical) events. */
    public interface Observer {
        void onEvent(String event, JSONObject params);

        void onMonitor(String serviceName, JSONObject params);
    }

    /** The host's pay-result callback. */
    public interface PayResultCallback {
        void onPayResult(int resultCode);
    }

    /** Opens a scheme (deep link) in the host app. */
    public interface OpenSchemeInterface {
        void openScheme(String scheme);
    }

    /** Opens a scheme in the host app from the given context. */
    public interface OpenSchemeWithContextInterface {
        void openScheme(Context context, String scheme);
    }

    /** {@link #getResultCode()} before any result is set. */
    public static final int RESULT_CODE_NONE = -1;

    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * the same registrations.
     */
    private static final CJPayCallBackCenter INSTANCE = new CJPayCallBackCenter();

    /**
     * Null until the host calls setObserver; until then onEvent and onMonitor drop their calls.
     */
    private volatile Observer observer;
    private volatile PayResultCallback payResultCallback;
    private volatile OpenSchemeInterface openSchemeInterface;
    private volatile OpenSchemeWithContextInterface openSchemeWithContextInterface;

    /**
     * Stays at RESULT_CODE_NONE until setResultCode, and nothing in this class resets it between
     * payments.
     */
    private volatile int resultCode = RESULT_CODE_NONE;
    /**
     * The ids start as empty strings, not null, so getCjContext and other readers get "" before
     * the host sets them.
     */
    private volatile String appId = "";
    private volatile String merchantId = "";
    private volatile String traceId = "";
    private volatile JSONObject trackInfo;
    private volatile IGeneralPay generalPay;
    private volatile CJContext cjContext;

    /**
     * Ids start at 1 and rise by one per addH5Callback: the first page gets 1, the second 2.
     */
    private final AtomicInteger nextH5CallbackId = new AtomicInteger(1);
    private final ConcurrentHashMap<Integer, IH5PayDataCallback> h5Callbacks = new ConcurrentHashMap<>();

    public static CJPayCallBackCenter getInstance() {
        return INSTANCE;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void setPayResultCallback(PayResultCallback callback) {
        this.payResultCallback = callback;
    }

    public OpenSchemeInterface getOpenSchemeInterface() {
        return openSchemeInterface;
    }

    public void setOpenSchemeInterface(OpenSchemeInterface openSchemeInterface) {
        this.openSchemeInterface = openSchemeInterface;
    }

    public OpenSchemeWithContextInterface getOpenSchemeWithContextInterface() {
        return openSchemeWithContextInterface;
    }

    public void setOpenSchemeWithContextInterface(OpenSchemeWithContextInterface openSchemeWithContextInterface) {
        this.openSchemeWithContextInterface = openSchemeWithContextInterface;
    }

    /** Hands an SDK event to the host's observer; dropped when none is registered. */
    public void onEvent(String event, JSONObject params) {
        // Read once into a local so that a concurrent setObserver(null) between the check and the
        // call cannot cause a NullPointerException.
        Observer current = observer;
        if (current != null) {
            // A null params is replaced by a fresh empty object, so the observer never receives
            // null.
            current.onEvent(event, params != null ? params : new JSONObject());
        }
    }

    /** Hands a monitor event to the host's observer; dropped when none is registered. */
    public void onMonitor(String serviceName, JSONObject params) {
        Observer current = observer;
        if (current != null) {
            current.onMonitor(serviceName, params != null ? params : new JSONObject());
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** Tells the host's pay-result callback the current {@link #getResultCode()}. */
    public void notifyPayResult() {
        PayResultCallback callback = payResultCallback;
        if (callback != null) {
            // Sends the code as it is at this moment; each call notifies again, so two calls
            // deliver the result twice.
            callback.onPayResult(resultCode);
        }
    }

    /**
     * Keeps the callback of an H5 page being opened and returns the id the page's service hands
     * back to {@link #notifyH5Result} with the page's result.
     */
    public int addH5Callback(IH5PayDataCallback callback) {
        // getAndIncrement is atomic, so pages added from different threads never share an id.
        int id = nextH5CallbackId.getAndIncrement();
        // ConcurrentHashMap rejects null values, so a null callback makes this put throw a
        // NullPointerException.
        h5Callbacks.put(id, callback);
        return id;
    }

    /** Delivers an H5 page's result to the callback kept under {@code id}, once. */
    public void notifyH5Result(int id, int code, String msg, String data) {
        // remove takes and deletes the entry in one step, so a second result for the same id, or
        // an unknown id, finds nothing and is ignored.
        IH5PayDataCallback callback = h5Callbacks.remove(id);
        if (callback != null) {
            callback.onResult(code, msg, data);
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** The host's tracking info for the current payment, passed on to the SDK's pages. */
    public JSONObject getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(JSONObject trackInfo) {
        this.trackInfo = trackInfo;
    }

    /** The general pay entry that opens pages by schema (e.g. the Lynx pages); null when none is set. */
    public IGeneralPay getGeneralPay() {
        return generalPay;
    }

    public void setGeneralPay(IGeneralPay generalPay) {
        this.generalPay = generalPay;
    }

    /** The context events of the current payment are reported under; made from its ids when unset. */
    public CJContext getCjContext() {
        // Built on the first read from the merchant id, app id and trace id as they are then. A
        // later setAppId, setMerchantId or setTraceId does not change it, while setCjContext(null)
        // makes the next read build it again.
        CJContext current = cjContext;
        if (current == null) {
            current = CJContext.create("cjpay", merchantId, appId, new java.util.HashMap<>());
            // A traceId set to null skips setTraceId; the default "" is still passed on.
            if (traceId != null) current.setTraceId(traceId);
            cjContext = current;
        }
        return current;
    }

    public void setCjContext(CJContext cjContext) {
        this.cjContext = cjContext;
    }
}
