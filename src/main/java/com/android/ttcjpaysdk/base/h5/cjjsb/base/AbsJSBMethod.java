/*
 * bind fills a method object with one call's JSON params, output and dependency map, and
 * realHandle then works on them. The object is shared by every call of its name, so each bind
 * replaces the previous call's params, output and dependencies. The params hooks chain from
 * inputToMap down to parseParams, so overriding any one of them changes what every outer name
 * returns.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.base;

import android.content.Context;

import com.android.ttcjpaysdk.base.ktextension.ICJTag;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the old-style bridge methods: I is the input the dispatch fills from the call's JSON
 * params, O the output that carries the answer. One object serves every call of its name, so
 * fields of a method (throttling times, the last output) last between calls.
 * Java, so that methods can override realHandle with a nullable or a non-null Context and the
 * params hook with a nullable or a non-null map.
 */
public abstract class AbsJSBMethod<I extends IJSBParams, O extends JSBBaseOutput> implements ICJTag {

    /**
     * ConcurrentHashMap rejects null keys and values. That is why callDependencies given to bind
     * must hold none, and why putDependency turns a null value into a removal.
     */
    private final Map<Class<?>, Object> dependencies = new ConcurrentHashMap<>();
    private JSONObject rawParams;
    private JSBBaseOutput jsbOutput;

    /** The bridge name pages call. */
    public abstract String getName();

    public abstract void realHandle(Context context, IJSBParams params, JSBBaseOutput output);

    /**
     * The call's params as the method wants them shown in logs; null shows the raw params. The
     * methods spell this hook four ways; each name falls through to the next.
     */
    public Map<?, ?> parseParams(IJSBParams input) {
        return null;
    }

    public Map<?, ?> getParams(IJSBParams input) {
        return parseParams(input);
    }

    public Map<?, ?> getMockData(IJSBParams input) {
        return getParams(input);
    }

    public Map<?, ?> inputToMap(IJSBParams input) {
        return getMockData(input);
    }

    /** The current call's JSON params. */
    public JSONObject getRawParams() {
        return rawParams;
    }

    public JSONObject getParamsJson() {
        return rawParams;
    }

    /** The current call's output, still answerable after realHandle returns. */
    public JSBBaseOutput getJsbOutput() {
        return jsbOutput;
    }

    /** Sets up a call: its params, output and the caller's dependencies (replacing the last call's). */
    public void bind(JSONObject params, JSBBaseOutput output, Map<Class<?>, Object> callDependencies) {
        rawParams = params;
        jsbOutput = output;
        dependencies.clear();
        dependencies.putAll(callDependencies);
    }

    /** A dependency the caller passed (or the method put), if it is of that type. */
    public <T> T getDependency(Class<T> clazz) {
        // isInstance is false for null, so a missing key and a value of another type both give
        // null. Lookup uses the exact Class key, so a value put under a supertype is not found
        // under a subtype.
        Object value = dependencies.get(clazz);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public <T> void putDependency(Class<T> clazz, T value) {
        if (value == null) {
            dependencies.remove(clazz);
        } else {
            dependencies.put(clazz, value);
        }
    }

    public <T> T getView(Class<T> clazz) {
        return getDependency(clazz);
    }

    public <T> T getProvider(Class<T> clazz) {
        return getDependency(clazz);
    }

    /**
     * The tag follows getName, so it is always the bridge name.
     */
    @Override
    public String CJTag() {
        return getName();
    }
}
