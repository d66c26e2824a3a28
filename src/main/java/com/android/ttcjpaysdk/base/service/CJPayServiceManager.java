/*
 * Keeps one map from service interface to implementation, shared by the whole process through the
 * single instance. Modules write to it with registerIService and callers read from it with
 * getIService. It is a ConcurrentHashMap, so registration and lookup may run on different threads.
 */
package com.android.ttcjpaysdk.base.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the SDK's feature services (H5 container, verify, face check, payment channels...) by
 * their interface. The modules or host that implement them register at start-up; a service nobody
 * registered is looked up as null.
 * <p>
 * Written in Java on purpose: {@link #getIService} returns a platform type, so Kotlin callers may
 * use the result with or without a null check, as the callers do.
 */
public class CJPayServiceManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final CJPayServiceManager INSTANCE = new CJPayServiceManager();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static CJPayServiceManager getInstance() {
        return INSTANCE;
    }

    /** Registers (or, with a null implementation, removes) the service for one interface. */
    public <T> void registerIService(Class<T> clazz, T service) {
        // ConcurrentHashMap rejects null values, so a null service removes the entry instead of
        // storing it.
        if (service == null) {
            services.remove(clazz);
        } else {
            services.put(clazz, service);
        }
    }

    public <T> T getIService(Class<T> clazz) {
        Object service = services.get(clazz);
        // Returns null when the entry is absent or is not an instance of clazz, instead of
        // throwing ClassCastException.
        return clazz.isInstance(service) ? clazz.cast(service) : null;
    }
}
