/*
 * Presenter binding the outer pay counter model to a plain MvpView, adding no members of its own.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign;

import com.android.ttcjpaysdk.base.mvp.mvp.BasePresenter;
import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel;

public final class CJPayOuterBDPaySignPresenter extends BasePresenter<CJPayOuterBDPayCounterModel, MvpView> {
}
