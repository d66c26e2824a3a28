/*
 * Gives std presenters their model and view after construction: attachView stores both, and the
 * getters hand them back typed as M and V.
 */
package com.android.ttcjpaysdk.base.framework.container.base;

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider;

/**
 * Presenter of a std page. The page creates it by reflection and attaches its model and itself.
 * Java, so Kotlin callers may read both {@code model} and {@code getModel()}; V is left open
 * because some presenters are declared with Object/Any as view type.
 */
public abstract class StdBasePresenter<M extends StdModel, V> {
    private M model;
    private V view;

    /**
     * The casts are unchecked because of erasure, so a wrong model or view type fails only where
     * the caller uses it, not here.
     */
    @SuppressWarnings("unchecked")
    public void attachView(StdModel model, Object view) {
        this.model = (M) model;
        this.view = (V) view;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    /** The attached page, when it keeps a context store (std pages do). */
    public ICJContextProvider getContextProvider() {
        return view instanceof ICJContextProvider ? (ICJContextProvider) view : null;
    }
}
