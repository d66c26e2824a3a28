package com.bytedance.caijing.sdk.biz.ccm.home.card;

/** The home page's lifecycle, passed on to its cards. */
public interface IHomeLifecycleCallback {
    void onResume();

    void onPause();

    void onDestroy();
}
