/*
 * The lifecycle order drives this base page. onCreate builds the presenter and logger by
 * reflection from the subclass's type arguments and attaches the presenter; onCreateView inflates
 * the layout and binds the views; onViewCreated fills in data, views and actions; and onDestroy
 * detaches the presenter's view. Because onCreate runs first, getModel and the presenter exist
 * before any view, while views exist only after bindViews. The inflated root is kept in rootView
 * and hosts both the background set later and the loading spinner held in styleLoading.
 */
package com.android.ttcjpaysdk.base.mvp.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.android.ttcjpaysdk.base.mvp.model.BaseModel;
import com.android.ttcjpaysdk.base.mvp.mvp.BasePresenter;
import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A dialog page of the MVP pages with a logger: it makes the presenter {@code P} and the logger
 * {@code L} named by the subclass's type arguments (no-argument constructors), ties the presenter to
 * {@link #getModel()} and this view, inflates {@link #getLayoutId()}, then calls
 * bindViews, initData, initViews and initAction in that order.
 * Java on purpose: subclasses override onCreateView/onViewCreated with nullable parameters.
 */
public abstract class MvpBaseLoggerDialogFragment<P extends BasePresenter, L> extends DialogFragment implements MvpView {
    protected P presenter;
    private L logger;
    private View rootView;
    private View styleLoading;

    public abstract int getLayoutId();

    public abstract void bindViews(View contentView);

    public abstract void initData();

    public abstract void initViews(View contentView);

    public abstract void initAction();

    public abstract BaseModel getModel();

    /** The page's next step, for pages that have one. */
    public abstract void next();

    public L getLogger() {
        return logger;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the type argument is not a plain class or cannot be built without arguments;
        // the presenter is then never attached and getPresenter returns null. For Foo extends
        // MvpBaseLoggerDialogFragment<FooPresenter, FooLogger>, index 0 builds a FooPresenter.
        presenter = (P) newTypeArgument(0);
        logger = (L) newTypeArgument(1);
        if (presenter != null) {
            // getModel is called here, before onCreateView, so it must not rely on any view.
            presenter.attachView(getModel(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment places the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initViews(view);
        initAction();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The view is detached before super runs, so answers arriving after destruction find a
            // null view instead of this page.
            presenter.detachView();
        }
        super.onDestroy();
    }

    public void setRootViewBackgroundDrawable(int resId) {
        if (rootView != null) {
            rootView.setBackgroundResource(resId);
        }
    }

    /** The page fills the screen's width at its bottom. */
    public void setStatusBar() {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The page's own loading: a spinner over its content. */
    public void showStyleLoading() {
        // Needs a ViewGroup root, and a second call while a spinner is shown adds nothing; the
        // centering gravity is honored only by a FrameLayout root.
        if (!(rootView instanceof ViewGroup) || styleLoading != null) {
            return;
        }
        ProgressBar bar = new ProgressBar(rootView.getContext());
        ((ViewGroup) rootView).addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        styleLoading = bar;
    }

    public void hideStyleLoading() {
        if (styleLoading != null && rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeView(styleLoading);
        }
        styleLoading = null;
    }

    private Object newTypeArgument(int index) {
        // Walks up from the runtime class, so a subclass of a subclass still finds the class that
        // named the type arguments; the first class whose generic superclass is this base decides.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == MvpBaseLoggerDialogFragment.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                if (!(arg instanceof Class)) {
                    return null;
                }
                try {
                    return ((Class<?>) arg).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
