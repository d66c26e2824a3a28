package com.bytedance.ttcjpaysdk.code.fkm.base.view;

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;

/**
 * mvp view
 */
public interface FkmBaseView extends MvpView {
}
