package com.bytedance.ttcjpaysdk.code.common.securitylock.base.mvp;

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView;

/**
 * 安全锁 Base View
 *
 */
public interface SLBaseView extends MvpView {
}
